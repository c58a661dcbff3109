/*
 * Drives the account screens end to end against the server that AppTestCase routes requests to,
 * and checks both what the user sees and what the server stored. Each test starts at the launcher
 * screen, or with a number already registered, and taps through the screens with the inherited
 * type, click and next helpers. It then waits for the toasts or the app's BDialog that Volley's
 * answers post to the main looper. The server tells devices apart by User-Agent: the app sends its
 * own IMEI, while postAs sends any name. That is how loginFromNewDevice makes this phone look new,
 * so the server asks it for a code.
 */
package com.galredor.vchuang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galredor.vchuang.AppTestCase;
import com.galredor.vchuang.MainActivity;
import com.galredor.vchuang.R;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.base.BDialog;
import com.galredor.vchuang.sharedpreferences.SharePreferce;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Verify with a code, quick register, card recharge, balance popup and log out. */
public class AccountJobsTest extends AppTestCase {
	@Test
	public void newDeviceVerifiesWithCodeAndLogsIn() throws Exception {
		// The number was registered under another User-Agent, so logging in here lands on the code
		// screen rather than home, with the number in the intent and step_mode saved as "1".
		ValidateActivity v = loginFromNewDevice("13800000002");
		assertEquals("13800000002", v.getIntent().getStringExtra("username"));
		assertEquals("验证码将通过语音电话告诉您，请注意接听", text(v, R.id.text_errmsg));
		assertEquals("1", SharePreferce.getInstance(v).getString("step_mode"));
		// Types the code the server actually issued for this number, so the test does not depend
		// on how codes are made.
		type(v, R.id.edit_validate, server.state().lastCode("13800000002"));
		click(v, R.id.button_sure);
		next(v, MainActivity.class);
		assertEquals("13800000002", SharePreferce.getInstance(v).getString("username"));
		// the code is spent, and another new device is asked again
		assertNull(server.state().lastCode("13800000002"));
		assertTrue(postAs("third-device", "/api/loginStep1", "appid=31&password=1&username=13800000002").contains("\"errcode\":2"));
	}

	@Test
	public void replayWaitsForCountdownThenSendsNewCode() throws Exception {
		ValidateActivity v = loginFromNewDevice("13800000003");
		TextView replay = (TextView) v.findViewById(R.id.button_replaylisten);
		// Each waitFor pass idles the main looper, so the label updates posted from the countdown
		// thread become visible; the regex accepts any number of seconds left.
		waitFor("countdown", () -> replay.getText().toString().matches("\\d+秒后可以再次重听"));
		assertFalse(replay.isClickable());
		// Kept so the test can show that replay makes the server issue a different code.
		String first = server.state().lastCode("13800000003");
		// the countdown ticks on its own thread in real seconds: shorten what is left of it
		v.countdown = 1;
		// Requiring countdown == 60 as well checks that the counter was reset for the next round,
		// not only that the label and clickability came back.
		waitFor("replay enabled", () -> replay.getText().toString().equals("重听") && replay.isClickable() && v.countdown == 60);
		replay.performClick();
		// Polls the server until the last code for the number changes; in this test only the
		// replay request can change it.
		waitFor("new code", () -> !first.equals(server.state().lastCode("13800000003")));
		waitFor("countdown again", () -> replay.getText().toString().matches("\\d+秒后可以再次重听"));
		assertFalse(replay.isClickable());
	}

	@Test
	public void codeCheckRefusesEmptyAndWrongCode() throws Exception {
		ValidateActivity v = loginFromNewDevice("13800000004");
		click(v, R.id.button_sure);
		assertEquals("验证码输入为空，请重新输入", waitForToast("empty code"));
		String code = server.state().lastCode("13800000004");
		// Sends a six-digit value that surely differs from the real code: if the issued code is
		// 000000 it sends 111111, otherwise 000000.
		type(v, R.id.edit_validate, code.equals("000000") ? "111111" : "000000");
		click(v, R.id.button_sure);
		assertEquals("验证码错误，请重新输入", dialogText("wrong code"));
		assertNull(shadowOf(v).getNextStartedActivity());
		// A wrong code must not spend the issued one: the server still holds the same code.
		assertEquals(code, server.state().lastCode("13800000004"));
	}

