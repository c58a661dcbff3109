/*
 * Runs quick registration from one entered number. A click on the register button checks that the
 * field is not empty, then posts a signed request to the quick-registration endpoint. On errcode
 * "0" a dialog offers to log in at once; confirming shows a progress dialog and posts a signed
 * login request, whose success caches the account and messaging credentials and opens the main
 * screen. On errcode "2" from either request, the server's validation type is cached under
 * "step_mode" and the validation screen opens with the message and username.
 */
package com.galredor.vchuang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 功能：快速注册界面
 * */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	private Button bt_regist;
	private EditText regist_editname;
	/**
	 * Preference helper set in onCreate; the login response uses it to cache the username, the app
	 * id and the messaging credentials.
	 */
	private SharePreferce shareTool;
	private LoginStep1Code0 loginStep1Code0;
	/**
	 * Created only when the dialog's confirm button is pressed, right before the login request
	 * starts; the login response and error handlers dismiss it, so the login request must not
	 * start before it exists.
	 */
	private CustomProgress customProgress;
	private LinearLayout image_back;
	private LoginStep1Code2 loginStep1Code2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_layout);
		shareTool = SharePreferce.getInstance(this);
		SetTitleText("快速注册");
		initview();
	}
	private void initview() {
		image_back = (LinearLayout) findViewById(R.id.image_back);
		image_back.setVisibility(View.VISIBLE);
		image_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openActivity(LoginActivity.class);
				finish();
			}
		});
		regist_editname = (EditText) findViewById(R.id.regist_editname);
		bt_regist = (Button) findViewById(R.id.bt_regist);
		bt_regist.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_regist:
			// An empty field shows a toast and sends nothing; any non-empty text, even spaces
			// only, is sent as the username.
			if(regist_editname.getText().toString().equals("")){
				T.showShort(this, "请填写注册号码");
			}else{
			    RequestQuickRegist();	
			}
			break;
		}
	}
	/**
	 * 
	 * 功能：请求快速注册接口
	 */
	private void RequestQuickRegist(){
		  RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();	
		  JsonObjectPostRequest quickRegRequest = new JsonObjectPostRequest("http://203.0.113.10:1015/api/quickreg", 
		  	  new Response.Listener<JSONObject>() {
		  	      @Override
		  	      public void onResponse(JSONObject response) {
		  		      Log.e("sysytem_success", response.toString());
		  		  try {
					JSONObject jsonObject = new JSONObject(response.toString());
		  	        // errcode is compared as a string here, so a response without it throws
		  	        // JSONException, which is only printed.
		  	        if(jsonObject.getString("errcode").equals("0")){
		  	        	    View view = LayoutInflater.from(RegisterActivity.this).inflate(
									R.layout.dialog_textview_layout,
									null);
							TextView mTextView = (TextView) view.findViewById(R.id.tv_dialog);
							mTextView.setText("恭喜你注册成功，是否直接登入");
							// One listener handles both dialog buttons; bDialog is assigned before
							// show() so the cancel branch can dismiss it.
							bDialog = new BDialog(RegisterActivity.this, "温馨提示:",
									view, 2, new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											switch (v.getId()) {
											case R.id.authMobile_confir:
												customProgress = new CustomProgress(
														RegisterActivity.this,
														"正在登录中...");
												customProgress.setCancelable(true);
												customProgress.show();
												// Logs in with the text still in the field, so
												// editing the field after registering changes the
												// account used.
												JumpToMain(regist_editname.getText().toString());
												break;
											case R.id.authMobile_cancel:
												bDialog.dismiss();
												startActivity(new Intent(RegisterActivity.this,LoginActivity.class));
												finish();
												break;
											}
										}
									});
							bDialog.show();
		  	        	
					}else if(jsonObject.getString("errcode").equals("2")){
						loginStep1Code2 = GsonTools.fromJson(response.toString(),LoginStep1Code2.class);
						SharePreferce.getInstance(RegisterActivity.this).setCache("step_mode", loginStep1Code2.data.type);
						Intent intent = new Intent(RegisterActivity.this,ValidateActivity.class);
						Bundle pBundle = new Bundle();
						pBundle.putString("errmsg",loginStep1Code2.errmsg);
						pBundle.putSerializable("username",regist_editname.getText().toString());
						intent.putExtras(pBundle);
						startActivity(intent);
					}else{
						T.showShort(RegisterActivity.this, jsonObject.getString("errmsg"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} 
		  	    }
		        }, new Response.ErrorListener() {
		           @Override
		         public void onErrorResponse(VolleyError error) {
		            // Network or HTTP failures are only logged; the user sees no message.
		            Log.e("error", "请求失败");
		         }
		    }, QuickRegParams());
			requestQueue.add(quickRegRequest);	
	}
	/**
	 * Builds the signed registration form: the sign is computed over appid, username and timeline
	 * and is added last, so it never covers itself. timeline is in seconds, e.g. 12345678 ms
	 * becomes "12345".
	 */
	private Map QuickRegParams() {
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("appid","31");
		ps.put("username", regist_editname.getText().toString());
		ps.put("timeline", new Date().getTime() / 1000 + "");
		String str = HttpTool.caculateSign(ps);
		String md5 = MD5Util.MD5(str).toLowerCase();
		ps.put("sign", md5);
		return ps;
	}
	/**
	 * 
	 * 功能：注册成功跳转到主界面
	 */
	private void JumpToMain(final String username) {
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		JsonObjectPostRequest loginRequest = new JsonObjectPostRequest(
				"http://203.0.113.10:1015/api/loginStep1",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// 响应中含有即时通讯密码，不输出内容
						Log.e("success", "loginStep1 response");
						try {
							// Dismissed before parsing so the progress dialog closes even when the
							// body is malformed; the catch dismisses it again for the same reason.
							customProgress.dismiss();
							int errcode = new JSONObject(response.toString())
									.getInt("errcode");
							String errmsg = new JSONObject(response.toString())
									.getString("errmsg");
							// errcode and errmsg are both read before branching, so a response
							// missing either one goes to the catch and the screen does not change.
							if (errcode == 0) {
								loginStep1Code0 = GsonTools.fromJson(
										response.toString(),
										LoginStep1Code0.class);
								// Stores the parsed login result in the application object, then
								// caches the username, the app id and the messaging id and
								// password for reuse.
								MyApplication.getInstance()
										.setLoginStep1Code0(loginStep1Code0);
								shareTool.setCache("username", username);
								shareTool.setCache("APPid", "31");
								shareTool.setCache("im_hx_pass",
										loginStep1Code0.data.iminfo.hx_pass);
								shareTool.setCache("im_hx_id",
										loginStep1Code0.data.iminfo.hx_id);
								openActivity(MainActivity.class);
								finish();
							} else if (errcode == 2) {// 需要验证
								loginStep1Code2 = GsonTools.fromJson(
										response.toString(),
										LoginStep1Code2.class);
								SharePreferce.getInstance(RegisterActivity.this).setCache("step_mode", loginStep1Code2.data.type);
								Intent intent = new Intent(RegisterActivity.this,ValidateActivity.class);
								Bundle pBundle = new Bundle();
								pBundle.putString("errmsg",loginStep1Code2.errmsg);
								pBundle.putSerializable("username",username);
								intent.putExtras(pBundle);
								startActivity(intent);
							} else {
								T.showShort(RegisterActivity.this, errmsg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							customProgress.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("error", "请求失败");
						customProgress.dismiss();
					}
				}, LoginParams(username));
		requestQueue.add(loginRequest);
	}
	/**
	 * Login form for the freshly registered number: a constant password field, the timeline in
	 * seconds and a mode read from the cached "validate_mode" value, signed the same way as the
	 * registration form.
	 */
	private Map LoginParams(String username) {
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("appid", "31");
		ps.put("username", username);
		ps.put("password", "1");
		ps.put("timeline", new Date().getTime() / 1000 + "");
		ps.put("mode", SharePreferce.getInstance(this).getString(
				"validate_mode"));
		String str = HttpTool.caculateSign(ps);
		String md5 = MD5Util.MD5(str).toLowerCase();
		ps.put("sign", md5);
		return ps;
	}
	/**
	 * Confirmation dialog shown after a successful registration; it is package-visible, assigned
	 * in the registration response and dismissed by its cancel branch.
	 */
	BDialog bDialog;
}
