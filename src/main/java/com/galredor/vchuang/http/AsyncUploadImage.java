/*
 * Handles the screen side of an image upload. The constructor reads the default preferences and
 * shows a progress dialog at once. uploadParams builds a signed parameter map from the stored
 * manager login and the five image strings. onPostExecute parses the JSON reply, checks errcode to
 * pick a toast, and dismisses the dialog.
 */
package com.galredor.vchuang.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galredor.vchuang.R;
import com.galredor.vchuang.base.BDialog;
import com.galredor.vchuang.utils.MD5Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AsyncUploadImage extends AsyncTask<String, String, String> {

	private Context context;
	private SharedPreferences mpre;
	private String waitingstring;
	private String jmwstring;
	private String webstring;
	private String adstring;
	private String callfile;
	private BDialog custPdialog = null;

	public AsyncUploadImage(Context context, String waitingstring,
			String jmwstring, String webstring, String adfile, String callfile) {
		this.context = context;
		this.waitingstring = waitingstring;
		this.jmwstring = jmwstring;
		this.webstring = webstring;
		this.adstring = adfile;
		this.callfile = callfile;
		// The default preferences hold the manager name and password that uploadParams signs. The
		// dialog appears as soon as the object is built, so it must be constructed on the UI
		// thread.
		mpre = PreferenceManager.getDefaultSharedPreferences(context);
		startProgressDialog();
	}

	private Map uploadParams() {
		// Whole seconds since the epoch, with the fraction dropped: 5999 ms becomes "5".
		String timestamp = new StringBuilder().append(new Date().getTime() / 1000).toString();
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("appid", "31");
		ps.put("username", mpre.getString("managername", ""));
		ps.put("password", mpre.getString("managerpassword", ""));
		ps.put("callimg", waitingstring);
		ps.put("brand_ico", jmwstring);
		ps.put("wap_ico", webstring);
		ps.put("header_ico", adstring);
		ps.put("dial_ico", callfile);
		ps.put("timeline", timestamp);
		// The signature is computed before "sign" goes into the map, so it covers only the other
		// nine entries. It is then MD5-hashed and lowercased.
		String sign = HttpTool.caculateSign(ps);
		String md5sign = MD5Util.MD5(sign).toLowerCase();
		ps.put("sign", md5sign);
		return ps;
	}

	@Override
	protected String doInBackground(String... params) {

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			String errcode = jsonObject.getString("errcode");
			// Only an errcode of "0" counts as success. Any other value shows the server's errmsg,
			// and a body that fails to parse, or has no errcode, goes to the catch and shows the
			// failure toast.
			if ("0".equals(errcode)) {
				Toast.makeText(context, "图片上传成功", Toast.LENGTH_LONG).show();
				if (custPdialog != null) {
					custPdialog.dismiss();
					custPdialog = null;
				}
			} else {
				Toast.makeText(context, jsonObject.getString("errmsg"),
						Toast.LENGTH_LONG).show();
			}

			// This dismisses the dialog on the error branch as well. The success branch has
			// already set it to null, so it is not dismissed twice.
			if (custPdialog != null) {
				custPdialog.dismiss();
				custPdialog = null;
			}
		} catch (Exception e) {
			custPdialog.dismiss();
			Toast.makeText(context, "图片上传失败", Toast.LENGTH_LONG).show();
		}

	}

	private void startProgressDialog() {
		// The null check builds the dialog only once, but it is shown on every call.
		if (custPdialog == null) {
			View pbView = LayoutInflater.from(context).inflate(
					R.layout.progress_layout, null);
			custPdialog = new BDialog(context, "温馨提示", pbView, 0, null);
			TextView waitingText = (TextView) pbView
					.findViewById(R.id.tv_pb_content);
			waitingText.setText("正在上传图片中...");
		}
		custPdialog.show();
	}

}
