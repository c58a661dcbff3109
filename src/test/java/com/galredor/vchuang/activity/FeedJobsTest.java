/*
 * End-to-end Robolectric tests of the friends' feed against the test server. Statuses are often
 * posted straight to the server with say() and read back with feed() and details(), while the app
 * side is driven through FriendDynamic, FriendDetails, WriteCauserie and the screens they open.
 * Helpers lay lists out at a fixed 480 by 30000 size so each row exists as a child, simulate pull
 * gestures on the PullToRefreshLayout, and hand results between screens through answer(). The
 * later tests check the server's paging, visibility codes and decoding rules directly.
 */
package com.galredor.vchuang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galredor.vchuang.AppTestCase;
import com.galredor.vchuang.MainActivity;
import com.galredor.vchuang.R;
import com.galredor.vchuang.bean.LoadQzoneListBean;
import com.galredor.vchuang.bean.POIEntity;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.Des3;
import com.galredor.vchuang.utils.POIJson;
import com.galredor.vchuang.view.PullToRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/** The friends' feed, posting a status, its details, report, images and share; then their rules. */
public class FeedJobsTest extends AppTestCase {
	/**
	 * ME is the account that logs in and views the feed, PAL posts most statuses, and OTHER is a
	 * third account.
	 */
	static final String ME = "13900000001", PAL = "13900000002", OTHER = "13900000003";
	/** A 1×1 PNG. */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

	/** A status of a registered user, posted straight to the server; returns its tag. */
	String say(String phone, String msg, String power) throws Exception {
		// The message is URL-encoded through enc; appid and password are fixed for every request
		// in these tests.
		JSONObject r = new JSONObject(post("/api/qzoneissued", "appid=31&password=1&username=" + phone
				+ "&content=" + enc(msg) + "&powercode=" + power + "&imgnum=0"));
		// Fails with the whole response as the message unless errcode is 0.
		assertEquals(r.toString(), 0, r.getInt("errcode"));
		// The tag is what a later qzoneimgsave call uses to attach images to this status.
		return r.getJSONObject("data").getString("tag");
	}

	/** The server's feed page for this user; paging is appended to the form. */
	JSONArray feed(String phone, String paging) throws Exception {
		// paging is either empty or a string starting with &, appended as is, e.g.
		// &pagesize=5&minid=0&maxid=0&direction=0.
		return new JSONObject(post("/api/LoadQzoneList", "appid=31&password=1&username=" + phone + paging))
				.getJSONArray("data");
	}

	JSONObject details(String phone, String id) throws Exception {
		// Returns the whole response rather than data, since the visibility test reads errcode.
		return new JSONObject(post("/api/LoadQzoneData", "appid=31&password=1&username=" + phone + "&zone_id=" + id));
	}

	/** Logs in and opens the friends' feed from the home fan menu (item 5). */
	FriendDynamic openFeed(String phone) throws Exception {
		MainActivity home = login(phone);
		View root = home.getWindow().getDecorView();
		// The fan menu items are found by view tag; the main button is clicked first, then item 5.
		root.findViewWithTag("satellite_main").performClick();
		root.findViewWithTag("satellite_item_5").performClick();
		return next(home, FriendDynamic.class);
	}

	static void rows(FriendDynamic f, int n) {
		waitFor(n + " rows", () -> f.listView.getAdapter().getCount() == n);
	}

