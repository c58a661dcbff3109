/*
 * Covers what the home tab offers after login: the marquee and hotline texts, the banner pager and
 * the links behind it and behind the pay and shop rows, the find-more pager, the lottery gate for
 * users with and without VIP, and the nearby merchants page signed with the device position. One
 * test checks the server's VIP rule directly through post calls, with no screen involved. The
 * merchants test sets the position through two system properties before login and clears them in
 * finally so the other tests keep the default position.
 */
package com.galredor.vchuang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.galredor.vchuang.AppTestCase;
import com.galredor.vchuang.MainActivity;
import com.galredor.vchuang.R;
import com.galredor.vchuang.activity.FindMoreActivity;
import com.galredor.vchuang.activity.LoginActivity;
import com.galredor.vchuang.activity.LotteryActivity;
import com.galredor.vchuang.activity.OpenVipActivity;
import com.galredor.vchuang.application.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Jobs entered from the home tab (MainFragment): shortcuts, find more, lottery, nearby merchants. */
public class HomeJobsTest extends AppTestCase {

	@Test
	public void homeShortcutsShowLoginDataAndOpenPages() throws Exception {
		MainActivity home = login("13800000011");
		assertEquals("欢迎使用回拨电话，充值卡充值即时到账。", text(home, R.id.text_maquree));
		assertEquals("客服热线 4000000000", text(home, R.id.tv_main_ask));
		ViewPager pager = (ViewPager) home.findViewById(R.id.jazzy_pager);
		assertEquals(3, pager.getAdapter().getCount());
		waitFor("banner page", () -> pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();
		// The banner link is checked with null for the title, unlike the pay and shop rows, which
		// name their titles.
		assertEquals(HOST + "/wap/page/banner1", page(home, null));
		click(home, R.id.rl_online_pay);
		assertEquals(HOST + "/wap/page/pay", page(home, "在线充值"));
		click(home, R.id.rl_main_online_shop);
		assertEquals(HOST + "/wap/page/shop", page(home, "在线商城"));
		click(home, R.id.rl_main_hot_line);
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The hotline number is handed to ACTION_DIAL, which opens the dialer without placing the
		// call.
		assertEquals("tel:4000000000", dial.getDataString());
		// Jumping to the last of the three pages must leave two page views attached, the last page
		// and its one neighbour.
		pager.setCurrentItem(2, false);
		assertEquals(2, pager.getChildCount());
	}

	@Test
	public void findMorePageOpensItsLink() throws Exception {
		MainActivity home = login("13800000012");
		assertEquals("猜你喜欢", text(home, R.id.tv_main_more));
		click(home, R.id.rl_main_more);
		FindMoreActivity more = next(home, FindMoreActivity.class);
		assertEquals("猜你喜欢", text(more, R.id.text_base_title));
		// The pager has no id of its own; it is taken as the first child of the find-more group.
		ViewPager pager = (ViewPager) ((android.view.ViewGroup) more.findViewById(R.id.find_more_view_group)).getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		waitFor("page", () -> pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();
		assertEquals(HOST + "/wap/page/more1", page(more, "更多应用"));
		// Opening the link must also finish the find-more page.
		assertTrue(more.isFinishing());
	}

	@Test
	public void lotteryAsksNonVipToOpenVip() throws Exception {
		// A MainActivity built without any login has no user info, so the lottery tap only shows
		// the request-failure toast.
		MainActivity cold = Robolectric.buildActivity(MainActivity.class).setup().get();   // no user info yet
		click(cold, R.id.rl_main_lottery_online);
		assertEquals("数据请求失败", ShadowToast.getTextOfLatestToast());
		MainActivity home = login("13800000013");
		click(home, R.id.rl_main_lottery_online);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("当前需要VIP特权才能使用,是否前往开通?", ((TextView) d.findViewById(R.id.tv_dialog)).getText().toString());
		// Confirming must open the VIP screen in its not-yet-VIP state and dismiss the dialog.
		d.findViewById(R.id.authMobile_confir).performClick();
		OpenVipActivity vip = next(home, OpenVipActivity.class);
		assertEquals("开通VIP", text(vip, R.id.tv_open_hot_vip));
		assertFalse(d.isShowing());
	}

	@Test
	public void lotteryOpensForVip() throws Exception {
		String phone = register("13800000014");
		// A balance of exactly 30 pays for VIP before login, so the account is already VIP when
		// the home screen loads.
		server.state().setBalance(phone, "30");
		post("/api/openVip", "appid=31&password=1&type=1&username=" + phone);
		LoginActivity login = launch();
		type(login, R.id.editname, phone);
		click(login, R.id.bt_login);
		MainActivity home = next(login, MainActivity.class);
		long threads = volleyThreads();
		click(home, R.id.rl_main_lottery_online);
		LotteryActivity lottery = next(home, LotteryActivity.class);
		// The thread count must be the same after the lottery screen has opened as before the tap.
		assertEquals(threads, volleyThreads());
		assertEquals("0", lottery.getIntent().getStringExtra("lottery_sum"));
		assertEquals("1", lottery.getIntent().getStringExtra("lottery_id"));
		assertEquals("每次抽奖消耗10金币，是否继续？", text(lottery, R.id.tv_lottery_tip));
	}

	@Test
	public void nearbyMerchantsFanItemOpensSignedShopPage() throws Exception {
		// The expected URL below carries these values as lng,lat, so the app must take its
		// position from them; finally clears them for later tests.
		System.setProperty("stub.location.lat", "39.915");
		System.setProperty("stub.location.lng", "116.404");
		try {
			MainActivity home = login("13800000015");
			View root = home.getWindow().getDecorView();
			root.findViewWithTag("satellite_main").performClick();
			View item = root.findViewWithTag("satellite_item_1");
			assertEquals(View.VISIBLE, item.getVisibility());
			item.performClick();
			String imei = MyApplication.getInstance().getPhoneImei();
			// The sign covers the username, IMEI, longitude, latitude, the key and app id 31,
			// joined by commas in that order.
			String sign = md5("13800000015," + imei + ",116.404,39.915,YOUR_SIGN_KEY,31");
			assertEquals(HOST + "/sync/shop?username=13800000015&k=" + imei + "&location=116.404,39.915&package_id=31&sign="
					+ sign, page(home, "附近商家"));
		} finally {
			System.clearProperty("stub.location.lat");
			System.clearProperty("stub.location.lng");
		}
	}

	/** The server's VIP rule: the price (30) must be in the balance and is taken; no lottery without VIP. */
	@Test
	public void serverVipRuleNeedsPriceAndGuardsLottery() throws Exception {
		String phone = register("13800000016");
		String form = "appid=31&password=1&type=1&username=" + phone;
		// Without VIP, the lottery load is refused with its own message.
		assertEquals("抽奖需要VIP特权，请先开通VIP", msg(post("/api/loadlottery", "appid=31&username=" + phone)));
		server.state().setBalance(phone, "29.99");
		// 29.99 is one cent short of the 30 price, so the open is refused and the balance is left
		// as it was.
		assertEquals("余额不足，开通VIP需要30元，当前余额29.99元", msg(post("/api/openVip", form)));
		assertFalse(server.state().isVip(phone));
		assertEquals("29.99", server.state().balance(phone));
		server.state().setBalance(phone, "35");
		// 35 minus the 30 price leaves 5.00, written with two decimals.
		assertTrue(post("/api/openVip", form).contains("\"errcode\":0"));
		assertTrue(server.state().isVip(phone));
		assertEquals("5.00", server.state().balance(phone));
		// A second open while already VIP is refused and charges nothing, so the balance stays
		// 5.00.
		assertEquals("您已是VIP用户", msg(post("/api/openVip", form)));
		assertEquals("5.00", server.state().balance(phone));
	}
}
