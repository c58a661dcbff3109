/*
 * Covers calling: the call-back request and its ring-back tone, the area-code rule for dialled
 * numbers, the call-log tab, the overlay from the phone-state receiver, the contact card in its
 * three forms and the exclusive dial-mode choice. Before each test a DeviceRows provider takes the
 * call-log authority; contacts get one lazily through contact(). This lets the app query and clear
 * calls held in memory while the test reads the rows. Call-back requests land on the server and
 * are read back with server.state().records("callback"). Login downloads the ring-back tone to a
 * file under external storage. The receiver's TelephonyManager is moved between ringing and idle
 * through its shadow.
 */
package com.galredor.vchuang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.domain.User;
import com.galredor.vchuang.AppTestCase;
import com.galredor.vchuang.MainActivity;
import com.galredor.vchuang.R;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.broadcastreceiver.CallPhoneReceiver;
import com.galredor.vchuang.fragment.CallLogFragment;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.view.MyFloatView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Call-back, area code, call log, phone-state overlay, contact card, dialling mode, tone. */
public class CallJobsTest extends AppTestCase {

	/**
	 * The rows the app's call-log queries and deletes act on.
	 */
	private DeviceRows callLog;

	@Before
	public void deviceProviders() {
		// Registered before each test, so the provider is there before any login or call-log
		// insert.
		callLog = Robolectric.setupContentProvider(DeviceRows.class, CallLog.AUTHORITY);
	}

