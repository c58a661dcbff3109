/*
 * Exercises the settings page opened from the home screen's more-settings button: account and
 * version display, the signed call-record and rates pages, sharing, the two switches, opening and
 * closing VIP against the server balance, sending feedback, and the update download. The home
 * helper logs in and waits until the stored service version reads 2, because the new-version badge
 * and the update flow depend on that value; settings then opens the page. Balances, VIP state and
 * feedback records are set and checked directly through server.state(), independently of the
 * screens.
 */
package com.galredor.vchuang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galredor.vchuang.AppTestCase;
import com.galredor.vchuang.MainActivity;
import com.galredor.vchuang.R;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.sharedpreferences.SharePreferce;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

/** Jobs of the settings page (MoreSettingsActivity): the page itself, VIP, feedback, update. */
public class SettingsJobsTest extends AppTestCase {

	@Test
	public void settingsShowAccountBadgeAndOpenPages() throws Exception {
		MoreSettingsActivity set = settings("13800000021");
		assertEquals("用户0021", text(set, R.id.more_user_nickname));
		assertEquals("账号：13800000021", text(set, R.id.more_user_number));
		// The badge shows because the stored server version 2 differs from the app's 1.00;
		// updateAtSameVersionSaysLatest covers the hidden case.
		assertEquals(View.VISIBLE, set.findViewById(R.id.img_new_version).getVisibility());
		assertEquals("(当前版本:1.00)", text(set, R.id.tv_current_version));
		ImageView avatar = (ImageView) set.findViewById(R.id.more_settings_avator);
		waitFor("avatar", () -> avatar.getDrawable() != null);
		String imei = MyApplication.getInstance().getPhoneImei();
		// Both signed pages share one sign: the MD5 of the username, the IMEI and the sign key
		// joined by commas.
		String sign = md5("13800000021," + imei + ",YOUR_SIGN_KEY");
		click(set, R.id.more_callcast_query);
		// The call-record URL carries the IMEI, the username and app id 31 as path segments with
		// the sign last; the rates URL below has no app id.
		assertEquals(HOST + "/sync/cdr/k/" + imei + "/username/13800000021/aid/31/sign/" + sign, page(set, "话单查询"));
		click(set, R.id.more_rates_desc);
		assertEquals(HOST + "/sm/index/k/" + imei + "/u/13800000021/sign/" + sign, page(set, "资费说明"));
		click(set, R.id.more_to_friend);
		Intent chooser = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("推荐好友", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the real send intent, whose share text is what gets checked.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("我在用回拨电话打电话，推荐给你！", send.getStringExtra(Intent.EXTRA_TEXT));
		// Each tap flips a stored preference; the getBoolean defaults below are the opposite
		// values, so the asserts fail if a tap writes nothing.
		click(set, R.id.bt_dialing_switch);
		click(set, R.id.bt_hidden_switch);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(set).getBoolean("dialing_switch", true));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(set).getBoolean("hidden_switch", false));
	}

	@Test
	public void openVipRefusedWithoutBalanceThenOpenedAndClosed() throws Exception {
		MoreSettingsActivity set = settings("13800000022");
		click(set, R.id.more_open_vip);
		OpenVipActivity vip = next(set, OpenVipActivity.class);
		assertEquals("开通VIP服务，每月仅需30元，即可享受VIP特权", text(vip, R.id.tx_open_vip));
		assertEquals("确定开通VIP?", confirm(vip));
		// The balance starts at 0.00, below the 30 price, so the server refuses and the account
		// stays non-VIP.
		assertEquals("余额不足，开通VIP需要30元，当前余额0.00元", waitForToast("refused"));
		assertFalse(server.state().isVip("13800000022"));
		// Exactly 30 lets the second try succeed and leaves 0.00, because the price is taken from
		// the balance.
		server.state().setBalance("13800000022", "30");
		confirm(vip);
		assertTrue(waitForToast("opened").startsWith("VIP开通成功"));
		// Once VIP is open the row offers the close action, and the same confirm helper then
		// closes it.
		assertEquals("关闭VIP", text(vip, R.id.tv_open_hot_vip));
		assertTrue(server.state().isVip("13800000022"));
		assertEquals("0.00", server.state().balance("13800000022"));
		assertEquals("确定关闭VIP?", confirm(vip));
		assertEquals("VIP已关闭", waitForToast("closed"));
		assertEquals("开通VIP", text(vip, R.id.tv_open_hot_vip));
		assertFalse(server.state().isVip("13800000022"));
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() throws Exception {
		MoreSettingsActivity set = settings("13800000023");
		click(set, R.id.rl_idea_back);
		FeedBackActivity feed = next(set, FeedBackActivity.class);
		click(feed, R.id.bt_feed_submit);
		// The single feedback record checked at the end shows that the empty attempt sent nothing.
		assertEquals("请输入反馈信息", waitForToast("empty"));
		// Clears the toasts so the next wait can only match the toast from the real submit.
		ShadowToast.reset();
		type(feed, R.id.et_feedmsg, "回拨很快");
		click(feed, R.id.bt_feed_submit);
		assertEquals("感谢您的反馈", waitForToast("sent"));
		assertTrue(feed.isFinishing());
		List<Map<String, String>> sent = server.state().records("feedback");
		assertEquals(1, sent.size());
		assertEquals("13800000023", sent.get(0).get("username"));
		assertEquals("回拨很快", sent.get(0).get("content"));
	}

	@Test
	public void updateDownloadsApkAndStartsInstaller() throws Exception {
		MoreSettingsActivity set = settings("13800000024");
		click(set, R.id.rl_soft_update);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("软件升级", ((TextView) d.findViewById(R.id.authMobile_title)).getText().toString());
		assertEquals("1. 修复已知问题\n2. 提升通话稳定性", ((TextView) d.findViewById(R.id.dialog_tv)).getText().toString());
		d.findViewById(R.id.authMobile_confir).performClick();
		List<Dialog> shown = ShadowDialog.getShownDialogs();   // no second question: only the progress follows
		// The update dialog must be second to last and the progress dialog last, so confirming
		// goes straight to the download with no further question.
		assertEquals(d, shown.get(shown.size() - 2));
		assertTrue(shown.get(shown.size() - 1) instanceof ProgressDialog);
		// A one-element array lets the lambda keep the intent it found, for the checks after the
		// wait.
		Intent[] install = new Intent[1];
		waitFor("installer", () -> (install[0] = shadowOf(set).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		// The installer views the downloaded file with the APK MIME type; its name carries server
		// version 2 and the file must not be empty.
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertEquals("update-2.apk", apk.getName());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void updateAtSameVersionSaysLatest() throws Exception {
		MainActivity home = home("13800000025");
		// Setting the cached server version to 1 after the check has answered makes it equal to
		// the app's version, so the badge is gone and the update row only shows the latest-version
		// toast.
		SharePreferce.getInstance(home).setCache("service_version", "1");
		click(home, R.id.bt_main_more_settings);
		MoreSettingsActivity set = next(home, MoreSettingsActivity.class);
		assertEquals(View.GONE, set.findViewById(R.id.img_new_version).getVisibility());
		click(set, R.id.rl_soft_update);
		assertEquals("已经是最新版本!", waitForToast("latest"));
	}

	/** Home after login, once the version check has answered. */
	private MainActivity home(String phone) throws Exception {
		MainActivity home = login(phone);
		// Waiting for the stored value ensures the screens opened next read version 2 rather than
		// a value cached before the answer.
		waitFor("server version", () -> "2".equals(SharePreferce.getInstance(home).getString("service_version")));
		return home;
	}

	private MoreSettingsActivity settings(String phone) throws Exception {
		MainActivity home = home(phone);
		click(home, R.id.bt_main_more_settings);
		return next(home, MoreSettingsActivity.class);
	}

	/** Taps the VIP row, confirms its dialog and returns the dialog's question. */
	private static String confirm(OpenVipActivity vip) {
		// Clears the toasts before each round so the caller's toast wait reads this round's
		// message, not the last one.
		ShadowToast.reset();
		click(vip, R.id.rl_open_hot);
		Dialog d = ShadowDialog.getLatestDialog();
		String question = ((TextView) d.findViewById(R.id.tv_dialog)).getText().toString();
		d.findViewById(R.id.authMobile_confir).performClick();
		return question;
	}
}
