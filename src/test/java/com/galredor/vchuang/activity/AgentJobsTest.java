/*
 * Exercises the agent's side of the app: agent login reached from settings, the portal grid whose
 * items open Brand pages with signed URLs, recharging a user from the agent's balance, and image
 * upload, plus direct calls to the moneyPay endpoint. Every UI test first logs a user in through
 * AppTestCase.login and then walks home, settings, agent login and portal through agentLoginScreen
 * and portal. As a result the agent screens always run with a user already logged in. Balances are
 * set through server.state() before the UI acts and read back afterwards, and dialogs are read
 * from ShadowDialog's latest dialog.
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
import android.widget.GridView;
import android.widget.TextView;

import com.galredor.vchuang.AppTestCase;
import com.galredor.vchuang.MainActivity;
import com.galredor.vchuang.R;
import com.galredor.vchuang.sharedpreferences.SharePreferce;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The agent's jobs: login, portal pages, air recharge, image upload. */
public class AgentJobsTest extends AppTestCase {
	/**
	 * Agent credentials that the tests expect the server to accept.
	 */
	private static final String AGENT = "agent01", PASS = "agent123";

	/** Home → settings → agent login screen. */
	private ManagerLoginActivity agentLoginScreen(String phone) throws Exception {
		MainActivity home = login(phone);
		click(home, R.id.bt_main_more_settings);
		MoreSettingsActivity settings = next(home, MoreSettingsActivity.class);
		click(settings, R.id.more_manager_login);
		return next(settings, ManagerLoginActivity.class);
	}

	private SailsManagerActivity portal(String phone) throws Exception {
		ManagerLoginActivity ml = agentLoginScreen(phone);
		type(ml, R.id.store_username, AGENT);
		type(ml, R.id.store_password, PASS);
		click(ml, R.id.store_login);
		return next(ml, SailsManagerActivity.class);
	}

	@Test
	public void agentLogsInFromSettingsAndWrongPasswordIsRefused() throws Exception {
		ManagerLoginActivity ml = agentLoginScreen("13800000301");
		type(ml, R.id.store_username, AGENT);
		type(ml, R.id.store_password, "wrong");
		click(ml, R.id.store_login);
		assertEquals("账号或密码错误", waitForToast("wrong password toast"));
		// A refused login toasts and opens no screen.
		assertNull(shadowOf(ml).getNextStartedActivity());

		type(ml, R.id.store_password, PASS);
		click(ml, R.id.store_login);
		next(ml, SailsManagerActivity.class);
		SharePreferce prefs = SharePreferce.getInstance(ml);
		assertEquals(AGENT, prefs.getString("agent_name"));
		assertEquals(PASS, prefs.getString("agent_password"));
		// After a good login the credentials and the server's agent info are saved; dial_ico
		// appearing in agent_info shows the reply itself was stored.
		assertTrue(prefs.getString("agent_info").contains("dial_ico"));
	}

	@Test
	public void agentPortalItemsOpenBrandWithSignedUrls() throws Exception {
		SailsManagerActivity portal = portal("13800000302");
		GridView grid = (GridView) portal.findViewById(R.id.sails_manager_gird);
		String[] types = { "users", "edit", "sendmsg", "bill", "querycard", "cardlist", "cardpay", "addagent",
				"agentlist", "transfercard", "transfercardlog", "chanagepwd" };
		// The grid must hold exactly these twelve entries, in this order.
		assertEquals(types.length, grid.getAdapter().getCount());
		for (int i = 0; i < types.length; i++) {
			// Builds each item view fresh from the adapter and clicks it with position and id both
			// equal to i.
			View item = grid.getAdapter().getView(i, null, grid);
			grid.performItemClick(item, i, i);
			Intent brand = shadowOf(portal).getNextStartedActivity();
			assertEquals(Brand.class.getName(), brand.getComponent().getClassName());
			String title = ((TextView) item.findViewById(R.id.tv_sails_manager)).getText().toString();
			assertFalse(title.isEmpty());
			assertEquals(title, brand.getStringExtra("url_title"));
			// Expected form: HOST, a double slash, then name, password and type as path segments,
			// and a sign that AppTestCase.md5 works out by itself. For type users the sign is the
			// MD5 hex of "agent01,agent123,YOUR_SIGN_KEY,users".
			assertEquals(HOST + "//sync/mzagentgoto/username/" + AGENT + "/password/" + PASS + "/type/" + types[i]
					+ "/sign/" + md5(AGENT + "," + PASS + ",YOUR_SIGN_KEY," + types[i]), brand.getStringExtra("url_key"));
		}
	}

