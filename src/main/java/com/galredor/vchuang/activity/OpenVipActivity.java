/*
 * Lets the user turn the account's VIP service on or off from a single row. onCreate fills the
 * price text and the row label from the login data cached in MyApplication. A tap opens a confirm
 * dialog whose wording and action depend on the cached vip1 flag. Confirming posts a signed
 * request through the shared Volley queue. On success the listener rewrites the cached flag and
 * the label, so the next tap offers the opposite action.
 */
package com.galredor.vchuang.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galredor.vchuang.R;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.base.BDialog;
import com.galredor.vchuang.base.BaseActivity;
import com.galredor.vchuang.http.HttpTool;
import com.galredor.vchuang.http.JsonObjectPostRequest;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.MD5Util;
import com.galredor.vchuang.utils.T;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenVipActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout rlOpenVip;
	private SharePreferce shareTool;
	private TextView TvMetHod,txOpenVip;
	/**
	 * Shared by onClick, which creates and shows it, and by the response and error listeners of
	 * both requests, which dismiss it once the server answers or the request fails.
	 */
	private BDialog tipDialog;
	private MyApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_vip_layout);
		SetTitleText(getResources().getString(R.string.open_services));
		BackFinish();
		shareTool = SharePreferce.getInstance(getApplicationContext());

		rlOpenVip = (RelativeLayout)findViewById(R.id.rl_open_hot);
		rlOpenVip.setOnClickListener(this);
		
		txOpenVip = (TextView)findViewById(R.id.tx_open_vip);
		application = MyApplication.getInstance();	
		
		// The price comes from the cached login response; if it is empty the layout's own text for
		// txOpenVip is kept.
		String vip1NeedMoney = application.getLoginStep1Code0().data.vip1NeedMoney;
	    
		if(!vip1NeedMoney.equals("")){
			// The resource string holds a literal "%d" that is replaced as plain text rather than
			// formatted, so an amount of "30" turns "...%d..." into "...30...".
			vip1NeedMoney = getResources().getString(R.string.services_desc).replace("%d", vip1NeedMoney);
			txOpenVip.setText(vip1NeedMoney);
		}


		TvMetHod = (TextView)findViewById(R.id.tv_open_hot_vip);
		// Only vip1 equal to "1" counts as active and gets the close label; an empty value or any
		// other value gets the open label.
		if(!application.getLoginStep1Code0().data.vip1.equals("")){
			if(application.getLoginStep1Code0().data.vip1.equals("1")){
				TvMetHod.setText(getResources().getString(R.string.close_hot_vip));
			}else{
				TvMetHod.setText(getResources().getString(R.string.open_hot_vip));
			}
		}else{
			TvMetHod.setText(getResources().getString(R.string.open_hot_vip));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_open_hot:
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_textview_layout, null);
                TextView tvContent = (TextView) view.findViewById(R.id.tv_dialog);
                // The same cached flag picks the dialog: anything but "1" asks to open and calls
                // openHotVip, and "1" asks to close and calls closeVip.
                if(!application.getLoginStep1Code0().data.vip1.equals("1")){
                	tvContent.setText("确定开通VIP?");
	    			// The listener switches on the clicked button's id; confirm starts the request
	    			// and leaves the dialog open, because the request's listeners dismiss it.
	    			tipDialog = new BDialog(this, "温馨提示", view, 2, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.authMobile_confir:
								openHotVip();
								break;
							case R.id.authMobile_cancel:
								tipDialog.dismiss();
								break;
							}
						}
					});
	    			tipDialog.show();	
                }else{
                	tvContent.setText("确定关闭VIP?");
                	tipDialog = new BDialog(this, "温馨提示", view, 2, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.authMobile_confir:
								closeVip();
								break;
							case R.id.authMobile_cancel:
								tipDialog.dismiss();
								break;
							}
						}
					});
	    			tipDialog.show();	                	
                }
			break;
		}
	}
	
	/**
	 * Posts the open request with the signed map from openHotVipPayprams; the response is handled
	 * on Volley's callback, not in this method.
	 */
	public void openHotVip(){
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		JsonObjectPostRequest special_post = new JsonObjectPostRequest("http://203.0.113.10:1015/api/openVip",
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						try {
							tipDialog.dismiss();
							// The response is read for errcode and errmsg; errmsg is shown either
							// way, and only errcode 0 changes any state.
							int errcode = new JSONObject(response.toString()).getInt("errcode");
							String errmsg = new JSONObject(response.toString()).getString("errmsg");
							if(errcode == 0){
								T.showShort(OpenVipActivity.this, errmsg);
								Log.e("Test1",application.getLoginStep1Code0().data.vip1);
								// The cached flag is set to "1" so onClick offers the close dialog
								// next time without a new login.
								application.getLoginStep1Code0().data.vip1="1";
								Log.e("Test2",application.getLoginStep1Code0().data.vip1);
								TvMetHod.setText(getResources().getString(R.string.close_hot_vip));
							}else{
								T.showShort(OpenVipActivity.this, errmsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// Network or HTTP failures land here instead of onResponse, so the dialog is
					// dismissed here too.
					public void onErrorResponse(VolleyError error) {
						Log.e("error", "请求失败");
						tipDialog.dismiss();
						T.showShort(OpenVipActivity.this, "请先检测网络在重试");
					}
				}, openHotVipPayprams());
		requestQueue.add(special_post);

	}

	public Map openHotVipPayprams() {
		Map<String, String> ps = new HashMap<String, String>();
        ps.put("appid","31");
        ps.put("username", shareTool.getString("username"));
        ps.put("password", "1");
        ps.put("type", "1");
        // Unix time in whole seconds, for example 1234567890123 ms becomes "1234567890".
        ps.put("timeline", new Date().getTime() / 1000 + "");
        Map paramsMap = ps;
        // The signature is computed over every field added so far, and "sign" is added only
        // afterwards so it is not part of its own input; paramsMap and ps are the same object, so
        // the returned map carries it.
        String sign_str = MD5Util.MD5(HttpTool.caculateSign(paramsMap)).toLowerCase();
        ps.put("sign", sign_str);
        
		return paramsMap;
	}
	
	/**
	 * Works like openHotVip against the close endpoint; on errcode 0 the cached flag becomes "0"
	 * and the label switches back to the open text.
	 */
	public void closeVip(){
		RequestQueue closeVipQueue = MyApplication.getInstance().getRequestQueue();
		JsonObjectPostRequest closeVipPost = new JsonObjectPostRequest("http://203.0.113.10:1015/api/closeVip",
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						Log.e("closeVip",response.toString());
						try {
							tipDialog.dismiss();
							int errcode = new JSONObject(response.toString()).getInt("errcode");
							String errmsg = new JSONObject(response.toString()).getString("errmsg");
							if(errcode == 0){
								T.showShort(OpenVipActivity.this, errmsg);
								application.getLoginStep1Code0().data.vip1="0";
								TvMetHod.setText(getResources().getString(R.string.open_hot_vip));
							}else{
								T.showShort(OpenVipActivity.this, errmsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.e("error", "请求失败");
						tipDialog.dismiss();
						T.showShort(OpenVipActivity.this, "请先检测网络在重试");
					}
				}, closeVipPayprams());
		closeVipQueue.add(closeVipPost);
	}
	
	/**
	 * Builds the same fields and signature as openHotVipPayprams, with a fresh timestamp for each
	 * request.
	 */
	public Map closeVipPayprams() {
		Map<String, String> ps = new HashMap<String, String>();
        ps.put("appid","31");
        ps.put("username", shareTool.getString("username"));
        ps.put("password", "1");
        ps.put("type", "1");
        ps.put("timeline", new Date().getTime() / 1000 + "");
        Map paramsMap = ps;
        String sign_str = MD5Util.MD5(HttpTool.caculateSign(paramsMap)).toLowerCase();
        ps.put("sign", sign_str);
        
		return paramsMap;
	}	
}
