/*
 * Stand-in for ShareSDK's one-key share UI (no registry serves it). The setters keep what they
 * are given; show() posts to the main thread and starts Android's own share chooser
 * (ACTION_SEND, text/plain) with the title as subject and the text plus the URL as text.
 * Notification, SSO, images, comment and site are kept but not used by the chooser.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class OnekeyShare {
	private boolean ssoDisabled;
	private int notificationIcon;
	private String notificationText;
	private String title;
	private String titleUrl;
	private String text;
	private String imagePath;
	private String imageUrl;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setNotification(int icon, String text) {
		notificationIcon = icon;
		notificationText = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	/** May be called from any thread; the context need not be an activity. */
	public void show(final Context context) {
		final String body = (text == null ? "" : text)
				+ (url == null || url.length() == 0 ? "" : "\n" + url);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_SUBJECT, title);
				send.putExtra(Intent.EXTRA_TEXT, body);
				Intent chooser = Intent.createChooser(send, title);
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(chooser);
			}
		});
	}
}
