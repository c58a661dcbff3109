/*
 * Robolectric tests of the contacts tab: device contacts listed by section letter with a marker
 * per row, searching a user by number and sending a friend request, opening chat or the gift grid
 * from a contact card, and jumping to a section from the side bar. Each test seeds state through
 * the base-class helpers, such as contact(), register() and login(), then reaches each following
 * screen with next(). Row assertions run on views taken straight from the list adapter.
 * homeWithFriend gives two tests a logged-in user who already has an IM friend.
 */
package com.galredor.vchuang.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.galredor.vchuang.AppTestCase;
import com.galredor.vchuang.MainActivity;
import com.galredor.vchuang.R;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.view.SideBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class ContactsJobsTest extends AppTestCase {

	/** Logs in as 13800000001 with 13800000002 as an IM friend (the IM service accepts at once). */
	private MainActivity homeWithFriend() throws Exception {
		register("13800000002");
		MainActivity home = login("13800000001");
		// The IM id is the phone number with a u prefix, the same form the chat intent extra is
		// checked against later.
		EMContactManager.getInstance().addContact("u13800000002", "");
		// onResume is called again on the running home screen after the contact exists;
		// imInfoByPhone is a static map keyed by the bare number, so the wait checks 13800000002
		// without the prefix.
		new Instrumentation().callActivityOnResume(home);
		waitFor("friend's IM data", () -> MainActivity.imInfoByPhone.containsKey("13800000002"));
		return home;
	}

	/**
	 * Passes null as the convert view so the adapter cannot reuse a view; this works even though
	 * the ListView is never laid out.
	 */
	private static View row(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	/**
	 * Returns the resource id the marker's drawable was created from, read through its shadow, or
	 * null when the row shows no marker, so friend and add markers can be told apart.
	 */
	private static Integer marker(View row) {
		ImageView marker = (ImageView) row.findViewById(R.id.ishx_or_isfriends);
		return marker.getDrawable() == null ? null : shadowOf(marker.getDrawable()).getCreatedFromResId();
	}

	/**
	 * The dialog must contain textv_title, or this throws a NullPointerException.
	 */
	private static String title(Dialog d) {
		return ((TextView) d.findViewById(R.id.textv_title)).getText().toString();
	}

	@Test
	public void contactsTabListsDeviceContactsWithMarkersAndOpensTheCard() throws Exception {
		// Numbers are seeded with dashes and spaces and are expected back stripped, e.g.
		// 138-0000-0002 listed as 13800000002.
		contact("张三", "138-0000-0002");
		contact("Bob", "555 1234");
		contact("李四", "13800000003");
		// 13800000003 gets an account but is never added as a friend, so 李四 shows the add marker,
		// 张三 the friend marker and Bob, with no account, none.
		register("13800000003");
		MainActivity home = homeWithFriend();
		click(home, R.id.main_tab_contacts);
		MyFriendActivity friends = next(home, MyFriendActivity.class);
		ListView lv = (ListView) friends.findViewById(R.id.lv_my_friend);
		assertEquals(3, lv.getAdapter().getCount());
		// Each section here holds a single row, so every row shows its header: B, L, Z.
		String[][] expected = { { "B", "Bob", "5551234" }, { "L", "李四", "13800000003" }, { "Z", "张三", "13800000002" } };
		Integer[] markers = { null, R.drawable.contact_add_selector, R.drawable.contact_friend_selector };
		for (int i = 0; i < 3; i++) {
			View row = row(lv, i);
			assertEquals(expected[i][0] + " " + expected[i][1] + " " + expected[i][2],
					text(row, R.id.catalog) + " " + text(row, R.id.contact_name) + " " + text(row, R.id.contact_phone));
			assertEquals(markers[i], marker(row));
		}
		View appUser = row(lv, 1);
		// Row 2 is built after row 1 and before the click, so the click below acts on a row view
		// that is no longer the most recently bound one.
		row(lv, 2);
		appUser.findViewById(R.id.ishx_or_isfriends).performClick();
		assertEquals("添加好友详情", ShadowToast.getTextOfLatestToast());
		// The item click passes a null view, so the card is chosen from position 1 alone, which is
		// 李四 with 13800000003.
		lv.performItemClick(null, 1, 1);
		CardDetailsActivity card = next(friends, CardDetailsActivity.class);
		assertEquals("13800000003", card.getIntent().getStringExtra("phone_number"));
		assertEquals("李四", card.getIntent().getStringExtra("phone_name"));
		// The add button on the card shows because 13800000003 is a user but not yet a friend.
		assertEquals(View.VISIBLE, card.findViewById(R.id.img_gone_details_add).getVisibility());
	}

	@Test
	public void searchAUserByNumberAndSendAFriendRequest() throws Exception {
		// Only 13800000002 is registered, so searching 13900000000 ends in the not-found toast.
		register("13800000002");
		MainActivity home = login("13800000001");
		click(home, R.id.main_tab_contacts);
		MyFriendActivity friends = next(home, MyFriendActivity.class);
		search(friends, "13900000000");
		assertEquals("没有找到该用户", waitForToast("not found"));

		search(friends, "13800000002");
		waitFor("results", () -> "查找结果".equals(title(ShadowDialog.getLatestDialog())));
		// The results list is reached as the first child of relayout_addview in the results
		// dialog, not by its own id.
		ListView results = (ListView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.relayout_addview)).getChildAt(0);
		View row = row(results, 0);
		// The number is masked to its first seven digits plus four asterisks: 13800000002 becomes
		// 1380000****.
		assertEquals("用户0002 1380000****", text(row, R.id.search_name) + " " + text(row, R.id.search_number));
		row.findViewById(R.id.addfriend).performClick();
		Dialog request = ShadowDialog.getLatestDialog();
		assertEquals("添加请求", title(request));
		request.findViewById(R.id.authMobile_confir).performClick();
		assertEquals("请求添加好友发送成功", ShadowToast.getTextOfLatestToast());
		// The request is accepted by the IM service at once, so u13800000002 enters the contact
		// list without the other user acting.
		waitFor("friend added", () -> MyApplication.getInstance().getContactList().containsKey("u13800000002"));
		// Rebinding position 0 after the friend is added shows the friend suffix and hides the add
		// button.
		row = row(results, 0);
		assertEquals("用户0002(此用户已是你的好友)", text(row, R.id.search_name));
		assertEquals(View.GONE, row.findViewById(R.id.addfriend).getVisibility());
		MyApplication.getInstance().getContactList().remove("u13800000002");
		// Rebinding into the same row after removing the friend checks that the adapter sets the
		// add button back to visible instead of keeping GONE from the previous bind.
		assertEquals(View.VISIBLE, results.getAdapter().getView(0, row, results).findViewById(R.id.addfriend).getVisibility());
	}

	private static void search(Activity friends, String number) {
		// Toasts are reset first so a later toast check sees only this search's outcome.
		ShadowToast.reset();
		click(friends, R.id.img_base_right);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("查找好友", title(d));
		((TextView) d.findViewById(R.id.edit_content)).setText(number);
		d.findViewById(R.id.authMobile_confir).performClick();
	}

	@Test
	public void contactCardOpensChatAndTheGiftGrid() throws Exception {
		contact("张三", "13800000002");
		MainActivity home = homeWithFriend();
		// Waits for the cached gift list so the grid opened from the card later can show the three
		// gifts asserted at the end.
		waitFor("gift list cached", () -> !SharePreferce.getInstance(home).getString("giftstring").isEmpty());
		click(home, R.id.main_tab_contacts);
		MyFriendActivity friends = next(home, MyFriendActivity.class);
		ListView lv = (ListView) friends.findViewById(R.id.lv_my_friend);

		// With 张三 the only device contact, position 0 is the friend, so the card shows the friend
		// layout.
		lv.performItemClick(null, 0, 0);
		CardDetailsActivity card = next(friends, CardDetailsActivity.class);
		assertEquals(View.VISIBLE, card.findViewById(R.id.ll_isfriend_layout).getVisibility());
		click(card, R.id.img_card_details_message);
		ChatActivity chat = next(card, ChatActivity.class);
		assertEquals("u13800000002", chat.getIntent().getStringExtra("userId"));
		assertEquals("与 13800000002 聊天", text(chat.getWindow().getDecorView(), R.id.chat_peer));
		assertEquals(View.GONE, chat.findViewById(R.id.chat_gift_grid).getVisibility());

		// The card is reopened for the gift button; it leads to the same chat screen, this time
		// with the grid shown.
		lv.performItemClick(null, 0, 0);
		card = next(friends, CardDetailsActivity.class);
		click(card, R.id.img_card_details_gift);
		chat = next(card, ChatActivity.class);
		GridView grid = (GridView) chat.findViewById(R.id.chat_gift_grid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("玫瑰", text(grid.getAdapter().getView(0, null, grid), R.id.text_gift));
	}

	@Test
	public void contactsSortAToZByPinyinThenHashAndSideBarJumpsToASection() {
		int n = 0;
		for (String name : new String[] { "张三", "bob", "123", "白云", "李四", "阿明" })
			contact(name, "1380000" + n++);
		MyFriendActivity friends = Robolectric.buildActivity(MyFriendActivity.class).setup().get();
		ListView lv = (ListView) friends.findViewById(R.id.lv_my_friend);
		// 阿明 is filed under A and 白云 under B, both by pinyin initial; bob shares B with 白云, so its
		// header is hidden (null), and 123 goes last under #.
		String[] names = { "阿明", "白云", "bob", "李四", "张三", "123" };
		String[] headers = { "A", "B", null, "L", "Z", "#" };
		for (int i = 0; i < names.length; i++) {
			View row = row(lv, i);
			assertEquals(names[i], text(row, R.id.contact_name));
			if (headers[i] == null)
				assertEquals(View.GONE, row.findViewById(R.id.catalog).getVisibility());
			else
				assertEquals(headers[i], text(row, R.id.catalog));
		}

		SideBar bar = (SideBar) friends.findViewById(R.id.sidrbar);
		TextView overlay = (TextView) friends.findViewById(R.id.dialog);
		// Touch positions are computed from the bar's height, so the bar must be laid out first.
		waitFor("side bar laid out", () -> bar.getHeight() > 0);
		touch(bar, MotionEvent.ACTION_DOWN, 25);   // Z
		// Z is the section starting at position 4, 张三.
		waitFor("jump to Z", () -> lv.getSelectedItemPosition() == 4);
		assertEquals("Z", overlay.getText().toString());
		touch(bar, MotionEvent.ACTION_MOVE, 16);   // Q: no section, no jump
		waitFor("Q shown", () -> "Q".equals(overlay.getText().toString()));
		// No name starts with Q, so the overlay shows Q while the selection stays at 4.
		assertEquals(4, lv.getSelectedItemPosition());
		touch(bar, MotionEvent.ACTION_MOVE, 26);   // #
		waitFor("jump to #", () -> lv.getSelectedItemPosition() == 5);
		touch(bar, MotionEvent.ACTION_MOVE, 11);   // L
		waitFor("jump to L", () -> lv.getSelectedItemPosition() == 3);
		touch(bar, MotionEvent.ACTION_UP, 11);
		// Lifting the finger hides the overlay again.
		assertEquals(View.INVISIBLE, overlay.getVisibility());
	}

	/** Touches the side bar at the middle of letter slot i (A = 0 … # = 26). */
	private static void touch(SideBar bar, int action, int slot) {
		long t = SystemClock.uptimeMillis();
		// The y coordinate is the middle of a slot when the height is split into 27 equal slots:
		// slot 25 on a 540-pixel bar gives 540 × 25.5 / 27 = 510.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, bar.getWidth() / 2f, bar.getHeight() * (slot + 0.5f) / 27, 0));
	}
}
