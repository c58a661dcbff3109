/*
 * Tops up an account with a prepaid card and, on success, offers to log straight in with the
 * recharged number. The pay button checks that phone, card number and card password are all
 * non-empty, then cardPaySubmit posts them with a signed parameter map. A success reply opens a
 * dialog. Its confirm button runs JumpToMain, a signed loginStep1 request that caches the returned
 * IM credentials and opens MainActivity, while cancel goes to LoginActivity. Network failures in
 * both requests are only logged.
 */
package com.galredor.vchuang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import com.galredor.vchuang.bean.RequestChongZhiBean;
import com.galredor.vchuang.http.HttpTool;
import com.galredor.vchuang.http.JsonObjectPostRequest;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.GsonTools;
import com.galredor.vchuang.utils.MD5Util;
import com.galredor.vchuang.utils.T;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 充值卡充值界面
 */
public class CardPayActivity extends BaseActivity implements View.OnClickListener{
	
	private Button btPay;
	private EditText etPhone;
	private EditText cardNumber;
	private EditText cardPassword;
	/**
	 * Holds the last payment reply as parsed by Gson. The success test and the toasts read
	 * errcode, extcode and errmsg from it.
	 */
	private RequestChongZhiBean requestChongZhiBean;
	private BDialog bDialog;
	private LoginStep1Code0 loginStep1Code0;
	private SharePreferce shareTool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_pay_layout);
		shareTool = SharePreferce.getInstance(CardPayActivity.this);
		SetTitleText(getResources().getString(R.string.card_pay));
		init();
		BackFinish();
	}
	
	
	
	public void init()
	{
		etPhone = (EditText) findViewById(R.id.card_phone);
		cardNumber = (EditText) findViewById(R.id.card_number);
		cardPassword = (EditText) findViewById(R.id.card_password);
		// All three fields use the numeric keyboard, so the phone number, card number and card
		// password are all entered as digits.
		etPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
		cardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
		cardPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		btPay = (Button) findViewById(R.id.bt_card_pay);
		btPay.setOnClickListener(this);

		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_card_pay:
			// Only empty strings are rejected, so input made only of spaces still counts as
			// filled.
			if (!etPhone.getText().toString().equals("")&&
					!cardNumber.getText().toString().equals("")&&
					!cardPassword.getText().toString().equals("")) {
				
				cardPaySubmit();				
			}else {
				T.showShort(CardPayActivity.this, "充值账号、卡号或密码为空，请输入后重试");
			}

			break;

		default:
			break;
		}
	}
	public void cardPaySubmit()
	{
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		JsonObjectPostRequest special_post = new JsonObjectPostRequest("http://203.0.113.10:1015/api/payment", new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				Log.e("success", response.toString());
				requestChongZhiBean = GsonTools.fromJson(response.toString(), RequestChongZhiBean.class);
				
				// Payment counts as successful only when errcode is "0" and extcode is "1". Any
				// other pair just toasts errmsg.
				if (requestChongZhiBean.errcode.equals("0") && requestChongZhiBean.extcode.equals("1")){
					
					View view = LayoutInflater.from(CardPayActivity.this).
							inflate(R.layout.dialog_textview_layout, null);
					TextView tvDialog= (TextView) view.findViewById(R.id.tv_dialog);
					tvDialog.setText("恭喜你充值成功，是否直接登入");

					
					bDialog = new BDialog(CardPayActivity.this,"温馨提示:",view ,2,new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							
							switch (arg0.getId()) {
							case R.id.authMobile_confir:        //直接登入操作
								// Logs in with the phone field's current text. That is the
								// recharged account unless the field was edited after paying.
								JumpToMain(etPhone.getText().toString());
								
								break;

							case R.id.authMobile_cancel:         //返回登入操作
								bDialog.dismiss();
								startActivity(new Intent(CardPayActivity.this, LoginActivity.class));
								finish();
								break;

							default:
								break;
							}
							
						}
					});
					
					bDialog.show();
					
					
					// The server's errmsg is toasted in both branches, and on success it appears
					// alongside the dialog.
					T.showShort(CardPayActivity.this, requestChongZhiBean.errmsg);
				}else {
					
					T.showShort(CardPayActivity.this, requestChongZhiBean.errmsg);
				}
				

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("error", "请求失败");
			}
		}, cardPayprams());
		requestQueue.add(special_post);
	}
	
	private Map cardPayprams() {
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("appid", "31");
		ps.put("username", etPhone.getText().toString());
		ps.put("password", "1");
		ps.put("cardname", cardNumber.getText().toString());
		ps.put("cardpass", cardPassword.getText().toString());
		ps.put("timeline", String.valueOf(new Date().getTime() / 1000));
		// Signs the five fields and the timeline before "sign" is added, using the same
		// caculateSign-then-lowercased-MD5 scheme as LoginParams.
		String md5 = MD5Util.MD5(HttpTool.caculateSign(ps)).toLowerCase();
		ps.put("sign", md5);
		return ps;

	}
	
	
	private void JumpToMain(final String username)
	{
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		JsonObjectPostRequest loginRequest = new JsonObjectPostRequest("http://203.0.113.10:1015/api/loginStep1", new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				Log.e("success", "loginStep1 response received");
				try {
					JSONObject loginJSON = new JSONObject(response.toString());
					int errcode = loginJSON.getInt("errcode");
					String errmsg = loginJSON.getString("errmsg");
					if (errcode == 0) {
						// Only after errcode 0 is the full reply mapped to LoginStep1Code0. It is
						// published through MyApplication before the preferences are written and
						// MainActivity opens.
						loginStep1Code0 = GsonTools.fromJson(response.toString(), LoginStep1Code0.class);
						MyApplication.getInstance().setLoginStep1Code0(loginStep1Code0);
						shareTool.setCache("username", username); //存储用户登录账号
						shareTool.setCache("APPid","31");
						// The hx_pass and hx_id come from data.iminfo of the login reply, so a
						// reply without that object throws here and is caught below.
						shareTool.setCache("im_hx_pass",loginStep1Code0.data.iminfo.hx_pass);
						shareTool.setCache("im_hx_id",loginStep1Code0.data.iminfo.hx_id); 
						openActivity(MainActivity.class);
						finish();
					} else {
						T.showShort(CardPayActivity.this, errmsg);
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
		}, LoginParams(username));
		requestQueue.add(loginRequest);	
	}
	
	private Map LoginParams(String username) {
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("appid", "31");
		ps.put("username", username);
		ps.put("password", "1");
		ps.put("timeline", String.valueOf(new Date().getTime() / 1000));
		// The mode comes from the stored "validate_mode" preference and is signed along with the
		// other fields.
		ps.put("mode",SharePreferce.getInstance(CardPayActivity.this).getString("validate_mode"));
		String md5 = MD5Util.MD5(HttpTool.caculateSign(ps)).toLowerCase();
		ps.put("sign", md5);
		return ps;
	}  

}
