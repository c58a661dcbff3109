/*
 * Lets a manager sign in. init pre-fills the username and password fields from the values cached
 * under agent_name and agent_password, and onClick checks the input before acting. When both
 * trimmed fields are non-empty and the network check passes, the login button calls managerLogin.
 * managerLogin queues a signed POST, built by managerLoginPars, on the application's shared Volley
 * queue. On errcode 0 the listener caches the entered credentials and the raw response under
 * agent_info, opens SailsManagerActivity and finishes this screen; any other errcode shows the
 * server's errmsg.
 */
package com.galredor.vchuang.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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
import com.galredor.vchuang.utils.NetworkInfoManager;
import com.galredor.vchuang.utils.T;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerLoginActivity extends BaseActivity implements View.OnClickListener{

	private EditText etUsername;
	private EditText etPassword;
	private Button btForget;
	private Button btLogin;
	private SharePreferce shareTool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_login_layout);
		SetTitleText(this.getResources().getString(R.string.manager_login));
		BackFinish();
		shareTool=SharePreferce.getInstance(this);
		init();
		
	}

	private void init() {
		btLogin = (Button) findViewById(R.id.store_login);
		btLogin.setOnClickListener(this);
		btForget=(Button) findViewById(R.id.store_forget);
		btForget.setOnClickListener(this);
		etUsername=(EditText) findViewById(R.id.store_username);
		// Cached credentials are read before the fields are filled; the equals calls below need
		// getString to return a non-null value for both keys.
		String agentUsername=shareTool.getString("agent_name");
		String agentPassword=shareTool.getString("agent_password");
		etPassword=(EditText) findViewById(R.id.store_password);
		
		if(!agentUsername.equals("")){
			etUsername.setText(agentUsername);
			}else{
			etUsername.setText("");
			}
		
		if(!agentPassword.equals("")){
			etPassword.setText(agentPassword);
			}else{
			etPassword.setText("");
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.store_forget:
				// The forget branch checks the untrimmed username, so a username of only spaces
				// passes here, and after both checks the branch only breaks out.
				if("".equals(etUsername.getText().toString())){
					Toast.makeText(getApplicationContext(), "请先填写账号在找回密码", Toast.LENGTH_LONG).show();
					return;
				}
				if (!NetworkInfoManager.checkNetWorkStatus(getApplicationContext())) {
					Toast.makeText(getApplicationContext(), "请先检查网络在重试", Toast.LENGTH_LONG).show();
					return;
				}
				break;
			case R.id.store_login:
				// Both fields are trimmed only for this check; managerLoginPars sends the
				// untrimmed text.
				if("".equals(etUsername.getText().toString().trim())||"".equals(etPassword.getText().toString().trim())){
					T.showShort(this, "请将账号密码补全...");
					return;
				}
				if (NetworkInfoManager.checkNetWorkStatus(this)) {
					managerLogin();
				} else {
					Toast.makeText(getApplicationContext(), "请先检查网络在重试", Toast.LENGTH_LONG).show();
				}
				break;
	
		}
	}

	public void forgetPassword() {
		
	}
	public void managerLogin() {
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        JsonObjectPostRequest loginRequest = new JsonObjectPostRequest("http://203.0.113.10:1015/api/agentlogin",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("success", response.toString());

						try {
							// The response is parsed again from its string form; a missing errcode
							// or errmsg raises JSONException, which is only printed, so the user
							// sees nothing.
							int errcode = new JSONObject(response.toString()).getInt("errcode");
							String errmsg = new JSONObject(response.toString()).getString("errmsg");
							if(errcode==0){
								// Credentials are cached only after errcode 0, so init pre-fills
								// them next time, and agent_info is what ManagerUpload parses when
								// its upload_flag is false.
								shareTool.setCache("agent_name", etUsername.getText().toString());
								shareTool.setCache("agent_password", etPassword.getText().toString());
								shareTool.setCache("agent_info", response.toString());
								openActivity(SailsManagerActivity.class);
								finish();
							}else{
								T.showShort(ManagerLoginActivity.this, errmsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures are only logged; this path shows the user no toast.
                Log.e("error", "请求失败");
            }
        }, managerLoginPars());

        requestQueue.add(loginRequest);
    }
    private Map managerLoginPars(){
    	Map<String,String> ps=new HashMap<String, String>();
    	ps.put("appid", "31");
    	ps.put("username", etUsername.getText().toString());
    	ps.put("password", etPassword.getText().toString());
    	// timeline is Unix time in whole seconds: a getTime() of 12345678 ms gives 12345.
    	ps.put("timeline",new Date().getTime()/1000+"");
    	// The sign is computed from the four fields above before it is added itself, so the sign
    	// key never enters its own hash; the MD5 hex is lowercased.
    	String sign = MD5Util.MD5(HttpTool.caculateSign(ps)).toLowerCase();
    	ps.put("sign", sign);
        return  ps;
    }
}
