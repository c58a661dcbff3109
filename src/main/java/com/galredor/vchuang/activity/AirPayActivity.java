/*
 * Collects a phone number and an amount, asks the user to confirm, then posts a signed top-up
 * request and reports the server's reply. The pay button's click handler checks both fields and
 * shows a confirmation dialog. Its confirm button runs AirPayThread, which shows a progress dialog
 * and calls sureAirPay. sureAirPay builds its form from payMapList and queues the request on the
 * application's shared Volley queue. The response listener closes the progress dialog and shows
 * either a result dialog or a toast.
 */
package com.galredor.vchuang.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.R;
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

/**
 * 空中充值
 */
public class AirPayActivity extends BaseActivity implements View.OnClickListener {

	private Button btPay;
	private EditText etPayMoney, etPayNumber;
	/**
	 * Kept as fields so the anonymous click and response listeners can dismiss the dialog they
	 * belong to; progDialog is assigned in AirPayThread before sureAirPay queues the request that
	 * later dismisses it.
	 */
	private BDialog successDialog, tipDialog, progDialog;
	private SharePreferce shareTool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_pay_layout);
		SetTitleText(getResources().getString(R.string.sails_air_pay));
		shareTool = SharePreferce.getInstance(this);
		BackFinish();
		init();
	}

	private void init() {
		etPayMoney = (EditText) findViewById(R.id.et_pay_money);
		etPayNumber = (EditText) findViewById(R.id.et_pay_number);
		btPay = (Button) findViewById(R.id.bt_air_pay);
		btPay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_air_pay:
			// Only the exact empty string is rejected, so input made only of spaces still reaches
			// the request.
			if (!etPayNumber.getText().toString().equals("")
					&& !etPayMoney.getText().toString().equals("")) {
				final View view = LayoutInflater.from(this).inflate(
						R.layout.dialog_textview_layout, null);
				TextView tvContent = (TextView) view
						.findViewById(R.id.tv_dialog);
				tvContent.setText("确定为" + etPayNumber.getText().toString()
						+ "充值" + etPayMoney.getText().toString() + "元");
				tipDialog = new BDialog(AirPayActivity.this, "充值温馨提示", view,
						2, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.authMobile_confir:
									// run() is called directly, not on a new thread, so the
									// progress dialog is built and shown on the UI thread before
									// the request is queued.
									new AirPayThread().run();
									break;

								default:
									break;
								}
								// Runs after any button in the prompt, so both cancel and confirm
								// close it.
								tipDialog.dismiss();
							}
						});
				tipDialog.show();
			} else {
				T.showShort(AirPayActivity.this, "充值号码或金额不能为空请出新输入");
			}
			break;

		default:
			break;
		}
	}

	// 确认充值方法
	public void sureAirPay() {
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		JsonObjectPostRequest special_post = new JsonObjectPostRequest(
				"http://203.0.113.10:1015/api/moneyPay",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e("success", response.toString());
						try {
							// errcode 0 leads to a result dialog showing errmsg, and any other
							// value shows errmsg as a toast; progDialog is closed once both fields
							// are read, before either branch runs.
							int errcode = new JSONObject(response.toString())
									.getInt("errcode");
							String errmsg = new JSONObject(response.toString())
									.getString("errmsg");
							progDialog.dismiss();
							if (errcode == 0) {
								final View view = LayoutInflater.from(
										AirPayActivity.this).inflate(
										R.layout.dialog_textview_layout, null);
								TextView tvContent = (TextView) view
										.findViewById(R.id.tv_dialog);
								tvContent.setText(errmsg);
								successDialog = new BDialog(
										AirPayActivity.this, "确认充值信息", view, 1,
										new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												successDialog.dismiss();
											}
										});
								successDialog.show();
							} else {
								T.showShort(AirPayActivity.this, errmsg);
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
				}, payMapList());
		requestQueue.add(special_post);
	}

	public Map payMapList() {
		Date date = new Date();
		// Unix time in whole seconds, e.g. 1234567890999 ms becomes "1234567890".
		String time = date.getTime() / 1000 + "";

		Map<String, String> ps = new HashMap<String, String>();
		ps.put("appid", "31");
		// Agent credentials come from shared preferences, while the recipient number and the
		// amount are taken straight from the two inputs.
		ps.put("agentname", shareTool.getString("agent_name"));
		ps.put("agentpass", shareTool.getString("agent_password"));
		ps.put("username", etPayNumber.getText().toString());
		ps.put("money", etPayMoney.getText().toString());
		ps.put("timeline", time);

		// The signature is computed before "sign" is added, so it covers only the six fields
		// above; the MD5 hex is lowercased before it is sent.
		String sign = HttpTool.caculateSign(ps);
		String md5 = MD5Util.MD5(sign);
		md5 = md5.toLowerCase();
		ps.put("sign", md5);

		return ps;
	}

	/**
	 * Shows a progress dialog built from its own inflated view and then sends the request; the
	 * dialog stays open until the response listener dismisses it.
	 */
	class AirPayThread implements Runnable {

		@Override
		public void run() {
			View pbView = LayoutInflater.from(AirPayActivity.this).inflate(
					R.layout.progress_layout, null);
			progDialog = new BDialog(AirPayActivity.this, "温馨提示", pbView,
					0, null);
			TextView tvContent = (TextView) pbView
					.findViewById(R.id.tv_pb_content);
			tvContent.setText("正在充值请稍后...");
			progDialog.show();
			sureAirPay();
		}
	}
}
