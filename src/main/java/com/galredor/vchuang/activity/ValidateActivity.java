/*
 * Runs the verification-code screen of a two-step login: it reads the username and a message from
 * the intent extras, shows the message, and starts a 60-second countdown that keeps the replay
 * button disabled. The replay button restarts the countdown and posts a request for a new code.
 * The confirm button posts the typed code to loginStep2; on errcode 0 it posts loginStep1, caches
 * session data and opens MainActivity. On errcode 2 it opens another instance of this screen.
 * Every request body is built from the same fields plus a lowercase MD5 sign over them.
 */
package com.galredor.vchuang.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galredor.vchuang.MainActivity;
import com.galredor.vchuang.R;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.base.BDialog;
import com.galredor.vchuang.base.BaseActivity;
import com.galredor.vchuang.bean.LoginStep1Code0;
import com.galredor.vchuang.bean.LoginStep1Code2;
import com.galredor.vchuang.http.HttpTool;
import com.galredor.vchuang.http.JsonObjectPostRequest;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.GsonTools;
import com.galredor.vchuang.utils.MD5Util;
import com.galredor.vchuang.utils.T;
import com.galredor.vchuang.view.CustomProgress;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ValidateActivity extends BaseActivity implements View.OnClickListener {
	private EditText editText;
	private Button button_sure, button_replaylisten;
	private TextView text_errmsg;
	private Resources resources;
	private Drawable regetDrawable;
	private SharePreferce shareTool;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on the
	 * UI thread; the countdown worker thread relies on this to update the button.
	 */
	private Handler mHandler = new Handler();
	private CustomProgress customProgress;
	private BDialog tipDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.validate_layout);
		SetTitleText(getString(R.string.validate));
		shareTool = SharePreferce.getInstance(this);
		resources = getResources();
		regetDrawable = resources.getDrawable(R.drawable.validate_reget);
		BackFinish();
		getbundle();
		initview();
		// Must come after initview, because startCountdown touches button_replaylisten, which is
		// null until initview looks it up.
		startCountdown();

	}

	private String type;
	private String errmsg;
	private String username = "";

	/**
	 * With no extras the bundle is null and the first getString throws; the catch swallows it, so
	 * the fields keep their defaults (username stays "").
	 */
	private void getbundle() {
		try {
			Bundle bundle = getIntent().getExtras();
			type = bundle.getString("type");
			errmsg = bundle.getString("errmsg");
			username = bundle.getString("username");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Seconds left before the replay button is enabled again; the worker thread writes it and the
	 * posted UI runnables read it.
	 */
	int countdown = 60;

	/**
	 * 是否倒计时
	 */
	private void startCountdown() {
		new Thread(new CountdownTask()).start();
		button_replaylisten.setClickable(false);
		regetDrawable = resources
				.getDrawable(R.drawable.validate_reget_active);
		button_replaylisten.setBackgroundResource(R.drawable.validate_reget_active);
	}

	public class CountdownTask implements Runnable {

		@Override
		public void run() {
			// Decrements before posting, so a full run posts 59 down to 0, about one second apart;
			// the posted runnable reads countdown when it executes, so it can show a value already
			// lowered.
			while (countdown > 0) {
				countdown--;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						button_replaylisten.setText(String.valueOf(countdown)
								+ "秒后可以再次重听");

					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Once the loop ends, restores the "重听" label, clickability and the selector
			// background on the UI thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					button_replaylisten.setText("重听");
					button_replaylisten.setClickable(true);
					button_replaylisten
							.setBackgroundResource(R.drawable.validate_replay_selector);
				}
			});
			// Reset after the run so the next startCountdown counts the full 60 seconds again.
			countdown = 60;
		}

	}

	/**
	 * 初始化控件状态 ，为控件赋值
	 */
	private void initview() {
		text_errmsg = (TextView) findViewById(R.id.text_errmsg);
		editText = (EditText) findViewById(R.id.edit_validate);
		button_sure = (Button) findViewById(R.id.button_sure);
		button_replaylisten = (Button) findViewById(R.id.button_replaylisten);
		button_replaylisten
				.setBackgroundResource(R.drawable.validate_reget);
		button_sure.setOnClickListener(this);
		button_replaylisten.setOnClickListener(this);
		// Shows the message that the previous step passed in the "errmsg" extra.
		text_errmsg.setText(errmsg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_replaylisten:
			startCountdown();
			ReplayListen();
			break;

		case R.id.button_sure:
			// Only an exactly empty string is rejected; input made of spaces is still submitted.
			if (!editText.getText().toString().equals("")) {
				Sure();
			} else {
				T.showShort(this, "验证码输入为空，请重新输入");
			}
			break;
		}
	}

	/**
	 * 重听
	 */
	private void ReplayListen() {
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		// The reply is only logged, so the user gets no feedback on whether a new code was sent.
		JsonObjectPostRequest postRequest = new JsonObjectPostRequest("http://203.0.113.1:1015/api/reloadCodeByLogin", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.e("success", response.toString());
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("error", "请求失败");
			}
		}, GetReloadCodeMap());
		requestQueue.add(postRequest);
	}

	/**
	 * 提交
	 */
	private void Sure() {

		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		JsonObjectPostRequest captchaRequest = new JsonObjectPostRequest("http://203.0.113.1:1015/api/loginStep2", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.e("success", response.toString());

				JSONObject jsonObject;
				int errcode;
				String errmsg;
				try {
					// A reply without "errcode" or "errmsg" throws here and lands in the catch, so
					// neither the progress dialog nor the tip dialog appears.
					jsonObject = new JSONObject(response.toString());
					errcode = jsonObject.getInt("errcode");
					errmsg = new JSONObject(response.toString()).getString("errmsg");
					if (errcode == 0) {
						// requestLogin's callbacks dismiss this dialog, so it must exist before
						// requestLogin is called.
						customProgress = new CustomProgress(ValidateActivity.this, "正在登录中...");
						customProgress.setCancelable(true);
						customProgress.show();
						requestLogin(username);
					} else {
						View view = LayoutInflater.from(ValidateActivity.this).inflate(R.layout.dialog_textview_layout, null);
						TextView tvContent = (TextView) view.findViewById(R.id.tv_dialog);
						tvContent.setText(errmsg);
						// Both dialog buttons only dismiss it, leaving the user on this screen to
						// retry.
						tipDialog = new BDialog(ValidateActivity.this, "温馨提示", view, 2, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								switch (view.getId()) {
								case R.id.authMobile_confir:
									tipDialog.dismiss();
									break;
								case R.id.authMobile_cancel:
									tipDialog.dismiss();
									break;
								default:
									break;
								}
							}
						});
						tipDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("error", "请求失败");
			}
		}, GetCaptchaMap());
		requestQueue.add(captchaRequest);
	}

	private LoginStep1Code0 loginStep1Code0;
	private LoginStep1Code2 loginStep1Code2;

	/**
	 * 登录接口
	 */
	protected void requestLogin(String username) {
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		// Posts loginStep1 with the same username, the step that completes the login once the code
		// has been accepted.
		JsonObjectPostRequest loginRequest = new JsonObjectPostRequest("http://203.0.113.1:1015/api/loginStep1", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONObject jsonObject = new JSONObject(response.toString());
					int errcode = jsonObject.getInt("errcode");
					String errmsg = new JSONObject(response.toString()).getString("errmsg");
					// Success parses the full reply into LoginStep1Code0, keeps it in the
					// application and caches the username, app id, chat credentials and tones,
					// then replaces this screen with MainActivity.
					if (errcode == 0) {
						loginStep1Code0 = GsonTools.fromJson(response.toString(), LoginStep1Code0.class);
						MyApplication.getInstance().setLoginStep1Code0(loginStep1Code0);
						shareTool.setCache("username", ValidateActivity.this.username);
						shareTool.setCache("APPid", "31");
						shareTool.setCache("im_hx_pass", loginStep1Code0.data.iminfo.hx_pass);
						shareTool.setCache("im_hx_id", loginStep1Code0.data.iminfo.hx_id);
						shareTool.setCache("mp3s", loginStep1Code0.data.app.callback_tones);
						openActivity(MainActivity.class);
						finish();
					} else if (errcode == 2) {
						loginStep1Code2 = GsonTools.fromJson(response.toString(), LoginStep1Code2.class);

						SharePreferce.getInstance(ValidateActivity.this).setCache("step_mode", loginStep1Code2.data.type);
						Intent intent_validate = new Intent(ValidateActivity.this, ValidateActivity.class);
						Bundle pBundle = new Bundle();
						pBundle.putString("errmsg", loginStep1Code2.errmsg);
						pBundle.putSerializable("username", ValidateActivity.this.username);
						intent_validate.putExtras(pBundle);
						startActivity(intent_validate);
					} else {
						T.showShort(ValidateActivity.this, errmsg);
					}
					// Dismissed on every reply path, including the catch below, so the progress
					// dialog never stays open.
					customProgress.dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
					customProgress.dismiss();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("error", "请求失败");
				customProgress.dismiss();
			}
		}, GetLoginMap());
		requestQueue.add(loginRequest);
	}

	/**
	 * 登录数据
	 */
	private Map GetLoginMap() {
		// Login body: fixed appid and password, the username, and "timeline" in whole seconds,
		// e.g. 1234567890 ms gives "1234567".
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("appid", "31");
		ps.put("username", username);
		ps.put("password", "1");
		Date date = new Date();
		ps.put("timeline", date.getTime() / 1000 + "");
		ps.put("mode", SharePreferce.getInstance(this).getString("validate_mode"));
		// The sign is computed before "sign" is put into the map, so it covers only the other
		// fields.
		String mysignstr = HttpTool.caculateSign(ps);
		String sign = MD5Util.MD5(mysignstr).toLowerCase();
		ps.put("sign", sign);
		return ps;
	}

	/**
	 * Same fields as the login body, plus the typed "captcha"; "mode" comes from "step_mode"
	 * instead of "validate_mode".
	 */
	private Map GetCaptchaMap() {
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("appid", "31");
		ps.put("username", username);
		ps.put("password", "1");
		Date date = new Date();
		ps.put("timeline", date.getTime() / 1000 + "");
		ps.put("captcha", editText.getText().toString());
		ps.put("mode", SharePreferce.getInstance(this).getString("step_mode"));
		String mysignstr = HttpTool.caculateSign(ps);
		String sign = MD5Util.MD5(mysignstr).toLowerCase();
		ps.put("sign", sign);
		return ps;
	}

	/**
	 * Same fields and sign as GetLoginMap, with "mode" taken from "validate_mode".
	 */
	private Map GetReloadCodeMap() {
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("appid", "31");
		ps.put("username", username);
		ps.put("password", "1");
		Date date = new Date();
		ps.put("timeline", date.getTime() / 1000 + "");
		ps.put("mode", SharePreferce.getInstance(this).getString("validate_mode"));
		String mysignstr = HttpTool.caculateSign(ps);
		String sign = MD5Util.MD5(mysignstr).toLowerCase();
		ps.put("sign", sign);
		return ps;
	}
}
