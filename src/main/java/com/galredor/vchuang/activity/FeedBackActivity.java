/*
 * Sends the user's feedback text to a server endpoint through Volley. onClick checks that the text
 * box is not empty. feedBack then posts the parameters from feedBackParams on the app-wide
 * RequestQueue. In the reply, errcode 0 closes the screen, and errmsg is shown as a toast whatever
 * the code. A network failure shows a hint to check the connection.
 */
package com.galredor.vchuang.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener{
	private Button btFeedBack;
	private EditText etFeedBack;
	private SharePreferce shareTool;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freebacklayout);
		shareTool = SharePreferce.getInstance(getApplicationContext());
		BackFinish();
		SetTitleText(getResources().getString(R.string.feed_back));
		btFeedBack = (Button)findViewById(R.id.bt_feed_submit);
		etFeedBack = (EditText)findViewById(R.id.et_feedmsg);
		btFeedBack.setOnClickListener(this);
	
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_feed_submit:
			// Only an exactly empty string is rejected; text made of spaces is still sent.
			if(!etFeedBack.getText().toString().equals("")){
			feedBack();
			}else{
				T.showShort(this, "请输入反馈信息");
			}
			break;
			
		}
	}
	//反馈意见

	public void feedBack(){
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		JsonObjectPostRequest feedbackRequest = new JsonObjectPostRequest(
				"http://203.0.113.10:1015/api/feedback",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("success", response.toString());
						//请求成功  提示结果
						try {
							// Both fields are required; if either is missing a JSONException is
							// caught and no toast appears.
							int code = new JSONObject(response.toString()).getInt("errcode");
							String msg = new JSONObject(response.toString()).getString("errmsg");
							if(code==0){
								//反馈意见成功，finish返回个人页面
								FeedBackActivity.this.finish();
								T.showShort(FeedBackActivity.this,msg);
							}else{
								T.showShort(FeedBackActivity.this,msg);						
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("error", "请求失败");
						T.showShort(FeedBackActivity.this, "请先检测网络在重试");
					}
				},feedBackParams() );
		requestQueue.add(feedbackRequest);

	}
	//请求参数
	public Map feedBackParams(){
		// The signature is built from these entries, so every value must be set before the sign
		// step below.
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("appid", "YOUR_APP_ID");
			ps.put("username", shareTool.getString("username"));
		ps.put("password", "1");
		ps.put("content", etFeedBack.getText().toString());
		// Seconds since the epoch through integer division, e.g. 1234567 ms becomes "1234".
		ps.put("timeline", (new Date().getTime()/1000) + "");
		// The sign is the lowercase MD5 of the string HttpTool.caculateSign builds from the other
		// entries; it is added afterwards, so it is not itself part of what is signed.
		String md5 = MD5Util.MD5(HttpTool.caculateSign(ps)).toLowerCase();
		ps.put("sign", md5);
		return ps;
	}
}
