/*
 * Login screen that takes an account name, requires the terms checkbox and a network connection,
 * then posts a signed login request and routes on the returned errcode. On errcode 0 it stores the
 * login bean in the application and several values in shared preferences, then opens MainActivity
 * and finishes. On errcode 2 it stores the verification type and opens ValidateActivity with the
 * server message, and any other code is shown as a toast. The same request is re-sent from
 * onActivityResult for request code 10086 with result code 201. The shared preference keys
 * validate_mode and checkClause connect onCreate, the click handler and the request parameters.
 */
package com.galredor.vchuang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chatuidemo.domain.User;
import com.easemob.util.HanziToPinyin;
import com.galredor.vchuang.MainActivity;
import com.galredor.vchuang.R;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.base.BaseActivity;
import com.galredor.vchuang.bean.LoginStep1Code0;
import com.galredor.vchuang.bean.LoginStep1Code2;
import com.galredor.vchuang.http.HttpTool;
import com.galredor.vchuang.http.JsonObjectPostRequest;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.GsonTools;
import com.galredor.vchuang.utils.MD5Util;
import com.galredor.vchuang.utils.NetworkInfoManager;
import com.galredor.vchuang.utils.T;
import com.galredor.vchuang.view.CustomProgress;
import com.galredor.vchuang.view.URLSpanNoUnderline;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements
		View.OnClickListener
{
	private Button free_regist;
	private Button quick_chongzhi;
	private Button bt_login;
	private ImageView image_check;
	private TextView text_policy;
	private EditText editname;
	private NetworkInfoManager infoManager;
	private SpannableString spannableString;
	/**
	 * Mirrors the stored checkClause flag so the checkbox click can toggle without reading
	 * preferences. The field and the preference are always updated together.
	 */
	private boolean ischeckClause = false;
	private SharePreferce shareTool;
	private LoginStep1Code0 loginStep1Code0;
	private LoginStep1Code2 loginStep1Code2;
	private CustomProgress customProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		Log.e("Oncreat-Login", "我生存了");
		saveScreenSize();
		SetTitleText(getResources().getString(R.string.login_name));
		infoManager = new NetworkInfoManager(this);
		shareTool = SharePreferce.getInstance(this);
		// validate_mode is reset to "0" on each creation, so logins send mode "0" until that
		// preference is changed.
		shareTool.setCache("validate_mode", "0");
		// checkClause is stored as true before showClauseCheck reads it, so the checkbox starts
		// checked.
		SharePreferce.getInstance(this).setCache("checkClause", true);
		initview();
		showClauseCheck();
	}

	private void saveScreenSize()
	{
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		// Screen width and height are cached in pixels under phone_width and phone_height.
		SharePreferce.getInstance(this).setCache("phone_width", dm.widthPixels);
		SharePreferce.getInstance(this)
				.setCache("phone_height", dm.heightPixels);
	}

	private void showClauseCheck()
	{
		// Syncs the checkbox image and ischeckClause with the stored flag. initview must run
		// first, because image_check is assigned there.
		if (SharePreferce.getInstance(this).getBoolean("checkClause"))
		{
			image_check.setBackgroundResource(R.drawable.chose_02_active);
			ischeckClause = true;
		} else
		{
			image_check.setBackgroundResource(R.drawable.chose_02);
			ischeckClause = false;
		}
	}

	private void requestLogin(final String username)
	{
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		JsonObjectPostRequest loginRequest = new JsonObjectPostRequest(
				"http://203.0.113.10:1015/api/loginStep1", new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						Log.e("success", response.toString());
						try
						{
							// getString throws if errmsg is absent. The catch below then skips
							// both the routing and the dismissal of the progress dialog.
							int errcode = new JSONObject(response.toString())
									.getInt("errcode");
							String errmsg = new JSONObject(response.toString())
									.getString("errmsg");
							if (errcode == 0)
							{
								// 登录陈功成功
								loginStep1Code0 = GsonTools
										.fromJson(response.toString(),
												LoginStep1Code0.class);
								// The bean is held by the application singleton rather than by
								// this activity, which finishes below.
								MyApplication.getInstance().setLoginStep1Code0(
										loginStep1Code0);
								shareTool
										.setCache("username", editname
												.getText().toString());
								shareTool.setCache("APPid", "31");
								shareTool.setCache("imsssname",
										loginStep1Code0.data.iminfo.name);
								// login_info keeps the whole raw response text, not only the
								// parsed fields.
								shareTool.setCache("login_info",
										response.toString());
								loginStep1Code0 = GsonTools
										.fromJson(response.toString(),
												LoginStep1Code0.class);
								MyApplication.getInstance().setLoginStep1Code0(
										loginStep1Code0);
								shareTool
										.setCache("username", editname
												.getText().toString());
								// The chat account id and password and the callback tones from the
								// response are cached under im_hx_id, im_hx_pass and mp3s.
								shareTool.setCache("im_hx_pass",
										loginStep1Code0.data.iminfo.hx_pass);
								shareTool.setCache("im_hx_id",
										loginStep1Code0.data.iminfo.hx_id);
								shareTool.setCache("mp3s",
										loginStep1Code0.data.app.callback_tones);
								openActivity(MainActivity.class);
								// Finishing removes the login screen from the back stack, so
								// pressing back from MainActivity does not return here.
								finish();
							} else if (errcode == 2)
							{
								// On errcode 2 the type is saved as step_mode, and the server
								// message and username go to ValidateActivity. This screen stays
								// open.
								loginStep1Code2 = GsonTools
										.fromJson(response.toString(),
												LoginStep1Code2.class);
								SharePreferce.getInstance(LoginActivity.this)
										.setCache("step_mode",
												loginStep1Code2.data.type);
								Intent intent = new Intent(LoginActivity.this,
										ValidateActivity.class);
								Bundle pBundle = new Bundle();
								pBundle.putString("errmsg",
										loginStep1Code2.errmsg);
								pBundle.putSerializable("username", editname
										.getText().toString());
								intent.putExtras(pBundle);
								startActivity(intent);
							} else
							{
								T.showShort(LoginActivity.this, errmsg);
							}
							// the progress dialog only exists when started from the login button
							if (customProgress != null)
								customProgress.dismiss();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.e("error", "请求失败");
						if (customProgress != null)
							customProgress.dismiss();
					}
				}, LoginParams(username));
		requestQueue.add(loginRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Unlike the button path, this path creates no progress dialog and also requires a
		// non-empty validate_mode.
		if (requestCode == 10086 && resultCode == 201)
		{
			if (infoManager.isNetworkConnected())
			{
				if (!editname.getText().toString().equals("")
						&& !SharePreferce.getInstance(this)
								.getString("validate_mode").equals("")
						&& SharePreferce.getInstance(this).getBoolean(
								"checkClause"))
				{
					requestLogin(editname.getText().toString());
				} else
				{
					T.showShort(getApplicationContext(),
							"请同意条款并确认已输入账号选择一种验证方式");
				}
			} else
			{
				T.showShort(getApplicationContext(), "请先检测网络在重试");
			}
		}
	}

	private Map LoginParams(String username)
	{
		Map<String, String> ps = new HashMap<String, String>();
		// 上传的数据
		ps.put("appid", "31");
		ps.put("username", username);
		ps.put("password", "1");
		ps.put("timeline", new Date().getTime() / 1000 + "");
		// mode comes from the validate_mode preference that onCreate resets to "0".
		ps.put("mode", SharePreferce.getInstance(this).getString(
				"validate_mode"));
		// Uses the same signing scheme as the other requests, so sign must be the last field
		// added.
		String sign = MD5Util.MD5(HttpTool.caculateSign(ps)).toLowerCase();
		ps.put("sign", sign);
		return ps;
	}

	/**
	 * Picks a one-character index header for a chat user from the nick, or the username when the
	 * nick is empty. item_new_friends gets an empty header and a leading digit gives "#".
	 * Otherwise the first pinyin letter of the first character is uppercased, e.g. pinyin "zhang"
	 * gives "Z", and anything outside a-z falls back to "#". An empty header name makes charAt(0)
	 * throw.
	 */
	protected void setUserHearder(String username, User user)
	{
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick()))
		{
			headerName = user.getNick();
		} else
		{
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends"))
		{
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0)))
		{
			user.setHeader("#");
		} else
		{
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target.substring(0,
					1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z')
			{
				user.setHeader("#");
			}
		}
	}

	private void initview()
	{
		free_regist = (Button) findViewById(R.id.free_regist);
		quick_chongzhi = (Button) findViewById(R.id.quick_chongzhi);
		image_check = (ImageView) findViewById(R.id.image_check);
		text_policy = (TextView) findViewById(R.id.text_policy);
		editname = (EditText) findViewById(R.id.editname);
		bt_login = (Button) findViewById(R.id.bt_login);
		image_check.setOnClickListener(this);
		free_regist.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		quick_chongzhi.setOnClickListener(this);
		spannableString = new SpannableString(text_policy.getText().toString());
		String userProto = "http://203.0.113.10:1015/wap/rule/aid/31/type/login";
		// The spans cover characters 8 to 11 and 13 to 16 of the layout's policy text, since the
		// end index is exclusive. Editing that text therefore shifts what the links cover.
		spannableString.setSpan(new URLSpanNoUnderline(userProto), 8, 12,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		String privateProto = "http://203.0.113.10:1015/wap/rule/aid/31/type/private";
		spannableString.setSpan(new URLSpanNoUnderline(privateProto), 13, 17,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text_policy.setText(spannableString);
		// LinkMovementMethod makes the URL spans respond to taps.
		text_policy.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.free_regist:
				openActivity(RegisterActivity.class);
				break;
			case R.id.quick_chongzhi:
				openActivity(CardPayActivity.class);
				break;
			case R.id.bt_login:
				if (infoManager.isNetworkConnected())
				{
					// The button path requires a non-empty name and the stored checkClause flag.
					// validate_mode is not checked here.
					if (!editname.getText().toString().equals("")
							&& SharePreferce.getInstance(this).getBoolean(
									"checkClause"))
					{
						customProgress = new CustomProgress(this, "正在登录中...");
						customProgress.setCancelable(true);
						customProgress.show();
						requestLogin(editname.getText().toString());
					} else
					{
						T.showShort(getApplicationContext(), "请同意条款并确认已输入账号");
					}
				} else
				{
					T.showShort(getApplicationContext(), "请先检测网络在重试");
				}
				break;
			case R.id.image_check:
				// The toggle updates the image, the preference and the field together, so
				// showClauseCheck and the login checks stay consistent.
				if (!ischeckClause)
				{
					image_check
							.setBackgroundResource(R.drawable.chose_02_active);
					SharePreferce.getInstance(this).setCache("checkClause",
							true);
					ischeckClause = true;
				} else
				{
					SharePreferce.getInstance(this).setCache("checkClause",
							false);
					image_check.setBackgroundResource(R.drawable.chose_02);
					ischeckClause = false;
				}
				break;
		}
	}
}