	/** Lays the list out tall enough for every row and returns the view of row i. */
	static View row(AbsListView l, int i) {
		// An exact 30000-pixel height leaves room for every row these tests create, so getChildAt
		// finds any position; subtracting the first visible position turns a position into a child
		// index.
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 30000);
		return l.getChildAt(i - l.getFirstVisiblePosition());
	}

	static void clickRow(AbsListView l, int i) {
		// Passes the laid-out row view and its item id, as a real tap would.
		l.performItemClick(row(l, i), i, l.getItemIdAtPosition(i));
	}

	/** Drags the feed down (dy > 0: refresh) or up (dy < 0: load more) past the trigger and lets go. */
	static void pull(FriendDynamic f, int dy) {
		row(f.listView, 0);
		PullToRefreshLayout l = (PullToRefreshLayout) f.findViewById(R.id.refresh_view);
		// Touches start at y = 1000, and density turns dy from density-independent pixels into
		// pixels.
		float y = 1000, d = f.getResources().getDisplayMetrics().density;
		// The first move covers only the touch slop plus one pixel in the drag's direction; the
		// second adds dy × density, e.g. 300 × 1.5 = 450 pixels more at density 1.5.
		float slop = Math.signum(dy) * (ViewConfiguration.get(f).getScaledTouchSlop() + 1);
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, y + slop, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, y + slop + dy * d, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, y + slop + dy * d, 0));
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void until(String what, Check c) {
		// Adapts a Check that may throw to waitFor, turning any exception into an AssertionError
		// so the test fails with its cause.
		waitFor(what, () -> {
			try {
				return c.ok();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/** Hands the result the second screen set back to the first, as the framework does when it finishes. */
	static void answer(Activity from, Activity to) {
		// Only valid after the second screen has called finish(); its result code and intent are
		// read from its shadow and delivered to from's onActivityResult for the request that
		// started it.
		assertTrue(to.isFinishing());
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	static void toast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@After
	public void defaultPosition() {
		// Clears the coordinates set by postStatusWithPhotoPlaceAndWhoSeesIt so they do not carry
		// over into later tests.
		System.clearProperty("stub.location.lat");
		System.clearProperty("stub.location.lng");
	}

	/** Opens a status's details from the first row of the feed. */
	FriendDetails openDetails(FriendDynamic f) {
		rows(f, 1);
		clickRow(f.listView, 0);
		FriendDetails d = next(f, FriendDetails.class);
		// The details count as shown once the friend name view has text.
		waitFor("details shown", () -> !text(d.getWindow().getDecorView(), R.id.details_text_friendname).isEmpty());
		return d;
	}

	@Test
	public void feedFromFanMenuShowsStatusesAndLikes() throws Exception {
		register(PAL);
		FriendDynamic f = openFeed(ME);
		// Waits until MaxId is stored as 0, which is what the empty feed leaves in the
		// preferences.
		until("empty feed", () -> SharePreferce.getInstance(f).getString("MaxId").equals("0"));
		say(PAL, "早上好", "0");
		// Pulling down refreshes and brings in the status posted after the screen opened.
		pull(f, 300);
		rows(f, 1);
		// After the refresh the list is back at translation 0.
		assertEquals(0f, f.listView.getTranslationY(), 0f);
		// A handler message with errcode 1 and null data must leave the one row in place.
		f.handler.sendMessage(Message.obtain(f.handler, 0, "{\"errcode\":1,\"data\":null}"));
		rows(f, 1);
		View r = row(f.listView, 0);
		assertEquals("早上好", text(r, R.id.firend_msg));
		assertEquals("用户0002", text(r, R.id.text_friendname));
		// The count in the row changes at once; the server check after it confirms the like was
		// stored.
		r.findViewById(R.id.image_praise).performClick();
		assertEquals("1", text(row(f.listView, 0), R.id.praise_num));
		until("like stored", () -> feed(ME, "").getJSONObject(0).getString("praise_num").equals("1"));
	}

	@Test
	public void postStatusWithPhotoPlaceAndWhoSeesIt() throws Exception {
		// The server stores the longitude under lag, as the assertion on the posted status shows.
		System.setProperty("stub.location.lat", "31.2331");
		System.setProperty("stub.location.lng", "121.4768");
		register(OTHER);
		register(PAL);
		say(PAL, "朋友的说说", "0");
		FriendDynamic f = openFeed(ME);
		rows(f, 1);
		// Posted after the feed loaded, so it shows up only once the list is refreshed after
		// publishing.
		say(PAL, "新的", "0");
		click(f, R.id.base_right);
		WriteCauserie w = next(f, WriteCauserie.class);
		// Publishing with no text and no image gives the empty-content toast.
		click(w, R.id.base_right);
		toast("发表内容（图片）不能为空，请输入");
		// The first grid cell is the add-image cell; tapping it starts SelectPicActivity for a
		// result, with isgone set to 1.
		row((AbsListView) w.findViewById(R.id.add_gridview), 0).findViewById(R.id.item_grida_image).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(w).getNextStartedActivityForResult();
		assertEquals(SelectPicActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals("1", pick.intent.getStringExtra("isgone"));
		// A real PNG file is written to the cache directory so the returned photo path points at
		// an image file.
		File png = new File(context().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(png);
		out.write(Base64.getDecoder().decode(PNG));
		out.close();
		shadowOf(w).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("photo_path", png.getPath()));
		Robolectric.buildActivity(ChoicePOIActivity.class).create().destroy();
		click(w, R.id.ll_location);
		ChoicePOIActivity c = next(w, ChoicePOIActivity.class);
		ListView places = (ListView) c.findViewById(R.id.list_poi);
		waitFor("places", () -> places.getAdapter() != null && places.getAdapter().getCount() > 1);
		// Pressing the right button must leave the rows as they were; row 1 is the first place,
		// since one row comes before the places.
		click(c, R.id.base_right);
		assertEquals("南京东路书店", text(row(places, 1), R.id.tv_poi_name));
		clickRow(places, 1);
		// ChoicePOIActivity finishes once a place is picked, and its result is handed to the write
		// screen by hand.
		answer(w, c);
		waitFor("place shown", () -> text(w.getWindow().getDecorView(), R.id.tv_causerie_location).equals("南京东路书店"));
		click(w, R.id.auth_setting);
		AuthChoiceActivty a = next(w, AuthChoiceActivty.class);
		// Row 1 of the choices is the friends-only setting shown on the write screen.
		clickRow((ListView) a.findViewById(R.id.lv_auth_choice), 1);
		answer(w, a);
		assertEquals("仅好友查看", text(w.getWindow().getDecorView(), R.id.text_auth));
		type(w, R.id.causerie_content, "新说说");
		click(w, R.id.base_right);
		// Publishing finishes the write screen and its result reaches the feed.
		answer(f, w);
		toast("图片上传成功");
		JSONObject s = feed(ME, "").getJSONObject(0);
		assertEquals("新说说", s.getString("msg"));
		assertEquals("南京东路书店", s.getString("location"));
		assertEquals("121.4768", s.getString("lag"));
		assertEquals(1, s.getJSONArray("files").length());
		// OTHER sees two statuses, PAL's two public ones, and not ME's friends-only post.
		assertEquals(2, feed(OTHER, "").length());
		String id = s.getString("id");
		waitFor("post listed", () -> ((LoadQzoneListBean.data) f.listView.getAdapter().getItem(0)).id.equals(id));
		// Three rows: the new status, then 新的 and 朋友的说说.
		assertEquals(3, f.listView.getAdapter().getCount());
		View top = row(f.listView, 0);
		assertEquals("新说说", text(top, R.id.firend_msg));
		assertEquals("南京东路书店", text(top, R.id.friend_location));
		assertEquals(1, ((AbsListView) top.findViewById(R.id.gridview)).getCount());
		assertEquals(s.getJSONArray("files").getJSONObject(0).getString("thumbnails_phone"),
				((LoadQzoneListBean.data) f.listView.getAdapter().getItem(0)).files.get(0).thumbnails_phone);
		assertEquals("新的", text(row(f.listView, 1), R.id.firend_msg));
		assertEquals("朋友的说说", text(row(f.listView, 2), R.id.firend_msg));
		WriteCauserie v = Robolectric.buildActivity(WriteCauserie.class).setup().get();
		AbsListView g = (AbsListView) v.findViewById(R.id.add_gridview);
		// Request code 1114 with a photo path adds one photo per call; nine photos plus the add
		// cell make ten items.
		for (int i = 0; i < 9; i++)
			v.onActivityResult(1114, Activity.RESULT_OK, new Intent().putExtra("photo_path", png.getPath()));
		waitFor("9 photos", () -> g.getCount() == 10);
		// The add cell at position 9 is kept so it can be rebound after the delete.
		View add = row(g, 9);
		row(g, 0).findViewById(R.id.delet_img_select).performClick();
		waitFor("8 photos", () -> g.getCount() == 9);
		// Position 8 is the add cell after one photo is removed; rebinding it into the old add
		// view shows the add image.
		assertEquals(View.VISIBLE, g.getAdapter().getView(8, add, g).findViewById(R.id.item_grida_image).getVisibility());
	}

	@Test
	public void detailsCommentReplyAndLike() throws Exception {
		register(PAL);
		say(PAL, "周末去爬山", "0");
		FriendDynamic f = openFeed(ME);
		FriendDetails d = openDetails(f);
		View top = d.getWindow().getDecorView();
		assertEquals("周末去爬山", text(top, R.id.details_firend_msg));
		String id = d.getIntent().getStringExtra("zone_id");
		click(d, R.id.details_read);
		// Committing with the input still empty gives the prompt toast.
		click(d, R.id.button_commit);
		toast("请说点什么吧");
		type(d, R.id.eeee, "好啊");
		click(d, R.id.button_commit);
		// details_read shows the comment count, 1 after the first comment.
		waitFor("comment shown", () -> text(top, R.id.details_read).equals("1"));
		// Row 0 comes before the comments, so row 1 is the first comment; clicking it makes the
		// next comment a reply to its author, 用户0001.
		clickRow(d.details_listview, 1);
		type(d, R.id.eeee, "几点？");
		click(d, R.id.button_commit);
		waitFor("reply shown", () -> text(top, R.id.details_read).equals("2"));
		assertEquals("回复@用户0001:几点？", text(row(d.details_listview, 2), R.id.comment_msg));
		// Writing the comment item to an ObjectOutputStream fails the test unless the item is
		// serializable.
		new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(d.details_listview.getAdapter().getItem(2));
		click(d, R.id.details_button_praise);
		assertEquals("1", text(top, R.id.details_button_praise));
		until("like stored", () -> details(ME, id).getJSONObject("data").getString("praise_num").equals("1"));
		JSONArray c = details(PAL, id).getJSONObject("data").getJSONArray("comment");
		assertEquals("好啊", c.getJSONObject(0).getString("msg"));
		// A top-level comment has an empty target nickname; the reply carries 用户0001.
		assertEquals("", c.getJSONObject(0).getString("comment_target_nickname"));
		assertEquals("用户0001", c.getJSONObject(1).getString("comment_target_nickname"));
		// With the server stopped, details still open from the list and the back button finishes
		// them.
		server.stop();
		clickRow(f.listView, 0);
		FriendDetails e = next(f, FriendDetails.class);
		click(e, R.id.image_back);
		assertTrue(e.isFinishing());
	}

	@Test
	public void reportStatusFromDetails() throws Exception {
		register(PAL);
		say(PAL, "广告", "0");
		FriendDetails d = openDetails(openFeed(ME));
		click(d, R.id.base_right);
		ReportCauserActivity r = next(d, ReportCauserActivity.class);
		click(r, R.id.bt_saorao);
		toast("举报成功，我们会尽快处理");
		assertTrue(r.isFinishing());
		// The server holds one report with the status id, type 0 and the chosen reason.
		List<Map<String, String>> l = server.state().records("report");
		assertEquals(1, l.size());
		assertEquals(d.getIntent().getStringExtra("zone_id"), l.get(0).get("zoneid"));
		assertEquals("0", l.get(0).get("type"));
		assertEquals("骚扰信息", l.get(0).get("cause"));
	}

	@Test
	public void browseImagesOfAFeedRow() throws Exception {
		register(PAL);
		String tag = say(PAL, "两张照片", "0");
		// Both images go in one form field as a comma-joined list, attached to the status by its
		// tag.
		post("/api/qzoneimgsave", "appid=31&password=1&username=" + PAL + "&tag=" + tag + "&uploadimg=" + enc(PNG + "," + PNG));
		FriendDynamic f = openFeed(ME);
		rows(f, 1);
		AbsListView grid = (AbsListView) row(f.listView, 0).findViewById(R.id.gridview);
		assertEquals(2, grid.getCount());
		// Tapping the second image opens the browser at index 1, which the indicator shows as 2/2.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ImageBrowserActivity b = next(f, ImageBrowserActivity.class);
		ViewPager pager = (ViewPager) b.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		waitFor("indicator", () -> ((TextView) b.findViewById(R.id.indicator)).getText().toString().equals("2/2"));
		String url = feed(ME, "").getJSONObject(0).getJSONArray("files").getJSONObject(1).getString("img_phone");
		// The page fragment gets the full-size img_phone URL of that image as its url argument.
		assertEquals(url, ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getArguments().getString("url"));
	}

	@Test
	public void shareStatusOpensTheShareChooser() throws Exception {
		register(PAL);
		say(PAL, "分享我的心情", "0");
		FriendDynamic f = openFeed(ME);
		rows(f, 1);
		row(f.listView, 0).findViewById(R.id.image_share).performClick();
		Intent[] got = new Intent[1];
		// got is a one-slot array because the lambda cannot assign a local variable.
		waitFor("chooser", () -> (got[0] = shadowOf(f).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, got[0].getAction());
		Intent send = got[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("分享我的心情"));
		// The shared status's id is stored in preferences under share_zone_id.
		assertEquals(feed(ME, "").getJSONObject(0).getString("id"), SharePreferce.getInstance(f).getString("share_zone_id"));
	}

	@Test
	public void feedPagingOnServerAndRefreshAndLoadMoreInTheApp() throws Exception {
		register(PAL);
		for (int i = 1; i <= 12; i++)
			say(PAL, "s" + i, "0");
		// direction=0 with minid and maxid 0 returns the newest page, s12 down to s8.
		JSONArray page = feed(PAL, "&pagesize=5&minid=0&maxid=0&direction=0");
		assertEquals(5, page.length());
		assertEquals("s12", page.getJSONObject(0).getString("msg"));
		String last = page.getJSONObject(4).getString("id");
		// direction=1 with minid set to the last id returns the next older page, starting at s7.
		JSONArray older = feed(PAL, "&pagesize=5&maxid=0&direction=1&minid=" + last);
		assertEquals("s7", older.getJSONObject(0).getString("msg"));
		// Nothing is newer than the newest id, so direction 0 with that maxid returns an empty
		// page.
		assertEquals(0, feed(PAL, "&pagesize=5&minid=0&direction=0&maxid=" + page.getJSONObject(0).getString("id")).length());

		FriendDynamic f = openFeed(ME);
		// The app first shows ten rows, s12 down to s3.
		rows(f, 10);
		assertEquals("s3", text(row(f.listView, 9), R.id.firend_msg));
		// Pulling up loads the last two, s2 and s1.
		pull(f, -300);
		rows(f, 12);
		assertEquals("s1", text(row(f.listView, 11), R.id.firend_msg));
		say(PAL, "s13", "0");
		// Pulling down fetches s13 and puts it above s12.
		pull(f, 300);
		rows(f, 13);
		assertEquals("s13", text(row(f.listView, 0), R.id.firend_msg));
		assertEquals("s12", text(row(f.listView, 1), R.id.firend_msg));
		// With the server down, a refresh ends in the network toast and the list settles back at
		// 0.
		server.stop();
		pull(f, 300);
		toast("请先检测网络在重试");
		assertEquals(0f, f.listView.getTranslationY(), 0f);
	}

	@Test
	public void likeToggleSecondLikeRemovesIt() throws Exception {
		register(PAL);
		say(PAL, "点两次", "0");
		FriendDynamic f = openFeed(ME);
		rows(f, 1);
		// volleyThreads() is read before the likes and must return the same value after them.
		long threads = volleyThreads();
		row(f.listView, 0).findViewById(R.id.image_praise).performClick();
		until("liked", () -> feed(ME, "").getJSONObject(0).getString("praise_status").equals("1"));
		// A second tap removes the like, and the count goes back to 0.
		row(f.listView, 0).findViewById(R.id.image_praise).performClick();
		assertEquals("0", text(row(f.listView, 0), R.id.praise_num));
		until("unliked", () -> feed(ME, "").getJSONObject(0).getString("praise_status").equals("0"));
		assertEquals("0", feed(PAL, "").getJSONObject(0).getString("praise_num"));
		assertEquals(threads, volleyThreads());
	}

	@Test
	public void powercodeAllFriendsOrOnlyTheAuthor() throws Exception {
		register(ME);
		register(PAL);
		register(OTHER);
		say(ME, "所有人", "0");
		say(ME, "好友", "1");
		say(ME, "自己", "2");
		// Links PAL to ME through friend_name, after which PAL also sees the friends-only status.
		post("/api/gethuanxinid", "appid=31&password=1&username=" + PAL + "&friend_name=" + ME);
		// ME, the author, sees all three, codes 0, 1 and 2.
		assertEquals(3, feed(ME, "").length());
		JSONArray pal = feed(PAL, "");
		// PAL sees codes 0 and 1, newest first; OTHER sees only code 0.
		assertEquals(2, pal.length());
		assertEquals("好友", pal.getJSONObject(0).getString("msg"));
		JSONArray other = feed(OTHER, "");
		assertEquals(1, other.length());
		assertEquals("所有人", other.getJSONObject(0).getString("msg"));
		String hidden = feed(ME, "").getJSONObject(0).getString("id");
		// ME's newest status is the author-only one, and asking for its details as PAL gives
		// errcode 1.
		assertEquals(1, details(PAL, hidden).getInt("errcode"));
	}

	@Test
	public void des3PlaceAndCoordinatesAreDecodedByTheServer() throws Exception {
		register(ME);
		String place = "上海市黄浦区人民大道二百号人民广场东侧地下商场入口旁边的便利店";
		// location, lag and lng are Des3-encoded and then URL-encoded; the feed returns them
		// decoded.
		post("/api/qzoneissued", "appid=31&password=1&username=" + ME + "&content=x&powercode=0&imgnum=0&location="
				+ enc(Des3.encode(place)) + "&lag=" + enc(Des3.encode("121.4737")) + "&lng=" + enc(Des3.encode("31.2304")));
		JSONObject s = feed(ME, "").getJSONObject(0);
		assertEquals(place, s.getString("location"));
		assertEquals("121.4737", s.getString("lag"));
		assertEquals("31.2304", s.getString("lng"));
		// A place sent without Des3 is rejected with the error message asserted below.
		JSONObject r = new JSONObject(post("/api/qzoneissued", "appid=31&password=1&username=" + ME
				+ "&content=x&powercode=0&imgnum=0&location=" + enc(place)));
		assertEquals("位置信息无法解析", r.getString("errmsg"));
	}

	@Test
	public void poiJsonReadsTheNearbyPlacesNearestFirst() {
		ChoicePOIActivity c = Robolectric.buildActivity(ChoicePOIActivity.class).setup().get();
		ListView places = (ListView) c.findViewById(R.id.list_poi);
		// More than two rows means at least two places after the leading row.
		waitFor("places", () -> places.getAdapter() != null && places.getAdapter().getCount() > 2);
		POIJson json = new POIJson();
		json.getData(SharePreferce.getInstance(c).getString("poi_str"));
		// The list has one row more than the parsed places because a row comes first, so place i
		// is shown in row i + 1.
		assertEquals(places.getAdapter().getCount() - 1, json.list.size());
		assertEquals("人民广场便利店", json.list.get(0).getName());
		for (int i = 0; i < json.list.size(); i++) {
			POIEntity p = json.list.get(i);
			assertEquals(p.getName(), text(row(places, i + 1), R.id.tv_poi_name));
			// Each distance is no smaller than the one before it, so the nearest place comes
			// first.
			assertTrue(i == 0 || json.list.get(i - 1).getDistance() <= p.getDistance());
		}
	}
}
