/*
 * Requests a callback call for a dialed number and shows its status while playing a saved
 * ringtone. onCreate stores itself in the static instance, reads the number from the intent,
 * starts the music and binds views in init. It then runs GetNumber, which uses the number's length
 * and the saved area code to decide whether to prompt for an area code or send the request.
 * requestCallBack posts the signed parameters from doCallParams and writes the server's message
 * into the status text. The end button stops the player and closes the screen.
 */
package com.galredor.vchuang.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galredor.vchuang.R;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.base.BDialog;
import com.galredor.vchuang.base.BaseActivity;
import com.galredor.vchuang.contacts.PhoneUtils;
import com.galredor.vchuang.fragment.CallFragment;
import com.galredor.vchuang.http.HttpTool;
import com.galredor.vchuang.http.JsonObjectPostRequest;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.ImageLoaderManager;
import com.galredor.vchuang.utils.MD5Util;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 等待通话结束界面
public class CallBackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static reference set in onCreate, so code outside this instance can reach the running
	 * screen.
	 */
	public static CallBackActivity instance = null;
	private Button btCallEnd;
	private String callnumber = "", areacode = "";
	private TextView tvPhoneNumber, tvCallMsg, callname;
	private ImageView imgCallWaitting, sherimg;
	private SharePreferce shareTool;
	private String mp3;
	/**
	 * Static, so the player outlives this instance; the end button stops it, releases it and
	 * clears the field.
	 */
	public static MediaPlayer mediaPlayer;
	private BDialog bDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_back_layout);
		instance = this;
		CallFragment.isauto = 2;
		shareTool = SharePreferce.getInstance(this);
		
		callnumber = getIntent().getExtras().getString("callnumber");
		StartMusic();
		// init must run before GetNumber, which writes into tvPhoneNumber and callname; in the
		// reverse order those views would still be null.
		init();
		GetNumber();

	}

	private void StartMusic() {
		// Only the text after the last '/' is used, e.g. "a/b/ring.mp3" yields "ring.mp3"; with no
		// '/', lastIndexOf gives -1 and the whole string is kept. The file is then looked for
		// under JY_Music on external storage.
		mp3 = shareTool.getString("mp3s");
		Log.e("111", mp3);
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/JY_Music/" + mp3.substring(mp3.lastIndexOf("/") + 1, mp3.length()));
		// Playback starts only if that file already exists; otherwise the static mediaPlayer keeps
		// its prior value and nothing plays.
		if (f.exists()) {
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(Environment.getExternalStorageDirectory()
						+ "/JY_Music/" + mp3.substring(mp3.lastIndexOf("/") + 1, mp3.length()));
				// prepare is synchronous, so start runs only once the file is ready; any failure
				// is only logged and the call screen carries on without sound.
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void GetNumber() {
		callnumber = getIntent().getExtras().getString("callnumber");

		areacode = shareTool.getString("area_code");
		// A 7 or 8 digit number is treated as local and needs the area code; if none is saved, the
		// user is prompted and no request is sent.
		if (areacode.equals("")
				&& (callnumber.length() == 7 || callnumber.length() == 8)) {
			ShowDialog();
		} else if (callnumber.length() == 7 || callnumber.length() == 8) {
			// For example, area code "010" and number "12345678" become "01012345678" before the
			// request.
			callnumber = areacode + callnumber;
			requestCallBack();
		} else {
			requestCallBack();
		}
		// Repeats init's display because callnumber may now include the area code.
		tvPhoneNumber.setText(callnumber);
		callname.setText(PhoneUtils.getContactNameFromPhoneNum(
				CallBackActivity.this, callnumber));
	}

	// 区号弹出框
	private void ShowDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_textview_layout, null);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_dialog);
		tvContent.setText("你还未设置区号，是否进入设置界面设置区号？");
		bDialog = new BDialog(CallBackActivity.this, "温馨提示", view, 2,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.authMobile_confir:
							// Opens the settings screen without finishing this one; nothing here
							// resends the request afterwards.
							CallBackActivity.this.startActivity(new Intent(
									CallBackActivity.this,
									MoreSettingsActivity.class));
							bDialog.dismiss();
							break;
						case R.id.authMobile_cancel:
							bDialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
		bDialog.show();
	}

	/**
	 * 请求拨号方法
	 */
	private void requestCallBack() {
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		JsonObjectPostRequest callBackRequest = new JsonObjectPostRequest(
				"http://203.0.113.10:1015/api/callback",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e("success", response.toString());
						try {
							int errcode = new JSONObject(response.toString())
									.getInt("errcode");
							String errmsg = new JSONObject(response.toString())
									.getString("errmsg");
							if (errcode == 0) {
								tvCallMsg.setText(errmsg);
								// On success the cache entry ismysoftware is set to "1"; in both
								// branches the server's errmsg becomes the status text.
								shareTool.setCache("ismysoftware", "1");
							} else {
								tvCallMsg.setText(errmsg);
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
				}, doCallParams(callnumber));
		requestQueue.add(callBackRequest);

	}

	// 拨号请求参数，附带Unix时间戳(秒)和签名
	private Map doCallParams(String number) {
		Date date = new Date();
		// Seconds since the epoch as a string; this value is included in the signed fields.
		String time = date.getTime() / 1000 + "";

		Map<String, String> doCallps = new HashMap<String, String>();
		doCallps.put("appid", "31");
		doCallps.put("username", shareTool.getString("username"));
		doCallps.put("password", "1");
		doCallps.put("callnum", number);
		doCallps.put("timeline", time);

		// The sign covers the five fields above and is added afterwards, so it is not part of its
		// own input; the MD5 is sent lowercased.
		String sign = HttpTool.caculateSign(doCallps);
		String md5 = MD5Util.MD5(sign);
		md5 = md5.toLowerCase();
		doCallps.put("sign", md5);

		return doCallps;
	}

	private void init() {
		sherimg = (ImageView) findViewById(R.id.sherimg);
		callname = (TextView) findViewById(R.id.callname);
		btCallEnd = (Button) findViewById(R.id.bt_call_end);
		imgCallWaitting = (ImageView) findViewById(R.id.img_call_waitting);
		tvPhoneNumber = (TextView) findViewById(R.id.tv_call_phonenumber);
		tvCallMsg = (TextView) findViewById(R.id.tv_call_end);
		btCallEnd.setOnClickListener(this);
		// The wait image is loaded only when login data exists and its callimg is non-empty;
		// otherwise the layout's own image stays.
		if (MyApplication.getInstance().getLoginStep1Code0() != null
				&& !MyApplication.getInstance().getLoginStep1Code0().data.app.callimg
						.equals("")) {
			ImageLoaderManager imageLoaderManager = new ImageLoaderManager(this);
			imageLoaderManager.setViewImage(imgCallWaitting,
					MyApplication.getInstance().getLoginStep1Code0().data.app.callimg);
		}
		tvPhoneNumber.setText(callnumber);
		callname.setText(PhoneUtils.getContactNameFromPhoneNum(
				CallBackActivity.this, callnumber));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_call_end:
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				// Cleared so that a second press or any later check of the static field never
				// touches a released player.
				mediaPlayer = null;
			}
			finish();
			break;
		default:
			break;
		}
	}
}
