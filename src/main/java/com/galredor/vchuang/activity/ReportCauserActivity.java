/*
 * Sends a report about a zone or a user: each of four reason buttons posts its own label text as
 * the cause to the report endpoint, while the cancel button only closes the screen. The form takes
 * the reporter's cached username and the zone and messaging ids from the launching intent. A zero
 * errcode closes the screen and shows the server message; other codes show the message and keep
 * the screen open for another choice.
 */
package com.galredor.vchuang.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.R;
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

/*
* 功能：举报界面
* */
public class ReportCauserActivity extends BaseActivity implements View.OnClickListener {

	private Button btCancle,btDiaoYu,btSaoRao,btDaoYong,btBaoLi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_cause_layout);
       init();
	}
 
	private void init() {
		btCancle = (Button) findViewById(R.id.bt_cancel);
		btDiaoYu = (Button) findViewById(R.id.bt_diaoyu);
		btSaoRao = (Button) findViewById(R.id.bt_saorao);
		btDaoYong = (Button) findViewById(R.id.bt_daoyong);
		btBaoLi = (Button) findViewById(R.id.bt_baoli_seqing);
		btBaoLi.setOnClickListener(this);
		btDiaoYu.setOnClickListener(this);
		btSaoRao.setOnClickListener(this);
		btDaoYong.setOnClickListener(this);
		btCancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_diaoyu:
			// The button label itself is the reported cause, so changing a button's text changes
			// the value the server receives.
			this.reportCauserie(btDiaoYu.getText().toString());
			break;
		case R.id.bt_saorao:
			this.reportCauserie(btSaoRao.getText().toString());
			break;
		case R.id.bt_daoyong:
			this.reportCauserie(btDaoYong.getText().toString());
			break;
		case R.id.bt_baoli_seqing:
			this.reportCauserie(btBaoLi.getText().toString());
			break;
		case R.id.bt_cancel:
			finish();
			break;
		}
	}
	
	private void reportCauserie(String cause){
		
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		JsonObjectPostRequest reportRequest = new JsonObjectPostRequest("http://203.0.113.10:1015/api/informagainst",
				new Response.Listener<JSONObject>() {
				    @Override
				    public void onResponse(JSONObject response) {
					Log.e("reportCauserie", response.toString());
					try{
						int errcode = new JSONObject(response.toString()).getInt("errcode");
						String errmsg = new JSONObject(response.toString()).getString("errmsg");
					    // Both branches toast errmsg; only success also finishes the screen.
					    if(errcode == 0){
					    	finish();
					    	T.showShort(ReportCauserActivity.this, errmsg);
					    }else{
					    	T.showShort(ReportCauserActivity.this, errmsg);
					    }
					}catch(JSONException e1){
						e1.printStackTrace();
				}
				}
			}, new Response.ErrorListener() {
			    @Override
			    public void onErrorResponse(VolleyError error) {
				 Log.e("error", "请求失败");
			    }
			}, reportParams(cause));
		requestQueue.add(reportRequest);
	}
	/**
	 * Builds the signed report form; any exception, such as an intent with no extras at all, is
	 * printed and null is passed on in place of the form.
	 */
	private Map reportParams(String cause){
		 try {
			Map<String, String> ps = new HashMap<String, String>();
			 ps.put("appid","31");
			 ps.put("username",SharePreferce.getInstance(this).getString("username"));
			 ps.put("password","1");	
			// A missing zone_id is sent as an empty zoneid.
			if(getIntent().getExtras().getString("zone_id")!=null){
				ps.put("zoneid", getIntent().getExtras().getString("zone_id"));
			}else{
				ps.put("zoneid", "");
			}
			// With an im_id the report targets that user with type "1"; without one,
			// against_userid is "0" and type is "0".
			if(getIntent().getExtras().getString("im_id")!=null){
				ps.put("against_userid", getIntent().getExtras().getString("im_id"));
				ps.put("type", "1");
			}else{
				ps.put("against_userid", "0");
				ps.put("type", "0");
			}
		    ps.put("cause", cause);
		    ps.put("timeline", new Date().getTime() / 1000 + "");
		    // The sign covers every field added above, including cause and timeline, and is put in
		    // last.
		    String md5 = MD5Util.MD5(HttpTool.caculateSign(ps)).toLowerCase();
		    ps.put("sign", md5);
		    return ps;
		 } catch (Exception e) {
		     e.printStackTrace();
		     return null;
		}   
	}
}