	@Test
	public void quickRegisterThenLogIn() throws Exception {
		// tap returns the activity it clicked on, so the click and the wait for the next screen
		// fit in one expression.
		RegisterActivity reg = next(tap(launch(), R.id.free_regist), RegisterActivity.class);
		click(reg, R.id.bt_regist);
		assertEquals("请填写注册号码", waitForToast("empty number"));
		type(reg, R.id.regist_editname, "13800000005");
		click(reg, R.id.bt_regist);
		assertEquals("恭喜你注册成功，是否直接登入", dialogText("registered"));
		// A count of 1 means only the earlier empty-number toast was shown; success is reported by
		// the dialog alone.
		assertEquals(1, ShadowToast.shownToastCount());
		// A new account starts at 0.00 on the server.
		assertEquals("0.00", server.state().balance("13800000005"));
		// authMobile_confir is the dialog's confirm button; tapping it takes the user to the home
		// screen with the number saved.
		ShadowDialog.getLatestDialog().findViewById(R.id.authMobile_confir).performClick();
		next(reg, MainActivity.class);
		assertEquals("13800000005", SharePreferce.getInstance(reg).getString("username"));
	}

	@Test
	public void cardRechargeCreditsBalanceThenLogsIn() throws Exception {
		register("13800000006");
		// Card number, card password and its value of 50.
		server.state().addCard("8000001", "123456", "50");
		CardPayActivity pay = next(tap(launch(), R.id.quick_chongzhi), CardPayActivity.class);
		click(pay, R.id.bt_card_pay);
		assertEquals("充值账号、卡号或密码为空，请输入后重试", waitForToast("empty fields"));
		payWith(pay, "13800000006", "8000001", "123456");
		assertEquals("恭喜你充值成功，是否直接登入", dialogText("recharged"));
		// Success shows both the dialog and a toast; the balance is written with two decimals, so
		// 50 becomes 50.00.
		assertEquals("充值成功，充值50元，当前余额50.00元", ShadowToast.getTextOfLatestToast());
		assertEquals("50.00", server.state().balance("13800000006"));
		ShadowDialog.getLatestDialog().findViewById(R.id.authMobile_confir).performClick();
		next(pay, MainActivity.class);
	}