	@Test
	public void agentRechargesUserFromAgentBalance() throws Exception {
		SailsManagerActivity portal = portal("13800000303");
		// Set after the portal opens; the request made later sees this balance.
		server.state().setAgentBalance(AGENT, "50");
		click(portal, R.id.img_first_top);
		AirPayActivity pay = next(portal, AirPayActivity.class);
		click(pay, R.id.bt_air_pay);
		assertEquals("充值号码或金额不能为空请出新输入", waitForToast("empty fields toast"));

		type(pay, R.id.et_pay_number, "13800000303");
		type(pay, R.id.et_pay_money, "80");
		confirm(pay);
		// 80 is more than the agent's 50, so the request is refused, the current balance is shown
		// as 50.00, and the user still has 0.00.
		assertEquals("代理商余额不足，当前余额50.00元", waitForToast("refused toast"));
		assertEquals("0.00", server.state().balance("13800000303"));

		type(pay, R.id.et_pay_money, "30");
		confirm(pay);
		// dialogText returns null while the latest dialog has no such title view, so the condition
		// stays false instead of throwing until the result dialog appears.
		waitFor("success dialog", () -> "确认充值信息".equals(dialogText(R.id.textv_title)));
		// 50 − 30 leaves the agent with 20.00, and the user is credited 30.00.
		assertEquals("成功为13800000303充值30.00元，代理商余额20.00元", dialogText(R.id.tv_dialog));
		assertEquals("30.00", server.state().balance("13800000303"));
		assertEquals("20.00", server.state().agentBalance());
	}

	/** Taps the pay button and the confirm button of the dialog it shows. */
	private static void confirm(AirPayActivity pay) {
		// Without the reset, waitForToast would return at once with an older toast instead of the
		// one this attempt shows.
		ShadowToast.reset();
		click(pay, R.id.bt_air_pay);
		Dialog d = ShadowDialog.getLatestDialog();
		// The confirm dialog repeats the typed amount; the number is written into the check, so
		// this helper only fits the recharge test.
		assertEquals("确定为13800000303充值" + ((TextView) pay.findViewById(R.id.et_pay_money)).getText() + "元",
				((TextView) d.findViewById(R.id.tv_dialog)).getText().toString());
		d.findViewById(R.id.authMobile_confir).performClick();
	}

	private static String dialogText(int id) {
		TextView t = (TextView) ShadowDialog.getLatestDialog().findViewById(id);
		return t == null ? null : t.getText().toString();
	}

	@Test
	public void agentUploadsImagesFromThePickers() throws Exception {
		SailsManagerActivity portal = portal("13800000304");
		// The agent login reply before the upload; the loop at the end checks that it holds the
		// three image fields.
		String before = post("/api/agentlogin", "appid=31&username=" + AGENT + "&password=" + PASS);
		click(portal, R.id.sails_img_upload);
		ManagerUpload upload = next(portal, ManagerUpload.class);
		assertEquals("0.00", ((TextView) upload.findViewById(R.id.balcance_01)).getText().toString());

		File png = new File(context().getCacheDir(), "pick.png");
		// One blank 64×48 PNG in the cache directory serves as the pick for all three pickers.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		ShadowActivity shadow = shadowOf(upload);
		for (int id : new int[] { R.id.select_waiting, R.id.select_advice, R.id.select_call }) {
			click(upload, id);
			Intent pick = shadow.getNextStartedActivity();
			assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
			// Hands the picker's result, with photo_path set to that file, back to the upload
			// screen as if the user had chosen it.
			shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", png.getAbsolutePath()));
		}
		click(upload, R.id.manager_upload);
		assertEquals("上传成功", waitForToast("upload toast"));
		assertTrue(upload.isFinishing());
		// A successful upload toasts, closes the screen and saves upload_flag as true.
		assertTrue(SharePreferce.getInstance(upload).getBoolean("upload_flag"));
		String after = post("/api/agentlogin", "appid=31&username=" + AGENT + "&password=" + PASS);
		for (String f : new String[] { "agent_callimg", "agent_header", "agent_dial" }) {
			assertTrue(before.contains(f));
			// Each field name must appear in the login reply from before the upload and be gone
			// from the one after.
			assertFalse(f, after.contains(f));
		}
	}

	/** The agent transfer rule of the server: a known agent, a known user, a plain positive amount. */
	@Test
	public void agentTransferNeedsCredentialsUserAndAmount() throws Exception {
		register("13800000305");
		server.state().setAgentBalance(AGENT, "10");
		// A wrong agent password is refused before anything else is checked.
		assertEquals("代理商账号或密码错误", pay("appid=31&agentname=" + AGENT + "&agentpass=x&username=13800000305&money=1"));
		String form = "appid=31&agentname=" + AGENT + "&agentpass=" + PASS + "&username=";
		assertEquals("充值号码不存在", pay(form + "13899999999&money=1"));
		for (String bad : new String[] { "0", "-5", "1.005", "abc" })
			assertEquals(bad, "请输入正确的充值金额", pay(form + "13800000305&money=" + bad));
		// Spending exactly the whole balance is allowed: 10 − 10 leaves 0.00.
		assertEquals("成功为13800000305充值10.00元，代理商余额0.00元", pay(form + "13800000305&money=10"));
		assertEquals("0.00", server.state().agentBalance());
		assertEquals("10.00", server.state().balance("13800000305"));
	}

	private String pay(String form) throws Exception {
		// Only the errmsg of the moneyPay reply is returned, so asserts compare the message text.
		return new JSONObject(post("/api/moneyPay", form)).getString("errmsg");
	}
}
