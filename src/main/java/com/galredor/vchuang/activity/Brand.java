/*
 * Hosts one WebView with JavaScript enabled, fed by two string extras, and destroys the view when
 * the activity is destroyed.
 */
package com.galredor.vchuang.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galredor.vchuang.R;
import com.galredor.vchuang.base.BaseActivity;

/**
 * 内置网页: 标题取 url_title (可无), 打开 url_key
 */
public class Brand extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand);
		String title = getIntent().getStringExtra("url_title");
		SetTitleText(title == null ? "" : title);
		BackFinish();

		webView = (WebView) findViewById(R.id.brand_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true tells the WebView the URL has been handled, so it is loaded only
				// once, by the loadUrl call above.
				return true;
			}
		});
		String url = getIntent().getStringExtra("url_key");
		// A missing or empty url_key leaves the view blank.
		if (url != null && !url.equals("")) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		// Destroying the WebView before super.onDestroy releases its resources while the activity
		// is still valid.
		webView.destroy();
		super.onDestroy();
	}
}