	@Test
	public void cardIsRefusedWhenUnknownWrongOrAlreadyUsed() throws Exception {
		register("13800000007");
		server.state().addCard("8000002", "654321", "30");
		CardPayActivity pay = next(tap(launch(), R.id.quick_chongzhi), CardPayActivity.class);
		// An unknown card number and, next, a known card with the wrong password both get the same
		// message.
		payWith(pay, "13800000007", "8000009", "654321");
		assertEquals("卡号或密码错误", toast(1));
		payWith(pay, "13800000007", "8000002", "111111");
		assertEquals("卡号或密码错误", toast(2));
		// Failed attempts leave the balance untouched.
		assertEquals("0.00", server.state().balance("13800000007"));
		payWith(pay, "13800000007", "8000002", "654321");
		assertTrue(toast(3).startsWith("充值成功"));
		// Paying a second time with a card that was already used is refused, and the balance stays
		// at the single 30.00 credit.
		payWith(pay, "13800000007", "8000002", "654321");
		assertEquals("该充值卡已被使用", toast(4));
		assertEquals("30.00", server.state().balance("13800000007"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)   // real text sizes, for the fit of the popup
	public void balancePopupShowsAccountAndOpensCardPayAndGoldShop() throws Exception {
		register("13800000008");
		// Stored as "12.5" and expected in the popup as 12.50, which checks the two-decimal
		// formatting.
		server.state().setBalance("13800000008", "12.5");
		LoginActivity login = launch();
		type(login, R.id.editname, "13800000008");
		MainActivity home = next(tap(login, R.id.bt_login), MainActivity.class);
		click(home, R.id.rl_main_query_balance);
		// The popup is tracked by the application's shadow, not the activity's.
		PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View v = popup.getContentView();
		assertEquals("账号:13800000008", text(v, R.id.pop_username));
		assertEquals("余额:12.50元", text(v, R.id.pop_balance));
		assertEquals("金币:0个", text(v, R.id.pop_gold));
		assertEquals("拥有特权:普通", text(v, R.id.pop_tequan));
		assertEquals("过期时间:", text(v, R.id.pop_expdate));
		// Lays the content out at the popup's own size, so each button gets the height the popup
		// really gives it.
		v.measure(View.MeasureSpec.makeMeasureSpec(popup.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(popup.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout(0, 0, popup.getWidth(), popup.getHeight());
		for (int id : new int[] { R.id.pop_btsure, R.id.pop_goldduihuan }) {   // each button whole, label readable
			View b = v.findViewById(id);
			int shown = b.getHeight();
			// Re-measuring with an UNSPECIFIED height yields the height the button wants; if the
			// popup squeezed it, shown would be smaller and the assert would fail.
			b.measure(View.MeasureSpec.makeMeasureSpec(b.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
			assertEquals(b.getMeasuredHeight(), shown);
		}
		v.findViewById(R.id.pop_btsure).performClick();
		next(home, CardPayActivity.class);
		v.findViewById(R.id.pop_goldduihuan).performClick();
		// next already took the CardPayActivity intent off the queue, so the next started intent
		// is the one the gold button fired.
		Intent gold = shadowOf(home).getNextStartedActivity();
		assertEquals(Brand.class.getName(), gold.getComponent().getClassName());
		assertEquals("金币兑换", gold.getStringExtra("url_title"));
		// The shop URL is HOST plus the username, this device's IMEI and app id 31.
		assertEquals(HOST + "/userwap/shop/index/u/13800000008/p/1/mac/" + MyApplication.getInstance().getPhoneImei() + "/aid/31",
				gold.getStringExtra("url_key"));
	}

	@Test
	public void logoutClearsStateClosesScreensAndOpensLogin() throws Exception {
		MainActivity home = login("13800000010");
		MoreSettingsActivity settings = next(tap(home, R.id.bt_main_more_settings), MoreSettingsActivity.class);
		click(settings, R.id.bt_exit_system);
		next(settings, LoginActivity.class);
		// Logging out finishes both the home and the settings screens, not only the one that was
		// tapped.
		assertTrue(home.isFinishing());
		assertTrue(settings.isFinishing());
		// Username and IM id are reset to empty strings in preferences, and the in-memory caches
		// are emptied too.
		assertEquals("", SharePreferce.getInstance(home).getString("username"));
		assertEquals("", SharePreferce.getInstance(home).getString("im_hx_id"));
		assertEquals("", MyApplication.getInstance().getUserName());
		assertTrue(MainActivity.imInfoByPhone.isEmpty());
	}

	/** Registers the number from another phone, then logs it in here: the server asks this device for a code. */
	private ValidateActivity loginFromNewDevice(String phone) throws Exception {
		// Registering under the other-device User-Agent makes this device unknown to the server
		// for this number.
		assertTrue(postAs("other-device", "/api/quickreg", "appid=31&username=" + phone).contains("\"errcode\":0"));
		LoginActivity login = launch();
		type(login, R.id.editname, phone);
		return next(tap(login, R.id.bt_login), ValidateActivity.class);
	}

	private static void payWith(CardPayActivity pay, String phone, String card, String pass) {
		type(pay, R.id.card_phone, phone);
		type(pay, R.id.card_number, card);
		type(pay, R.id.card_password, pass);
		click(pay, R.id.bt_card_pay);
	}

	private static <A extends Activity> A tap(A a, int id) {
		AppTestCase.click(a, id);
		return a;
	}

	private static String toast(int n) {
		// Waits until the total toast count reaches n, so each payWith is matched to its own toast
		// even when two toasts have the same text; the count builds up over the whole test.
		waitFor("toast " + n, () -> ShadowToast.shownToastCount() >= n);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the app's BDialog and returns its message. */
	private static String dialogText(String what) {
		// Waits for a BDialog in particular, because a dialog of another type could be the latest
		// one.
		waitFor(what, () -> ShadowDialog.getLatestDialog() instanceof BDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		return ((TextView) d.findViewById(R.id.tv_dialog)).getText().toString();
	}

	/** POSTs a form as another phone would (its own User-Agent, which the server takes as the device). */
	private String postAs(String device, String path, String form) throws Exception {
		// The caller picks the User-Agent, so the server takes the request as coming from that
		// device rather than this phone.
		HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("User-Agent", device);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}
}