	/**
	 * Fails the test if no dialog has been shown.
	 */
	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		return d;
	}

	private static void dialogClick(int id) {
		dialog().findViewById(id).performClick();
	}

	private static CardDetailsActivity card(MyFriendActivity friends, int row) {
		((ListView) friends.findViewById(R.id.lv_my_friend)).performItemClick(null, row, row);
		return next(friends, CardDetailsActivity.class);
	}

	private static File tone() {
		// The file the app is expected to save the ring-back tone to.
		return new File(Environment.getExternalStorageDirectory(), "JY_Music/ringback.wav");
	}

	/** Logs in with a balance and opens the call-back screen as the contact card does. */
	private CallBackActivity callBack(String number) throws Exception {
		login("13800000020");
		// The balance is set after login, so the call-back built next can be accepted.
		server.state().setBalance("13800000020", "5");
		Intent i = new Intent(context(), CallBackActivity.class).putExtra("callnumber", number);
		return Robolectric.buildActivity(CallBackActivity.class, i).setup().get();
	}

	@Test
	public void callBackFromContactCardIsRequestedWithRingBackTone() throws Exception {
		contact("Dan", "13900000013");
		MainActivity home = login("13800000001");
		waitFor("tone downloaded", () -> tone().exists());
		// ShadowMediaPlayer needs media info for a data source before it can prepare it: a 5000 ms
		// duration and no preparation delay. It can be given only once the tone file exists.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone().getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		click(home, R.id.main_tab_contacts);
		CardDetailsActivity card = card(next(home, MyFriendActivity.class), 0);
		click(card, R.id.img_gone_details_phone);
		CallBackActivity refused = next(card, CallBackActivity.class);
		// The first call is made with a zero balance, so the server refuses it and the refusal is
		// shown on the call screen.
		waitFor("refusal shown", () -> text(refused, R.id.tv_call_end).equals("余额不足，请先充值"));
		click(refused, R.id.bt_call_end);
		// Only now is the balance raised, so the second attempt is accepted.
		server.state().setBalance("13800000001", "5");
		click(card, R.id.img_gone_details_phone);
		CallBackActivity call = next(card, CallBackActivity.class);
		assertEquals("13900000013", text(call, R.id.tv_call_phonenumber));
		assertEquals("Dan", text(call, R.id.callname));
		// The tone plays through the activity's static player while the request is pending.
		assertTrue(CallBackActivity.mediaPlayer.isPlaying());
		waitFor("answer shown", () -> text(call, R.id.tv_call_end).equals("回拨请求已提交，请注意接听来电"));
		List<Map<String, String>> calls = server.state().records("callback");
		// One record only: the refused attempt left none on the server.
		assertEquals(1, calls.size());
		assertEquals("13800000001", calls.get(0).get("username"));
		assertEquals("13900000013", calls.get(0).get("callnum"));
		// ismysoftware becomes "1" once a call-back is accepted; the ringing test sees it move on
		// to "2".
		assertEquals("1", SharePreferce.getInstance(call).getString("ismysoftware"));
		click(call, R.id.bt_call_end);
		assertTrue(call.isFinishing());
		// Ending the call finishes the screen and releases the static player.
		assertNull(CallBackActivity.mediaPlayer);
	}

	@Test
	public void cardCallWithoutNumberShowsTip() throws Exception {
		login("13800000002");
		// An empty phone_number must be stopped on the card with a tip dialog and no call-back
		// screen.
		Intent i = new Intent(context(), CardDetailsActivity.class).putExtra("phone_number", "").putExtra("phone_name", "x");
		CardDetailsActivity card = Robolectric.buildActivity(CardDetailsActivity.class, i).setup().get();
		click(card, R.id.img_gone_details_phone);
		assertEquals("拨打号码不能为空", ((TextView) dialog().findViewById(R.id.dialog_tv)).getText().toString());
		assertNull(shadowOf(card).getNextStartedActivity());
	}

	@Test
	public void areaCodeIsSetInSettings() throws Exception {
		MainActivity home = login("13800000003");
		click(home, R.id.bt_main_more_settings);
		MoreSettingsActivity settings = next(home, MoreSettingsActivity.class);
		click(settings, R.id.more_set_code);
		dialogClick(R.id.authMobile_confir);
		// Confirming the dialog with nothing typed toasts and saves nothing.
		assertEquals("你未设置区号！", waitForToast("empty code"));
		click(settings, R.id.more_set_code);
		((EditText) dialog().findViewById(R.id.dialog_et)).setText("010");
		dialogClick(R.id.authMobile_confir);
		assertEquals("成功设置区号为：010!", waitForToast("code saved"));
		assertEquals("010", SharePreferce.getInstance(settings).getString("area_code"));
		click(settings, R.id.more_set_code);
		// Opening the dialog again fills in the saved code.
		assertEquals("010", ((EditText) dialog().findViewById(R.id.dialog_et)).getText().toString());
	}

	@Test
	public void callLogTabListsDeviceCallsAndClearsThemOnConfirm() throws Exception {
		Calendar c = Calendar.getInstance();
		// Base time for the rows; the offsets below are added to it in milliseconds.
		c.set(2024, Calendar.MARCH, 5, 15, 4, 7);
		// Each row holds number, cached name, call type (CallLog.Calls' 1 incoming, 2 outgoing, 3
		// missed) and offset.
		String[][] calls = { { "13900000031", "Ann", "1", "0" }, { "13900000032", null, "2", "60000" }, { "110", null, "3", "120000" } };
		for (String[] call : calls) {
			ContentValues v = new ContentValues();
			v.put(CallLog.Calls.NUMBER, call[0]);
			v.put(CallLog.Calls.CACHED_NAME, call[1]);
			v.put(CallLog.Calls.TYPE, Integer.parseInt(call[2]));
			v.put(CallLog.Calls.DATE, c.getTimeInMillis() + Long.parseLong(call[3]));
			context().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
		}
		MainActivity home = login("13800000004");
		click(home, R.id.main_tab_calllog);
		shadowOf(Looper.getMainLooper()).idle();
		View root = null;
		for (Fragment f : home.getFragmentManager().getFragments())
			if (f instanceof CallLogFragment)
				root = f.getView();
		ListView list = (ListView) root.findViewById(R.id.screen_tab_history_listView);
		// Only two of the three rows are listed.
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("未知", ((TextView) first.findViewById(R.id.nickname)).getText().toString());
		assertEquals("13900000032", ((TextView) first.findViewById(R.id.phone)).getText().toString());
		// DeviceRows sorts newest first whenever a sort order is given, so the 60000 ms row comes
		// before the 0 ms one, and its time is the base plus one minute. Having no cached name, it
		// shows the default nickname.
		assertEquals("2024-03-05 15:05:07", ((TextView) first.findViewById(R.id.time)).getText().toString());
		assertEquals("Ann", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.nickname)).getText().toString());
		root.findViewById(R.id.text_back).performClick();
		assertEquals("是否确认清空所有通话记录", ((TextView) dialog().findViewById(R.id.tv_dialog)).getText().toString());
		dialogClick(R.id.authMobile_confir);
		// Confirming clears both the list and the provider's rows; DeviceRows.delete clears
		// everything whatever the selection.
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(callLog.rows.isEmpty());
	}

	@Test
	public void ringingClosesCallBackAndShowsOverlayUntilIdle() throws Exception {
		CallBackActivity call = callBack("13900000040");
		// Waits for ismysoftware to reach "1", meaning the server accepted the call-back, before
		// the phone broadcasts.
		waitFor("call-back accepted", () -> "1".equals(SharePreferce.getInstance(call).getString("ismysoftware")));
		// The outgoing-call broadcast gives the receiver the dialled number; the phone-state
		// broadcast makes it register its TelephonyManager listener.
		context().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "13900000040"));
		context().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		waitFor("listener registered", () -> CallPhoneReceiver.manager != null);
		assertEquals("13900000040", CallPhoneReceiver.DAIL_NUMBER);
		WindowManager wm = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
		CallBackActivity.mediaPlayer = new android.media.MediaPlayer() {   // a player in a state where stop() throws
			public void stop() {
				throw new IllegalStateException();
			}
		};
		// Ringing from another number is the incoming call-back; it must stop the tone even though
		// stop() throws, finish the call screen and add one overlay.
		shadowOf(CallPhoneReceiver.manager).setCallState(TelephonyManager.CALL_STATE_RINGING, "4000000000");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(CallBackActivity.mediaPlayer);
		assertTrue(call.isFinishing());
		assertEquals(1, overlays(wm));
		assertEquals("2", SharePreferce.getInstance(call).getString("ismysoftware"));
		shadowOf(CallPhoneReceiver.manager).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		// Going idle must remove the overlay again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, overlays(wm));
	}

	private static int overlays(WindowManager wm) {
		int n = 0;
		// Counts only the MyFloatView views held by the shadow window manager, ignoring other
		// windows.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (v instanceof MyFloatView)
				n++;
		return n;
	}

	@Test
	public void contactCardForFriendAppUserAndPlainNumber() throws Exception {
		// register returns the number, so each contact is saved under a registered number.
		contact("Bob", register("13900000011"));
		contact("Carol", register("13900000012"));
		contact("Dan", "13900000013");
		// Putting this "u" + number id into the contact list makes the first contact a friend
		// before login.
		MyApplication.getInstance().getContactList().put("u13900000011", new User("u13900000011"));
		MainActivity home = login("13800000005");
		// Waits until the app has matched contact numbers to IM accounts, which decides each
		// card's form.
		waitFor("numbers matched", () -> MainActivity.imInfoByPhone.containsKey("13900000011"));
		click(home, R.id.main_tab_contacts);
		MyFriendActivity friends = next(home, MyFriendActivity.class);

		CardDetailsActivity bob = card(friends, 0);
		// A friend's card shows the friend layout with the name from the app's user info, and its
		// gift button opens chat with gift mode set.
		assertEquals(View.VISIBLE, bob.findViewById(R.id.ll_isfriend_layout).getVisibility());
		assertEquals("用户0011", text(bob, R.id.tv_contacts_name));
		assertEquals("用户0011的说说", text(bob, R.id.tv_card_person_qzone));
		assertEquals(View.VISIBLE, bob.findViewById(R.id.base_right).getVisibility());
		click(bob, R.id.img_card_details_gift);
		Intent chat = shadowOf(bob).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("u13900000011", chat.getStringExtra("userId"));
		assertEquals("showgift", chat.getStringExtra("show_gift"));

		CardDetailsActivity carol = card(friends, 1);
		// A registered non-friend shows the contact's own name and can be sent a friend request,
		// which adds the id to the contact list.
		assertEquals(View.GONE, carol.findViewById(R.id.ll_isfriend_layout).getVisibility());
		assertEquals("Carol", text(carol, R.id.tv_contacts_name));
		click(carol, R.id.img_gone_details_add);
		((EditText) dialog().findViewById(R.id.edit_content)).setText("hi");
		dialogClick(R.id.authMobile_confir);
		assertEquals("请求添加好友发送成功", waitForToast("request sent"));
		assertTrue(MyApplication.getInstance().getContactList().containsKey("u13900000012"));

		CardDetailsActivity dan = card(friends, 2);
		assertEquals("13900000013", text(dan, R.id.tv_gone_phone_value));
		// A plain number with no account offers a call but no add button.
		assertEquals(View.GONE, dan.findViewById(R.id.img_gone_details_add).getVisibility());
		assertEquals(View.VISIBLE, dan.findViewById(R.id.img_gone_details_phone).getVisibility());
	}

	@Test
	public void dialModeChoiceIsExclusive() throws Exception {
		MainActivity home = login("13800000006");
		click(home, R.id.bt_main_more_settings);
		MoreSettingsActivity settings = next(home, MoreSettingsActivity.class);
		click(settings, R.id.rl_dialing_smart);
		SmartDialActivity dial = next(settings, SmartDialActivity.class);
		// Rows and check boxes are in matching order, so after clicking row r only box r may be
		// checked.
		int[] rows = { R.id.rl_smart_callback, R.id.rl_smart_direct, R.id.rl_smart_dial, R.id.rl_smart_choice };
		int[] boxes = { R.id.cb_smart_callback, R.id.cb_smart_direct, R.id.cb_smart_dial, R.id.cb_smart_choice };
		for (int r = 0; r < rows.length; r++) {
			click(dial, rows[r]);
			for (int b = 0; b < boxes.length; b++)
				assertEquals(r == b, ((CheckBox) dial.findViewById(boxes[b])).isChecked());
		}
	}

	@Test
	public void ringBackToneIsDownloadedAfterLogin() throws Exception {
		// The tone must not exist yet, so the check after login proves login downloaded it.
		assertFalse(tone().exists());
		login("13800000007");
		waitFor("tone downloaded", () -> tone().exists());
		byte[] head = new byte[4];
		FileInputStream in = new FileInputStream(tone());
		in.read(head);
		in.close();
		// A WAV file starts with the four ASCII bytes RIFF.
		assertEquals("RIFF", new String(head, "US-ASCII"));
	}

	@Test
	public void areaCodeRule_withoutSavedCodeShortNumberAsksForSettings() throws Exception {
		CallBackActivity call = callBack("87654321");
		// An eight-digit number with no saved area code asks the user to go and set one.
		assertEquals("你还未设置区号，是否进入设置界面设置区号？", ((TextView) dialog().findViewById(R.id.tv_dialog)).getText().toString());
		dialogClick(R.id.authMobile_confir);
		assertEquals(MoreSettingsActivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
		// A mobile number needs no area code, so this call-back goes straight to the server; it is
		// the only record, so the short number was never sent.
		Robolectric.buildActivity(CallBackActivity.class, new Intent().putExtra("callnumber", "13900000060")).setup();
		waitFor("other call-back", () -> !server.state().records("callback").isEmpty());
		assertEquals(1, server.state().records("callback").size());
		assertEquals("13900000060", server.state().records("callback").get(0).get("callnum"));
	}

	@Test
	public void areaCodeRule_savedCodePrefixesOnlySevenOrEightDigits() throws Exception {
		login("13800000021");
		server.state().setBalance("13800000021", "5");
		// Saves the area code straight into preferences instead of going through settings.
		SharePreferce.getInstance(context()).setCache("area_code", "0755");
		for (String n : new String[] { "7654321", "87654321", "13900000050", "123456789" })
			Robolectric.buildActivity(CallBackActivity.class, new Intent().putExtra("callnumber", n)).setup();
		// Waits for all four requests to reach the server.
		waitFor("four call-backs", () -> server.state().records("callback").size() == 4);
		List<String> sent = new ArrayList<String>();
		for (Map<String, String> r : server.state().records("callback"))
			sent.add(r.get("callnum"));
		// Sorted because the four requests may finish in any order.
		Collections.sort(sent);
		// Seven- and eight-digit numbers get the code in front, so 7654321 becomes 07557654321.
		// Nine- and eleven-digit numbers are sent as typed.
		assertEquals("[07557654321, 075587654321, 123456789, 13900000050]", sent.toString());
	}
}
