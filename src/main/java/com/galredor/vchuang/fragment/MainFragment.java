/*
 * Builds the app's main menu screen: a satellite menu that opens feature screens, an
 * auto-advancing banner pager with indicator dots, entry tiles, a scrolling bulletin and an
 * account popup. Most of it depends on the LoginStep1Code0 held by MyApplication; when that is
 * missing, RefreshUserInfo posts a signed request and, on success, stores the result, caches the
 * ringtone URL and then runs showbanner and DownMusic. onResume refreshes again and starts a
 * 3.5-second mHandler loop that onStop cancels. MyLocationListener keeps locationStr current for
 * the nearby-shop link, and each request builds parameters whose sign entry is computed over the
 * entries added before it.
 */
package com.galredor.vchuang.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galredor.vchuang.R;
import com.galredor.vchuang.activity.Brand;
import com.galredor.vchuang.activity.CardPayActivity;
import com.galredor.vchuang.activity.FindMoreActivity;
import com.galredor.vchuang.activity.FriendDynamic;
import com.galredor.vchuang.activity.FriendsOnLineActivity;
import com.galredor.vchuang.activity.GiftListActivity;
import com.galredor.vchuang.activity.LotteryActivity;
import com.galredor.vchuang.activity.MoreSettingsActivity;
import com.galredor.vchuang.activity.OpenVipActivity;
import com.galredor.vchuang.activity.PersonInfoEdite;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.base.BDialog;
import com.galredor.vchuang.base.BaseFragment;
import com.galredor.vchuang.bean.LoginStep1Code0;
import com.galredor.vchuang.bean.LotteryBean;
import com.galredor.vchuang.http.DownloadFileAsync;
import com.galredor.vchuang.http.HttpTool;
import com.galredor.vchuang.http.JsonObjectPostRequest;
import com.galredor.vchuang.jazzyviewpager.JazzyViewPager;
import com.galredor.vchuang.jazzyviewpager.OutlineContainer;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.GsonTools;
import com.galredor.vchuang.utils.ImageLoaderManager;
import com.galredor.vchuang.utils.MD5Util;
import com.galredor.vchuang.utils.SDCardUtils;
import com.galredor.vchuang.utils.T;
import com.galredor.vchuang.view.FixedScroller;
import com.galredor.vchuang.view.MyText;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主菜单 Fragment
 *
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainFragment extends BaseFragment implements View.OnClickListener {
	private Button pop_btsure, pop_goldduihuan;
	private TextView tvMore;
	private RelativeLayout rlOnlinePay, rlHotLine, rlQueryBanlance, btMore, btShop, rlLottery;
	private RelativeLayout rlMainMore;
	private JazzyViewPager pager;
	/**
	 * Written with the selected banner page by MyListener.onPageSelected; holds 300 until a page
	 * is first selected.
	 */
	private int num = 300;
	private LinearLayout linearLayout;
	/**
	 * Reflective handle to ViewPager's private mScroller field, set in showbanner so page changes
	 * run through a FixedScroller.
	 */
	private Field mScroller;
	/**
	 * Banner image views built by insert_adviewpager; its size sets the dot count, the
	 * auto-advance wraparound and destroyItem's guard.
	 */
	private List<View> list;
	private RelativeLayout relativeLayout;
	private TextView pop_username, pop_balance, pop_gold, pop_expdate, pop_tequan;
	/**
	 * Last parsed refresh response; it is handed to the application only when its errcode is "0".
	 */
	private LoginStep1Code0 step1Code0;
	private BDialog bDialog;
	/**
	 * One indicator dot per banner entry, indexed by page position.
	 */
	private ImageView[] imageViews;
	/**
	 * Created lazily by initPopupWindow; the popup's touch listener sets it back to null so the
	 * next balance tap builds a new one with current data.
	 */
	private PopupWindow popupWindow;
	private SharePreferce shareTool;
	private MyText text_maquree;
	private MyApplication application;
	private SatelliteMenu menu;
	private TextView tvAsk;
	boolean isshow;
	/**
	 * Satellite entries whose ids 1 to 5 are the values showitem's switch dispatches on.
	 */
	List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
	List<SatelliteMenuItem> items1 = new ArrayList<SatelliteMenuItem>();
	/**
	 * Created and started in onCreateView, started again on the nearby-shop item, stopped in
	 * onDestroy.
	 */
	private LocationClient locationClient = null;
	private BDLocationListener bdListener = new MyLocationListener();
	/**
	 * "longitude,latitude" of the latest fix; stays empty until the first fix, so an early
	 * nearby-shop tap sends and signs an empty location.
	 */
	private String locationStr = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A non-null result from BaseFragment.onCreateView returns the existing rootView and skips
		// all setup below, so menu items, the location listener and view lookups run only on the
		// inflating path.
		if (super.onCreateView(inflater, container, savedInstanceState) != null) {
			return rootView;
		}
		rootView = inflater.inflate(R.layout.fragment_main2, null);
		application = MyApplication.getInstance();
		shareTool = SharePreferce.getInstance(activity);
		menu = (SatelliteMenu) rootView.findViewById(R.id.menu);
		// Changing one of these ids needs the matching case in showitem's listener.
		items.add(new SatelliteMenuItem(5, R.drawable.find_trends));
		items.add(new SatelliteMenuItem(4, R.drawable.find_friends1));
		items.add(new SatelliteMenuItem(3, R.drawable.find_settings));
		items.add(new SatelliteMenuItem(2, R.drawable.find_friends));
		items.add(new SatelliteMenuItem(1, R.drawable.find_shop));
		menu.addItems(items);
		// Listener and options are set before start() at the end of this method, so the first fix
		// already uses setLocationOption's settings.
		locationClient = new LocationClient(activity);
		locationClient.registerLocationListener(bdListener);
		setLocationOption();
		showitem();
		// Must run before showbanner, which uses pager, tvAsk, text_maquree and tvMore found here.
		initview();

		// Banner and ringtone need user data; without it they run from RefreshUserInfo's success
		// callback instead of here.
		if (application.getLoginStep1Code0() == null) {
			RefreshUserInfo();
		} else {
			showbanner();
			DownMusic();
		}
		locationClient.start();
		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fetches the gift list each time the hosting activity is created.
		LoadGifts();
	}

	// 查询金币兑换礼物列表
	private void LoadGifts() {
		// On success the full response text is stored under the cache key giftstring; a failure is
		// only logged and the key is not written.
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		JsonObjectPostRequest loadGiftRequest = new JsonObjectPostRequest(
				"http://203.0.113.10:1015/api/loadgift", new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						Log.e("success", response.toString());
						SharePreferce
								.getInstance(activity)
								.setCache(
										"giftstring",
										response.toString());
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.e("error", "请求失败");
					}
				}, LoadGiftParams());
		requestQueue.add(loadGiftRequest);
	}

	private Map LoadGiftParams() {
		// Builds the gift request parameters: fixed appid, cached username, password and timeline
		// in whole seconds (12345678 ms gives "12345"). The sign is computed over the map before
		// sign itself is added, so it covers the four earlier entries; any exception makes the
		// method return null.
		Map<String, String> map = null;
		try {
			map = new HashMap<String, String>();
			map.put("appid", "31");
			map.put("username",
					SharePreferce.getInstance(activity).getString("username"));
			map.put("password","1");
			map.put("timeline", new Date().getTime() / 1000 + "");
			String md5 = MD5Util.MD5(HttpTool.caculateSign(map)).toLowerCase();
			map.put("sign", md5);
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	private void setLocationOption() {
		// A scan span of 5000 ms asks the location client for repeated fixes at that interval,
		// each delivered to MyLocationListener; bd09ll sets the coordinate type that ends up in
		// locationStr.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000);
		option.disableCache(true);// 禁止启用缓存定位
		option.setPoiNumber(10); // 最多返回POI个数
		option.setPoiDistance(1000); // poi查询距离
		option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息
		locationClient.setLocOption(option);
	}

	private void RefreshUserInfo() {
		// Runs from onCreateView when no user data is held and on every onResume. On errcode "0"
		// the data is published to the application and the ringtone URL is cached under mp3s
		// before DownMusic, which reads that key; showbanner then rebuilds the banner from the new
		// data. Other errcodes show a short message, and network errors are only logged.
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		JsonObjectPostRequest refreshRequest = new JsonObjectPostRequest(
				"http://203.0.113.10:1015/api/refreshUserInfo",
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						Log.e("success", response.toString());
						step1Code0 = GsonTools.fromJson(response.toString(),
								LoginStep1Code0.class);
						if (step1Code0.errcode.equals("0")) {
							application.setLoginStep1Code0(step1Code0);
							shareTool.setCache("mp3s",step1Code0.data.app.callback_tones);
							showbanner();
							DownMusic();
						} else {
							T.showShort(activity, "数据请求失败");
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.e("error", "请求失败");
					}
				}, GetRefreshInfo());
		requestQueue.add(refreshRequest);
	}

	/**
	 * 下载铃声
	 */
	protected void DownMusic() {
		// Uses the text after the last "/" of the cached URL as the file name in /JY_Music on
		// external storage; ".../tones/ring1.mp3" maps to JY_Music/ring1.mp3, and a URL without
		// "/" is used whole. The download starts only when that file is absent, so a file already
		// present under the same name is not fetched again.
		String mp3 = shareTool.getString("mp3s");
		SDCardUtils.checkAndCreateDirectory("/JY_Music");
		File f = new File(
				Environment.getExternalStorageDirectory()
						+ "/JY_Music/"
						+ mp3.substring(mp3.lastIndexOf("/") + 1, mp3.length()));
		if (!f.exists()) 
			new DownloadFileAsync(activity, mp3).execute(mp3);
	}

	protected void showbanner() {
		// Rebuilds the banner views, dots, adapter and page listener on each call, and requires
		// LoginStep1Code0 to be non-null for the text fields below.
		insert_adviewpager();
		initCirclePoint();
		pager.setAdapter(new MainAdapter());
		pager.setOnPageChangeListener(new MyListener());
		try {
			// Looked up on ViewPager.class because the field is declared there, not on
			// JazzyViewPager; if reflection fails the error is printed and the pager keeps its
			// default scroller.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
			FixedScroller scroller = new FixedScroller(pager.getContext(),
					sInterpolator);
			/* 设置mScroller属性值为scroller */
			mScroller.set(pager, scroller);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		tvAsk.setText(MyApplication.getInstance().getLoginStep1Code0().data.app.hotcall_tip);
		text_maquree.setText(MyApplication.getInstance().getLoginStep1Code0().data.app.bulletin);
		// The marquee gets the window manager before startScroll is called.
		text_maquree.init(this.activity.getWindowManager());
		text_maquree.startScroll();
		tvMore.setText(application.getLoginStep1Code0().data.app.client_find_tip);
	}

	private Map GetRefreshInfo() {
		// Same signed layout as LoadGiftParams plus the cached validate_mode under mode, so the
		// sign covers five entries; it has no try/catch, so an exception reaches RefreshUserInfo.
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("appid", "31");
		ps.put("username",shareTool.getString("username"));
		ps.put("password", "1");
		ps.put("timeline", new Date().getTime() / 1000 + "");
		ps.put("mode", shareTool.getString("validate_mode"));
		String md5 = MD5Util.MD5(HttpTool.caculateSign(ps)).toLowerCase();
		ps.put("sign", md5);
		return ps;
	}

	private void showitem() {
		// Dispatches satellite taps by the ids given in onCreateView; unknown ids do nothing.
		menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {

			public void eventOccured(int id) {
				Log.i("sat", "Clicked on " + id);
				switch (id) {
				case 3:
					Intent intent = new Intent(activity,
							PersonInfoEdite.class);
					startActivity(intent); // 个人信息页面
				return;
				case 5:
					Intent dynamicIntent = new Intent(activity,
							FriendDynamic.class);
					startActivity(dynamicIntent);
					return;
				case 1:
					// start() does not wait for a fix, so the URL below uses whatever locationStr
					// the last fix left.
					locationClient.start();
					Intent shopIntent = new Intent();
					// The signature input joins username, IMEI, location, a key constant and the
					// package id with commas in that order; the key constant itself is not placed
					// in the URL, only the resulting sign.
					String md5 = MD5Util.MD5(shareTool.getString("username")+ "," + MyApplication.instance.getPhoneImei()+ "," + locationStr + ","+"YOUR_SIGN_KEY" + "," + "31").toLowerCase();
					shopIntent.putExtra("url_title", "附近商家");
					shopIntent.putExtra("url_key",
						"http://203.0.113.10:1015/sync/shop?username="+ shareTool.getString("username") + "&k="+ MyApplication.instance.getPhoneImei() + "&location="
							+ locationStr + "&package_id="+ "31" + "&sign=" + md5);
					shopIntent.setClass(activity, Brand.class);
					startActivity(shopIntent);
				 return;
				case 4:
					Intent onlineFriendsIntent = new Intent(activity,
						FriendsOnLineActivity.class);
					startActivity(onlineFriendsIntent);
				return;
				case 2:
					Intent giftListIntent = new Intent(activity,GiftListActivity.class);
					startActivity(giftListIntent);
				return;
				default:
				return;
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the client started in onCreateView and possibly restarted by the shop item.
		locationClient.stop();
	}

	@Override
	public void onStop() {
		// Cancels pending auto-advance messages so the loop stops while the fragment is not
		// visible; onResume schedules it again.
		mHandler.removeMessages(1);
		super.onStop();
	}

	private void initview() {
		// pager and linearLayout are looked up before removeAllViews, then added back in that
		// order, so the dot strip is drawn above the pager.
		relativeLayout = (RelativeLayout) rootView
				.findViewById(R.id.relative_layout);
		relativeLayout.setOnClickListener(this);
		pager = (JazzyViewPager) rootView.findViewById(R.id.jazzy_pager);
		linearLayout = (LinearLayout) rootView.findViewById(R.id.viewGroup);
		relativeLayout.removeAllViews();
		pager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
		// Banner height keeps a 320:198 ratio to the cached phone width; width 720 gives
		// 720*198/320 = 445 after integer division.
		pager.setLayoutParams(new ViewGroup.LayoutParams(shareTool.getInt("phone_width"),
				shareTool.getInt("phone_width") * 198 / 320));
		relativeLayout.addView(pager);
		relativeLayout.addView(linearLayout);

		tvMore = (TextView) rootView.findViewById(R.id.tv_main_more);
		text_maquree = (MyText) rootView.findViewById(R.id.text_maquree);
		btMore = (RelativeLayout) rootView
				.findViewById(R.id.bt_main_more_settings);
		btShop = (RelativeLayout) rootView
				.findViewById(R.id.rl_main_online_shop);
		rlOnlinePay = (RelativeLayout) rootView.findViewById(R.id.rl_online_pay);
		rlHotLine = (RelativeLayout) rootView.findViewById(R.id.rl_main_hot_line);
		rlQueryBanlance = (RelativeLayout) rootView
				.findViewById(R.id.rl_main_query_balance);
		rlMainMore = (RelativeLayout) rootView.findViewById(R.id.rl_main_more);
		rlLottery = (RelativeLayout) rootView.findViewById(R.id.rl_main_lottery_online);
		tvAsk=(TextView) rootView.findViewById(R.id.tv_main_ask);
		btMore.setOnClickListener(this);
		btShop.setOnClickListener(this);
		rlOnlinePay.setOnClickListener(this);
		rlHotLine.setOnClickListener(this);
		rlQueryBanlance.setOnClickListener(this);
		rlMainMore.setOnClickListener(this);
		rlLottery.setOnClickListener(this);
	}

	public void onResume() {
		super.onResume();
		// Refreshes user data on every resume, which also rebuilds the banner on success.
		RefreshUserInfo();
		// First auto-advance after 3500 ms; the handler reschedules itself from then on.
		mHandler.sendEmptyMessageDelayed(1, 3500L);
	}

	private void initCirclePoint() {
		// One dot per entry in list with 10 px margins on each side; the first dot starts focused
		// to match page 0.
		linearLayout.removeAllViews();
		imageViews = new ImageView[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ImageView imageView = new ImageView(activity);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews[i] = imageView;

			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.point_foucus);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.point);
			}
			linearLayout.addView(imageViews[i]);
		}
	}

	private void insert_adviewpager() {
		// list is always replaced with a new list, empty when there are no banners; an exception
		// for one entry skips only that entry, while the outer catch covers missing banner data.
		// The adapter creates its own image views, so these are used for their count.
		list = new ArrayList<View>();
		try {
			if(MyApplication.getInstance().getLoginStep1Code0().data.banner.size()>0){
				for (int i = 0; i < MyApplication.getInstance().getLoginStep1Code0().data.banner.size(); i++) {
					try {
						ImageView img1 = new ImageView(activity);
						ImageLoaderManager imgMgr=new ImageLoaderManager(activity);
						imgMgr.setViewImage(img1, MyApplication.getInstance().getLoginStep1Code0().data.banner.get(i).ico);
						list.add(img1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 每3.5秒自动切换到下一张广告图
	private Handler mHandler = new Handler() {
		// For message 1, moves to the next page and wraps at the end: with 3 pages, position 2
		// goes to 0 and position 0 goes to 1. The message is sent again after 3500 ms even when
		// list is empty, so the loop only ends through removeMessages(1).
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int nextPos = 0;
			switch (msg.what) {
			case 1:
				try {
					if (!(list == null || list.size() <= 0)) {
						int count = list.size();
						int pos = pager.getCurrentItem();
						nextPos = pos + 1 == count ? 0 : pos + 1;
						pager.setCurrentItem(nextPos, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				sendEmptyMessageDelayed(1, 3500L);
			}
		}
	};

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// The four actions that read user data show a message and stop when it is missing; the hot
		// line falls back to a fixed number instead.
		if (application.getLoginStep1Code0() == null && (v == rlOnlinePay || v == rlQueryBanlance || v == rlLottery || v == btShop)) {
			T.showShort(activity, "数据请求失败");
			return;
		}
		switch (v.getId()) {
		// 在线充值
		case R.id.rl_online_pay:
			Intent onlinePayIntent = new Intent();
			onlinePayIntent.setClass(activity, Brand.class);
			onlinePayIntent.putExtra("url_title", "在线充值");
			onlinePayIntent.putExtra("url_key", application.getLoginStep1Code0().data.app.client_pay_url);
			startActivity(onlinePayIntent);
			break;
		// 余额查询
		case R.id.rl_main_query_balance:
			// The first tap creates the popup; later taps dismiss the existing one and show that
			// same instance again, so its text is only refreshed after the touch listener has
			// cleared it.
			showPopupWindow();
			popupWindow.showAtLocation((View) rootView.findViewById(R.id.pop_layout),Gravity.CENTER, 0, 0);
			break;
		// 在线彩票
		case R.id.rl_main_lottery_online:
			// vip1 "1" requests lottery data; any other value shows the VIP dialog.
			if (MyApplication.getInstance().getLoginStep1Code0().data.vip1.equals("1")) {
				requestLottery();
			} else {
				ShowDialog();
			}
			break;

		// 在线商城
		case R.id.rl_main_online_shop:
			Intent shopIntent = new Intent();
			shopIntent.putExtra("url_title", "在线商城");
			shopIntent.putExtra("url_key",application.getLoginStep1Code0().data.app.client_shop_url);
			shopIntent.setClass(activity, Brand.class);
			startActivity(shopIntent);
			break;
		// 热线客服
		case R.id.rl_main_hot_line:
			String mobile;
			if (MyApplication.getInstance().getLoginStep1Code0() != null) {
				mobile = MyApplication.getInstance().getLoginStep1Code0().data.app.hotcall;
			} else {
				mobile = "10086";
			}
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ mobile));
			startActivity(intent);
			break;
		// 猜你喜欢
		case R.id.rl_main_more:
			// Stops the auto-advance before leaving; onResume restarts it on return.
			mHandler.removeMessages(1);
			Intent mainMoreIntent = new Intent();
			mainMoreIntent.setClass(activity, FindMoreActivity.class);
			startActivity(mainMoreIntent);
			break;
		// 更多设置
		case R.id.bt_main_more_settings:
			Intent moreIntent = new Intent();
			moreIntent.setClass(activity, MoreSettingsActivity.class);
			startActivity(moreIntent);
			break;
		// 跳转到充值
		case R.id.pop_btsure:
			Intent cardIntent = new Intent();
			cardIntent.setClass(activity, CardPayActivity.class);
			startActivity(cardIntent);
			break;
		// 跳转到金币兑换
		case R.id.pop_goldduihuan:
			// Builds the exchange page URL from username, IMEI and app id path segments; unlike
			// the shop link it carries no sign.
			String replaceStr = "http://203.0.113.10:1015/userwap/shop/index/u/"
					+ shareTool.getString("username")+ "/p/1/mac/"+ application.getPhoneImei()+ "/aid/"+ "31";
			Intent goldReplace = new Intent();
			goldReplace.setClass(activity, Brand.class);
			goldReplace.putExtra("url_title", "金币兑换");
			goldReplace.putExtra("url_key", replaceStr);
			startActivity(goldReplace);
			break;
		}

	}

	private void ShowDialog() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.dialog_textview_layout, null);
		TextView tvDialog = (TextView) view.findViewById(R.id.tv_dialog);
		tvDialog.setText("当前需要VIP特权才能使用,是否前往开通?");
		// The click listener handles only the ids authMobile_confir and authMobile_cancel: confirm
		// opens OpenVipActivity and then dismisses, cancel only dismisses.
		bDialog = new BDialog(activity, "温馨提示", view, 2, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.authMobile_confir:
					startActivity(new Intent(activity, OpenVipActivity.class));
					bDialog.dismiss();
					break;
				case R.id.authMobile_cancel:
					bDialog.dismiss();
					break;
				}
			}
		});
		bDialog.show();
	}

	private void showPopupWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		} else {
			initPopupWindow();
		}
	}

	protected void initPopupWindow() {
		// Popup width is 88 percent of the display width with integer division first (1080 / 100 *
		// 88 = 880) and height is one third of the display height. All text comes from the current
		// LoginStep1Code0 and the cached username.
		View popupWindow_view = activity.getLayoutInflater().inflate(
				R.layout.information, null, false);
		popupWindow = new PopupWindow(popupWindow_view, activity
				.getWindowManager().getDefaultDisplay().getWidth() / 100 * 88,
				activity.getWindowManager().getDefaultDisplay().getHeight() / 3,
				true);
		pop_username = (TextView) popupWindow_view
				.findViewById(R.id.pop_username);
		pop_balance = (TextView) popupWindow_view.findViewById(R.id.pop_balance);
		pop_gold = (TextView) popupWindow_view.findViewById(R.id.pop_gold);
		pop_expdate = (TextView) popupWindow_view.findViewById(R.id.pop_expdate);
		pop_tequan = (TextView) popupWindow_view.findViewById(R.id.pop_tequan);
		pop_btsure = (Button) popupWindow_view.findViewById(R.id.pop_btsure);
		pop_goldduihuan = (Button) popupWindow_view.findViewById(R.id.pop_goldduihuan);
		pop_goldduihuan.setOnClickListener(this);
		pop_btsure.setOnClickListener(this);
		pop_username.setText("账号:" + shareTool.getString("username"));
		pop_balance.setText("余额:"+ application.getLoginStep1Code0().data.balance + "元");
		pop_gold.setText("金币:" + application.getLoginStep1Code0().data.point + "个");
		if (application.getLoginStep1Code0().data.vip1.equals("1")) {
			pop_tequan.setText("拥有特权:" + "VIP");
		} else {
			pop_tequan.setText("拥有特权:" + "普通");
		}
		pop_expdate.setText("过期时间:" + application.getLoginStep1Code0().data.expdate);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Any touch on the popup content dismisses it and clears popupWindow, so the next balance
		// tap builds a new popup; returning false leaves the event to other handlers such as the
		// two buttons.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.update();
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
	}

	/**
	 * Serves banner pages straight from the application's banner data rather than from list,
	 * creating a new ImageView per instantiated position whose click opens Brand with that
	 * banner's url.
	 */
	public class MainAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(activity);
			ImageLoaderManager imgMgr=new ImageLoaderManager(activity);
			imgMgr.setViewImage(imageView, MyApplication.getInstance().getLoginStep1Code0().data.banner.get(position).ico);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("Banner_Szie",MyApplication.getInstance().getLoginStep1Code0().data.banner.size()+"");
					Intent intent = new Intent(activity,Brand.class);
					intent.putExtra("url_key", MyApplication.getInstance().getLoginStep1Code0().data.banner.get(position).url);
					startActivity(intent);
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Registers the created view against its position in the pager.
			pager.setObjectForPosition(imageView, position);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// Removes the page view only while list has entries.
			if (list.size() <= 0)
				return;
			container.removeView((View) obj);
		}

		@Override
		public int getCount() {
			// The banner count, or 0 when the list is empty.
			return MyApplication.getInstance().getLoginStep1Code0().data.banner.size()>0?MyApplication.getInstance().getLoginStep1Code0().data.banner.size():0;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// When a page view is an OutlineContainer, the adapter's object is its first child, so
			// the match compares that child; otherwise it compares the view itself.
			boolean result;
			if (view instanceof OutlineContainer) {
				result = ((OutlineContainer) view).getChildAt(0) == object;
			} else {
				result = view == object;
			}
			return result;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved or restored.
			return null;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}
	};

	/**
	 * 监听器
	 */
	public class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			num = position;
			// The position is reduced modulo list size (4 banners, position 5 gives dot 1); that
			// dot is focused and every other dot is reset.
			int pos = position % list.size();
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[pos].setBackgroundResource(R.drawable.point_foucus);
				if (pos != i) {
					imageViews[i].setBackgroundResource(R.drawable.point);
				}
			}
		}
	}

	/**
	 * Moves img from (x, y) toward the point at radius along a heading measured clockwise from
	 * straight up, minus offset on both axes: degrees 90 and radius 100 end at (x+100-offset,
	 * y-offset), degrees 0 at (x-offset, y-100-offset). The 200 ms move keeps its end position
	 * through fillAfter.
	 */
	public void initImg(TranslateAnimation anim, ImageView img, float radius,
			float x, float y, float offset, float degrees) {
		TranslateAnimation moveAnim = new TranslateAnimation(x,
				(float) (x + radius * Math.sin(degrees * Math.PI / 180)- offset), y,
				(float) (y - radius * Math.cos(degrees * Math.PI / 180)- offset));
		img.setAnimation(moveAnim);
		moveAnim.setDuration(200L);
		moveAnim.setFillAfter(true);
		img.startAnimation(moveAnim);
	}

	private LotteryBean lbean;

	public void requestLottery() {
		// On errcode 0 the response is parsed as LotteryBean and LotteryActivity starts with the
		// first entry's lastpoin, lottery_id and confirm; any other errcode shows errmsg. JSON
		// read errors are printed and nothing opens.
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		JsonObjectPostRequest lotteryRequest = new JsonObjectPostRequest(
				"http://203.0.113.10:1015/api/loadlottery",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("LOADLOTTERY", response.toString());
						try {
							int errcode = new JSONObject(response.toString())
									.getInt("errcode");
							String error = new JSONObject(response.toString())
									.getString("errmsg");
							if (errcode == 0) {
								Intent lotteryIntent = new Intent();
								lbean = GsonTools.fromJson(response.toString(),LotteryBean.class);
								lotteryIntent.setClass(activity,LotteryActivity.class);
								lotteryIntent.putExtra("lottery_sum",lbean.data.get(0).lastpoin);
								lotteryIntent.putExtra("lottery_id",lbean.data.get(0).lottery_id);
								lotteryIntent.putExtra("lottery_tip",lbean.data.get(0).confirm);
								startActivity(lotteryIntent);
							} else {
								T.showShort(activity, error);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("error", "请求失败");
					}
				}, flotteryMapList());
		requestQueue.add(lotteryRequest);
	}

	public Map flotteryMapList() {
		// Signed with appid, username and timeline only, without the password or mode used by the
		// other requests; the timeline is computed once before signing.
		String time = new Date().getTime() / 1000 + "";
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("appid", "31");
		ps.put("username", shareTool.getString("username"));
		ps.put("timeline", time);
		String md5 = MD5Util.MD5(HttpTool.caculateSign(ps)).toLowerCase();
		ps.put("sign", md5);
		return ps;
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location returns early, so locationStr keeps its previous value.
			if (location == null)
				return;
			// sb collects time, type code, coordinates and radius, plus speed and satellite count
			// for GPS fixes or the address for network fixes.
			StringBuffer sb = new StringBuffer(256);
			sb.append("当前时间 : ");
			sb.append(location.getTime());
			sb.append("\n错误码 : ");
			sb.append(location.getLocType());
			sb.append("\n纬度 : ");
			sb.append(location.getLatitude());
			sb.append("\n经度 : ");
			sb.append(location.getLongitude());
			sb.append("\n半径 : ");
			sb.append(location.getRadius());
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				// 当前为GPS定位结果，可获得以下信息
				sb.append("\n速度 : ");
				sb.append(location.getSpeed());
				sb.append("\n卫星数 : ");
				sb.append(location.getSatelliteNumber());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				// 当前为网络定位结果，可获得以下信息
				sb.append("\n地址 : ");
				sb.append(location.getAddrStr());
			}
			// Longitude comes first, then latitude, for example "116.40,39.90"; this is the only
			// value the shop link reads from the fix.
			locationStr = location.getLongitude() + "," + location.getLatitude();
		}
		@Override
		public void onReceivePoi(BDLocation arg0) {

		}
	}
}
