/*
 * Settings screen: it shows the user's nickname, account and avatar, then sends each tapped row to
 * another screen, a dialog, a share chooser or a toggle. Login data comes from the application
 * singleton. Two stores are read: the app's SharePreferce holds the username, area code and
 * version strings, and the default SharedPreferences holds the two switch flags. onCreate must set
 * up both stores before init(), which reads them at once. Each switch keeps its state in a field
 * and in the default preferences, and every tap flips the field and writes it back. Exit clears
 * the shared caches and the activity stack before the login screen opens.
 */
package com.galredor.vchuang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galredor.vchuang.MainActivity;
import com.galredor.vchuang.R;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.base.AppManager;
import com.galredor.vchuang.base.BaseActivity;
import com.galredor.vchuang.base.BaseDialog;
import com.galredor.vchuang.http.HttpTool;
import com.galredor.vchuang.http.JsonObjectPostRequest;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.MD5Util;
import com.galredor.vchuang.utils.T;
import com.galredor.vchuang.view.CircleImageView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明 设置界面
 */
public class MoreSettingsActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * Cached here for the exit path, which clears its list and contact list.
	 */
	private MyApplication application;
	private LinearLayout imgCallCastQuery;
	private LinearLayout imgCardPay;
	private LinearLayout imgManagerLogin;
	private LinearLayout imgOpenVip;
	private LinearLayout imgRatesDesc;
	private LinearLayout imgSetCode;
	private LinearLayout imgToFriend;
	private LinearLayout imgverify_calling;
	private ImageButton btDialing;
	private ImageButton btHidden;
	private Button btExit;
	/**
	 * Wrapper store for username, area code and the version strings; separate from mSharePre,
	 * which holds only the two switch flags.
	 */
	private SharePreferce shareTool;
	private RelativeLayout rlDialingSmart;
	private RelativeLayout rlIdeaFeedBack;
	private RelativeLayout rlSoftUpdate;
	private SharedPreferences mSharePre;
	/**
	 * In-memory copy of "dialing_switch"; this default matches the default passed to getBoolean in
	 * init, so a first run shows dialing on.
	 */
	private boolean dialingSwitch = true;
	/**
	 * In-memory copy of "hidden_switch"; defaults to off, matching init's getBoolean default.
	 */
	private boolean hiddenSwitch = false;
	private Resources resources;
	private TextView tvUserNumber;
	private TextView tvUserNickName;
	private RelativeLayout rlUserNum;
	private CircleImageView civAvatar;
	private Drawable dialingDrawable;
	private TextView tvCurVersion;
	private ImageView imgNewVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Layout must be inflated before init(), because every findViewById there returns null
		// without it.
		setContentView(R.layout.more_settings);
		application = MyApplication.getInstance();
		// Both stores must be assigned here, ahead of init(), which reads them straight away.
		mSharePre = PreferenceManager.getDefaultSharedPreferences(this);
		shareTool = SharePreferce.getInstance(getApplicationContext());
		resources = getResources();
		BackFinish();
		init();
		SetTitleText(getResources().getString(R.string.more_settings));
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * 初始化
	 */
	@SuppressLint("NewApi")
	public void init()
	{
		// Flags are read first so the switch backgrounds set at the end of init match the stored
		// state.
		dialingSwitch = mSharePre.getBoolean("dialing_switch", true);
		hiddenSwitch = mSharePre.getBoolean("hidden_switch", false);
		imgCallCastQuery = (LinearLayout) findViewById(R.id.more_callcast_query);
		imgCardPay = (LinearLayout) findViewById(R.id.more_card_pay);
		imgManagerLogin = (LinearLayout) findViewById(R.id.more_manager_login);
		imgOpenVip = (LinearLayout) findViewById(R.id.more_open_vip);
		imgRatesDesc = (LinearLayout) findViewById(R.id.more_rates_desc);
		imgSetCode = (LinearLayout) findViewById(R.id.more_set_code);
		imgToFriend = (LinearLayout) findViewById(R.id.more_to_friend);
		imgverify_calling = (LinearLayout) findViewById(R.id.more_verify_calling);
		btDialing = (ImageButton) findViewById(R.id.bt_dialing_switch);
		btHidden = (ImageButton) findViewById(R.id.bt_hidden_switch);
		btExit = (Button) findViewById(R.id.bt_exit_system);
		rlDialingSmart = (RelativeLayout) findViewById(R.id.rl_dialing_smart);
		rlIdeaFeedBack = (RelativeLayout) findViewById(R.id.rl_idea_back);
		rlSoftUpdate = (RelativeLayout) findViewById(R.id.rl_soft_update);
		civAvatar = (CircleImageView) findViewById(R.id.more_settings_avator);
		tvUserNickName = (TextView) findViewById(R.id.more_user_nickname);
		imgNewVersion = (ImageView) findViewById(R.id.img_new_version);
		tvCurVersion = (TextView) findViewById(R.id.tv_current_version);
		// Versions are compared as integers, so both stored strings must parse as decimal numbers:
		// with "3" and "12", 3 < 12 shows the badge, whereas a string comparison would order them
		// the other way.
		String curVersion = shareTool.getString("current_Version");
		String SerVersion = shareTool.getString("service_version");
		if (Integer.parseInt(curVersion) < Integer.parseInt(SerVersion))
		{
			imgNewVersion.setVisibility(View.VISIBLE);
			tvCurVersion.setVisibility(View.VISIBLE);
			// The label appends ".00" to the raw number, so a stored version of 3 is shown as
			// 3.00.
			tvCurVersion.setText("(当前版本:" + curVersion + ".00)");
		} else
		{
			tvCurVersion.setVisibility(View.GONE);
			imgNewVersion.setVisibility(View.GONE);
		}
		// A null nickname in the login data is shown as empty text instead of the word "null".
		if (MyApplication.getInstance().getLoginStep1Code0().data.iminfo.name != null)
		{
			tvUserNickName.setText(MyApplication.getInstance().getLoginStep1Code0().data.iminfo.name);
		} else
		{
			tvUserNickName.setText("");
		}
		tvUserNumber = (TextView) findViewById(R.id.more_user_number);
		tvUserNumber.setText("账号：" + shareTool.getString("username"));
		// The avatar load starts only after civAvatar is bound, because the loader's callbacks
		// write into it.
		initImageLoader();
		/**
		 * 用户账号的点击事件
		 */
		rlUserNum = (RelativeLayout) findViewById(R.id.username_bumber);
		/**
		 * 添加点击监听
		 */
		imgCallCastQuery.setOnClickListener(this);
		imgCardPay.setOnClickListener(this);
		imgOpenVip.setOnClickListener(this);
		imgRatesDesc.setOnClickListener(this);
		imgSetCode.setOnClickListener(this);
		imgToFriend.setOnClickListener(this);
		imgverify_calling.setOnClickListener(this);
		imgManagerLogin.setOnClickListener(this);
		btDialing.setOnClickListener(this);
		btHidden.setOnClickListener(this);
		btExit.setOnClickListener(this);
		rlDialingSmart.setOnClickListener(this);
		rlIdeaFeedBack.setOnClickListener(this);
		rlSoftUpdate.setOnClickListener(this);
		civAvatar.setOnClickListener(this);
		rlUserNum.setOnClickListener(this);
		// Backgrounds are chosen from the flags just read: more_switch_on for true,
		// more_switch_off for false.
		if (!dialingSwitch)
		{
			btDialing.setBackgroundResource(R.drawable.more_switch_off);
		} else
		{
			btDialing.setBackgroundResource(R.drawable.more_switch_on);
		}
		if (!hiddenSwitch)
		{
			btHidden.setBackgroundResource(R.drawable.more_switch_off);
		} else
		{
			btHidden.setBackgroundResource(R.drawable.more_switch_on);
		}
	}

	private void initImageLoader()
	{
		// 得到ImageLoader的实例
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The launcher icon stands in while loading, for an empty URI and on failure; memory and
		// disk caching let the reload in onRestart reuse the fetched image.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_launcher)// 设置图片下载期间显示//
				.showImageForEmptyUri(R.drawable.ic_launcher)// 设置图片Uri为空或是错误的时候显示的图片//
				.showImageOnFail(R.drawable.ic_launcher)// 设置图片加载/解码过程中错误时候显示的图片//
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中//
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中//
				.build();
		// loadImage delivers a bitmap instead of binding a view, so the listener sets the avatar
		// itself; on failure it clears the image to a null bitmap.
		imageLoader.loadImage(MyApplication.getInstance().getLoginStep1Code0().data.iminfo.head_ico, options,
				new SimpleImageLoadingListener()
				{
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason)
					{
						super.onLoadingFailed(imageUri, view, failReason);
						civAvatar.setImageBitmap(null);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
						super.onLoadingComplete(imageUri, view, loadedImage);
						civAvatar.setImageBitmap(loadedImage);
					}
				});
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Each restart fetches the avatar again from the current head_ico URL in the login data.
		initImageLoader();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v)
	{
		// Dispatch is by view id; the account row and the avatar both open the same profile
		// screen.
		int resId = v.getId();
		switch (resId)
		{
		case R.id.username_bumber:
			openActivity(PersonInfoEdite.class);
			break;
		case R.id.more_settings_avator:
			openActivity(PersonInfoEdite.class);
			break;
		case R.id.more_manager_login:
			openActivity(ManagerLoginActivity.class);
			break;
		case R.id.more_callcast_query:
			Intent callcastIntent = new Intent();
			// 签名为 md5("用户名,设备号,密钥")
			String md5 = MD5Util.MD5(shareTool.getString("username") + ","
					+ MyApplication.instance.getPhoneImei() + "," + "YOUR_SIGN_KEY").toLowerCase();
			callcastIntent.putExtra("url_title", "话单查询");
			callcastIntent.putExtra("url_key", "http://203.0.113.10:1015/sync/cdr/k/" + MyApplication.instance.getPhoneImei() + "/username/"
					+ shareTool.getString("username") + "/aid/31/sign/" + md5);
			callcastIntent.setClass(this, Brand.class);
			startActivity(callcastIntent);
			break;
		case R.id.more_card_pay:
			openActivity(CardPayActivity.class);
			break;
		case R.id.more_open_vip:
			openActivity(OpenVipActivity.class);
			break;
		case R.id.more_to_friend:
			// Plain-text share of the recommend message from the login data, offered through the
			// system chooser.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "好友推荐");
			shareIntent.putExtra(Intent.EXTRA_TEXT, MyApplication.getInstance().getLoginStep1Code0().data.app.recommend_msg);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(shareIntent, "推荐好友"));
			break;
		case R.id.more_rates_desc:
			Intent ratesIntent = new Intent();
			// 签名为 md5("用户名,设备号,密钥")
			String ratesMd5 = MD5Util.MD5(shareTool.getString("username") + "," + MyApplication.instance.getPhoneImei() + ","
					+ "YOUR_SIGN_KEY");
			ratesMd5 = ratesMd5.toLowerCase();
			ratesIntent.putExtra("url_key", "http://203.0.113.10:1015/sm/index/k/" + MyApplication.instance.getPhoneImei() + "/u/"
					+ shareTool.getString("username") + "/sign/" + ratesMd5);
			ratesIntent.putExtra("url_title", "资费说明");
			ratesIntent.setClass(this, Brand.class);
			startActivity(ratesIntent);
			break;
		case R.id.more_set_code:
			HashMap<String, String> valueCode = new HashMap<String, String>();
			valueCode.put("title", "设置区号");
			// The dialog content is the stored area code when there is one, otherwise a prompt to
			// enter it.
			if (!shareTool.getString("area_code").equals(""))
			{
				valueCode.put("content", shareTool.getString("area_code"));
			} else
			{
				valueCode.put("content", "请输入区号");
			}
			BaseDialog setCodeDialog = new BaseDialog(MoreSettingsActivity.this, R.style.Dialog, valueCode, "etSetcode");
			// The no-title feature is requested before show(), since window features must be set
			// before the dialog's content is created.
			setCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setCodeDialog.show();
			break;
		case R.id.bt_dialing_switch:
			// Both branches set the new background, flip the field and commit; commit writes
			// synchronously, so the flag is stored before the next tap.
			if (!dialingSwitch)
			{
				this.btDialing.setBackgroundResource(R.drawable.more_switch_on);
				dialingSwitch = !dialingSwitch;
				mSharePre.edit().putBoolean("dialing_switch", dialingSwitch).commit();
			} else
			{
				this.btDialing.setBackgroundResource(R.drawable.more_switch_off);
				dialingSwitch = !dialingSwitch;
				mSharePre.edit().putBoolean("dialing_switch", dialingSwitch).commit();
			}
			break;
		case R.id.bt_hidden_switch:
			if (!hiddenSwitch)
			{
				this.btHidden.setBackgroundResource(R.drawable.more_switch_on);
				hiddenSwitch = !hiddenSwitch;
				mSharePre.edit().putBoolean("hidden_switch", hiddenSwitch).commit();
			} else
			{
				btHidden.setBackgroundResource(R.drawable.more_switch_off);
				hiddenSwitch = !hiddenSwitch;
				mSharePre.edit().putBoolean("hidden_switch", hiddenSwitch).commit();
			}
			break;
		case R.id.rl_dialing_smart:
			openActivity(SmartDialActivity.class);
			break;
		case R.id.rl_idea_back:
			openActivity(FeedBackActivity.class);
			break;
		case R.id.rl_soft_update:
			// Same integer comparison as init: an older local version opens an upgrade dialog with
			// the stored update message, otherwise a toast says the app is current.
			int currentVersion = Integer.parseInt(shareTool.getString("current_Version"));
			int serviceVersion = Integer.parseInt(shareTool.getString("service_version"));
			if (currentVersion < serviceVersion)
			{
				HashMap<String, String> value = new HashMap<String, String>();
				value.put("title", "软件升级");
				value.put("content", shareTool.getString("version_update_msg"));
				BaseDialog updateDialog = new BaseDialog(MoreSettingsActivity.this, R.style.Dialog, value, "txUpdate");
				updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				updateDialog.show();
			} else
			{
				T.showShort(this, "已经是最新版本!");
			}
			break;
		case R.id.bt_exit_system:
			// 退出系统时清空map集合
			MainActivity.imInfoByHxId.clear();
			MainActivity.imInfoByPhone.clear();
			if (application.getList() != null)
			{
				application.getList().clear();
			}
			if (application.getContactList() != null)
			{
				application.getContactList().clear();
			}
			SharePreferce.getInstance(getApplicationContext()).clearCache();
			AppManager.getInstance().killActivity(MainActivity.class);
			AppManager.getInstance().killActivity(LoginActivity.class);
			AppManager.getInstance().killAllActivity();
			// Every logout callback is empty, so the exit carries on without waiting and ignores
			// success or failure.
			MyApplication.getInstance().logout(new EMCallBack()
			{
				@Override
				public void onSuccess()
				{

				}

				@Override
				public void onProgress(int progress, String status)
				{

				}

				@Override
				public void onError(int code, String message)
				{

				}
			});
			// The login screen is opened only after killAllActivity, and this screen then finishes
			// itself.
			openActivity(LoginActivity.class);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Volley 软件升级方法
	 */
	public void softUpdate()
	{
		// 创建一个请求队列
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		// Posts the signed parameters from updateParams to the version endpoint through the app's
		// shared queue; errcode 0 shows the server's errmsg, and any other value shows it after a
		// failure prefix.
		JsonObjectPostRequest updateRequest = new JsonObjectPostRequest("http://203.0.113.10:1015/api/clientVersion", new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.e("success", response.toString());
				try
				{
					int errcode = new JSONObject(response.toString()).getInt("errcode");
					String errmsg = new JSONObject(response.toString()).getString("errmsg");
					if (errcode == 0)
					{
						T.showShort(MoreSettingsActivity.this, errmsg);
					} else
					{
						T.showShort(MoreSettingsActivity.this, "更新失败" + errmsg);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// A network failure is only logged; the user sees nothing.
				Log.e("error", "请求失败");
			}
		}, updateParams());
		requestQueue.add(updateRequest);

	}

	// 软件升级需要的参数
	private Map updateParams()
	{
		// Time is in Unix seconds (1234567 ms / 1000 = 1234); the sign is computed over the four
		// fields before "sign" is added, so it does not cover itself.
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("appid", "31");
		ps.put("username", shareTool.getString("username"));
		ps.put("os", "android");
		ps.put("timeline", new Date().getTime() / 1000 + "");
		String key = HttpTool.caculateSign(ps);
		// The string from HttpTool.caculateSign is hashed and lowercased, the same way as the page
		// signatures in onClick.
		String md5 = MD5Util.MD5(key).toLowerCase();
		ps.put("sign", md5);
		return ps;
	}

}
