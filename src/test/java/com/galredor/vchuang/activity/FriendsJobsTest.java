/*
 * Drives the friends screens end to end from the home screen's fan menu: finding people online and
 * adding one as a friend, the gift ranking, editing personal info with a new avatar, and filtering
 * people by sex and age band, plus the gift list adapter's ordering rules. Each test first seeds
 * accounts and data with register and post calls, then logs in, opens a screen through menu and
 * waits on an exact row count through rows before reading cells with text. The private helpers
 * keep no state of their own. confirmLatestDialog reads whatever dialog was shown last, so it must
 * follow the click that opened that dialog.
 */
package com.galredor.vchuang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.galredor.vchuang.AppTestCase;
import com.galredor.vchuang.MainActivity;
import com.galredor.vchuang.R;
import com.galredor.vchuang.adapter.GiftListAdapter;
import com.galredor.vchuang.application.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class FriendsJobsTest extends AppTestCase {
	/** Opens the home screen's fan menu and taps item N. */
	private static void menu(Activity home, int item) {
		home.getWindow().getDecorView().findViewWithTag("satellite_main").performClick();
		home.getWindow().getDecorView().findViewWithTag("satellite_item_" + item).performClick();
	}

	/**
	 * Builds a fresh row view for position pos straight from the adapter, with no recycled view,
	 * and reads the TextView with the given id; a row layout without that id makes the cast chain
	 * throw NullPointerException.
	 */
	private static String text(ListView lv, int pos, int id) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	/**
	 * Looks the list up once, then waits until its adapter is set and holds exactly count rows, so
	 * a list that settles on more or fewer rows fails the wait instead of passing early; count 0
	 * is allowed and is used for the empty search result.
	 */
	private static ListView rows(Activity a, int id, int count) {
		ListView lv = (ListView) a.findViewById(id);
		waitFor(count + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		return lv;
	}

	/**
	 * Checks the title of the most recent dialog before tapping its confirm button, so an earlier
	 * dialog would be read if the call that opens it had not run first.
	 */
	private static void confirmLatestDialog(String title) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(title, ((TextView) d.findViewById(R.id.textv_title)).getText().toString());
		d.findViewById(R.id.authMobile_confir).performClick();
	}

	@Test
	public void findFriendsOnlineAddsANonFriendThenOpensTheFriendsCard() throws Exception {
		register("13800000002");
		register("13800000003");
		// last locations ("lng,lat"): 0002 about 1 km from the device's default position, 0003 in Beijing
		post("/api/searchImUsers", "appid=31&username=13800000002&location=121.48,31.24");
		post("/api/searchImUsers", "appid=31&username=13800000003&location=116.40,39.90");
		// A third account logs in, so both seeded users show up as non-friends, which gives the
		// two rows expected below.
		MainActivity home = login("13800000001");
		menu(home, 4);
		FriendsOnLineActivity online = next(home, FriendsOnLineActivity.class);
		rows(online, R.id.pl_friends_online, 2);
		// The first right-button tap opens the filter panel; after the location choice, the second
		// tap at 80 runs the search.
		click(online, R.id.base_right);
		click(online, R.id.rl_friends_online_location);
		((ListView) online.findViewById(R.id.lv_choice_values)).performItemClick(null, 1, 1);   // 附近好友
		// Runs the pending main-looper work so the location choice is applied before the search is
		// started.
		shadowOf(Looper.getMainLooper()).idle();
		click(online, R.id.base_right);
		// With the nearby filter only 0002, about 1 km away, is left; 0003 in Beijing drops out,
		// so one row remains.
		ListView lv = rows(online, R.id.pl_friends_online, 1);
		assertEquals("用户0002", text(lv, 0, R.id.tv_friends_nickname));
		// Tapping a non-friend row asks to add them; after confirming, the contact list must hold
		// the IM id, which is the phone number with a u prefix.
		lv.performItemClick(null, 0, 0);
		confirmLatestDialog("确认是否添加好友");
		waitFor("sent", () -> "请求添加好友发送成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("friend added", () -> MyApplication.getInstance().getContactList().containsKey("u13800000002"));

		// back on the home screen, which refreshes the friends' IM data; the next look opens the card
		new Instrumentation().callActivityOnResume(home);
		// Waits for the static IM data map to hold the new friend, so the second look at the list
		// finds that friend's IM data.
		waitFor("IM data", () -> MainActivity.imInfoByHxId.containsKey("u13800000002"));
		menu(home, 4);
		online = next(home, FriendsOnLineActivity.class);
		// Row 0 is tapped again, and this time a card screen must start with the phone number and
		// nickname as extras, not an add dialog.
		rows(online, R.id.pl_friends_online, 2).performItemClick(null, 0, 0);
		Intent card = shadowOf(online).getNextStartedActivity();
		assertEquals(CardDetailsActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("13800000002", card.getStringExtra("phone_number"));
		assertEquals("用户0002", card.getStringExtra("phone_name"));
	}

	@Test
	public void giftRankingListsTheTopAndCongratulatesMe() throws Exception {
		register("13800000002");
		MainActivity home = login("13800000001");
		menu(home, 2);
		GiftListActivity gifts = next(home, GiftListActivity.class);
		// Two rows: 0002 ranked 1 and the logged-in 0001 ranked 2, as the rank texts below show.
		ListView lv = rows(gifts, R.id.gift_listview, 2);
		assertEquals("1", text(lv, 0, R.id.button));
		assertEquals("用户0002", text(lv, 0, R.id.name));
		assertEquals("收礼指数:0", text(lv, 0, R.id.text_code));
		// The expected age is the whole number of years from 1990-01-01 to today, worked out when
		// the test runs so the check does not go stale as years pass.
		assertEquals(Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears() + "岁", text(lv, 0, R.id.age));
		assertEquals("2", text(lv, 1, R.id.button));
		// Tapping one's own row only shows the congratulation toast, while another user's row
		// opens the add-friend dialog.
		lv.performItemClick(null, 1, 1);
		assertEquals("恭喜你上榜", ShadowToast.getTextOfLatestToast());
		lv.performItemClick(null, 0, 0);
		assertEquals("确认是否添加好友", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textv_title)).getText().toString());
		// Writing the first item to a Java object stream throws NotSerializableException if the
		// item type cannot be serialized, and that fails the test.
		new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(lv.getAdapter().getItem(0));
		register("13800000003");
		register("13800000004");
		// The count is taken before the refresh and compared after it, so the refresh must not
		// leave extra threads running.
		long threads = volleyThreads();
		// The refresh listener is called directly with a null argument, so it must not use that
		// argument.
		gifts.new MyGiftListener().onRefresh(null);
		// Advances the main looper by two seconds of scheduler time so that delayed posts made by
		// the refresh get to run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(threads, volleyThreads());
		// The two new registrations bring the ranking to four rows.
		rows(gifts, R.id.gift_listview, 4);
		// Row 3 is built on the recycled view of row 0, so the adapter must set the name colour to
		// opaque black (0xff000000) and not keep what row 0 left there.
		View fourth = lv.getAdapter().getView(3, lv.getAdapter().getView(0, null, lv), lv);
		assertEquals(0xff000000, ((TextView) fourth.findViewById(R.id.name)).getCurrentTextColor());
	}

	@Test
	public void editPersonalInfoWithANewAvatarIsStoredOnTheServer() throws Exception {
		register("13800000001");
		// An empty birthday field makes the first save below prove that a save works with no
		// birthday.
		post("/api/personalinfoedit", "appid=31&username=13800000001&birthday=");   // no birthday
		// Logs in through the login screen directly, typing the number and tapping the login
		// button.
		LoginActivity login = launch();
		type(login, R.id.editname, "13800000001");
		click(login, R.id.bt_login);
		MainActivity home = next(login, MainActivity.class);
		menu(home, 3);
		PersonInfoEdite edit = next(home, PersonInfoEdite.class);
		// Saving at once must succeed despite the missing birthday; the editor finishing is the
		// sign that the save went through.
		click(edit, R.id.base_right);
		waitFor("saved with no birthday", edit::isFinishing);
		menu(home, 3);
		edit = next(home, PersonInfoEdite.class);
		type(edit, R.id.et_name_edite, "小明");
		type(edit, R.id.et_signature_edite, "你好");
		click(edit, R.id.tv_birthday_edite);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 4 is May and the date is 1990-05-03, which falls
		// in Taurus (金牛座), the sign the screen must show.
		date.updateDate(1990, 4, 3);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView sign = (TextView) edit.findViewById(R.id.tv_taurus_edite);
		waitFor("star sign of 1990-5-3", () -> "金牛座".equals(sign.getText().toString()));

		// The avatar tap must start the picture picker for a result; the test answers it with a
		// 40x40 PNG written to the cache directory and passed as photo_path.
		click(edit, R.id.person_civ);
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(SelectPicActivity.class.getName(), pick.intent.getComponent().getClassName());
		File png = new File(context().getCacheDir(), "avatar.png");
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("photo_path", png.getPath()));

		click(edit, R.id.base_right);
		waitFor("saved", edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The saved record is read back from the server, not from the screen, so the test proves
		// the upload and the fields reached the server.
		JSONObject me = new JSONObject(post("/api/refreshUserInfo", "appid=31&username=13800000001"))
				.getJSONObject("data").getJSONObject("iminfo");
		// The four fields are joined into one string so one assertion reports every mismatch; the
		// birthday comes back zero-padded as 1990-05-03.
		assertEquals("小明 你好 1990-05-03 金牛座", me.getString("name") + " " + me.getString("sign") + " "
				+ me.getString("birthday") + " " + me.getString("constellation"));
		// The actual head_ico value is the assertion message; only its ending is fixed.
		assertTrue(me.getString("head_ico"), me.getString("head_ico").endsWith("/img/up1.jpg"));
	}

	@Test
	public void adapterSetListAppendsAndSetListTopPutsEachOnTop() {
		GiftListAdapter<String> adapter = new GiftListAdapter<String>(context());
		adapter.setList(Arrays.asList("a", "b"));
		adapter.setList(Arrays.asList("c"));
		// setList appends, giving a, b, c; setListTop puts each item on top in turn, so x and then
		// y ends as y, x ahead of the rest.
		adapter.setListTop(Arrays.asList("x", "y"));
		// A null list for either call must leave the contents unchanged.
		adapter.setList(null);
		adapter.setListTop(null);
		assertEquals(Arrays.asList("y", "x", "a", "b", "c"), adapter.getList());
		assertEquals("y", adapter.getItem(0));
	}

	@Test
	public void friendFiltersSelectBySexAndAgeBand() throws Exception {
		// Each row holds a phone, a sex code and an age; only 0002, with code 1 and age 20,
		// matches the 女 choice with the 18-22 band, so code 1 pairs with that choice.
		String[][] people = { { "13800000002", "1", "20" }, { "13800000003", "0", "20" }, { "13800000004", "1", "30" } };
		for (String[] p : people) {
			register(p[0]);
			post("/api/personalinfoedit", "appid=31&username=" + p[0] + "&sex=" + p[1] + "&age=" + p[2]);
		}
		MainActivity home = login("13800000001");
		menu(home, 4);
		FriendsOnLineActivity online = next(home, FriendsOnLineActivity.class);
		rows(online, R.id.pl_friends_online, 3);

		search(online, 2, 2);   // 女, 18-22岁
		assertEquals(Arrays.asList("用户0002"), names(rows(online, R.id.pl_friends_online, 1)));
		search(online, 0, 2);   // 不限, 18-22岁
		assertEquals(Arrays.asList("用户0002", "用户0003"), names(rows(online, R.id.pl_friends_online, 2)));
		search(online, 2, 5);   // 女, 35岁以上
		// No one is over 35, so the list is empty and its empty view shows the no-result message.
		ListView lv = rows(online, R.id.pl_friends_online, 0);
		assertEquals(View.VISIBLE, lv.getEmptyView().getVisibility());
		assertEquals("没有搜索到好友信息!", ((TextView) lv.getEmptyView()).getText().toString());
		for (int i = 10; i < 31; i++)   // 24 others: 20 a page
			register("138000000" + i);
		// Choice 0 for both clears the filters; i ran from 10 to 30, so 21 new accounts plus the
		// three above make 24 rows, of which the first page shows 20.
		search(online, 0, 0);
		rows(online, R.id.pl_friends_online, 20);
		FriendsOnLineActivity.MyListener pull = online.new MyListener();
		long threads = volleyThreads();
		// Loading more adds the last 4; a refresh goes back to the first 20, and loading more
		// again must reach 24 with no duplicate rows.
		pull.onLoadMore(null);
		rows(online, R.id.pl_friends_online, 24);
		pull.onRefresh(null);
		rows(online, R.id.pl_friends_online, 20);
		pull.onLoadMore(null);
		rows(online, R.id.pl_friends_online, 24);
		// The thread count must be the same after all the paging calls as before them.
		assertEquals(threads, volleyThreads());
		// With the server stopped, the refresh fails and the screen must show the network-check
		// toast.
		server.stop();
		pull.onRefresh(null);
		waitFor("failure told", () -> "请先检测网络在重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens the filter panel (筛选), picks the sex and the age band and runs the search (完成). */
	private static void search(Activity a, int sex, int age) {
		click(a, R.id.base_right);
		click(a, R.id.rl_friends_online_sex);
		((ListView) a.findViewById(R.id.lv_choice_values)).performItemClick(null, sex, sex);
		click(a, R.id.rl_friends_online_age);
		((ListView) a.findViewById(R.id.lv_choice_values)).performItemClick(null, age, age);
		click(a, R.id.base_right);
	}

	/**
	 * Collects every row's nickname in adapter order so a whole result can be compared in one
	 * assertion.
	 */
	private static List<String> names(ListView lv) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			l.add(text(lv, i, R.id.tv_friends_nickname));
		return l;
	}
}
