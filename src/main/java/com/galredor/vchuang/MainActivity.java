/*
 * Runs the app's main screen: a two-tab fragment host plus a button that opens the friend list.
 * onCreate copies the stored hx id and password into MyApplication, records whether both are
 * present, seeds the version keys in SharePreferce and sends a signed clientVersion request whose
 * reply may overwrite them. onResume sends an IM-info lookup for every contact key and phone
 * number. The static setImInfo rebuilds the two static maps and the application's friend list from
 * such a reply. Other screens read that shared state through the static maps and the preference
 * keys.
 */
package com.galredor.vchuang;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chatuidemo.domain.User;
import com.galredor.vchuang.activity.MyFriendActivity;
import com.galredor.vchuang.adapter.MyContactAdapter;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.base.BaseActivity;
import com.galredor.vchuang.bean.ContactInfo;
import com.galredor.vchuang.bean.HxImInFo;
import com.galredor.vchuang.bean.UpdateBean;
import com.galredor.vchuang.contacts.PhoneUtils;
import com.galredor.vchuang.fragment.CallLogFragment;
import com.galredor.vchuang.fragment.MainFragment;
import com.galredor.vchuang.http.HttpTool;
import com.galredor.vchuang.http.JsonObjectPostRequest;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.GsonTools;
import com.galredor.vchuang.utils.MD5Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 主界面：首页、通话记录两个标签页和通讯录入口；启动时登录环信（替身）、取好友 IM 资料和服务器版本
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/** 手机号 → 好友 IM 资料 */
	public static Map<String, HxImInFo.data> imInfoByPhone = new HashMap<String, HxImInFo.data>();
	/** 环信 id → 同一份资料 */
	public static Map<String, HxImInFo.data> imInfoByHxId = new HashMap<String, HxImInFo.data>();
	/**
	 * Both tab fragments are made once per activity and reused. showTab adds each one the first
	 * time it is shown and afterwards only hides or shows it, so a tab keeps its state across
	 * switches. Index 0 is the home tab and 1 the call log.
	 */
	private Fragment[] tabs = { new MainFragment(), new CallLogFragment() };
	private SharePreferce shareTool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		shareTool = SharePreferce.getInstance(this);
		findViewById(R.id.main_tab_home).setOnClickListener(this);
		findViewById(R.id.main_tab_calllog).setOnClickListener(this);
		findViewById(R.id.main_tab_contacts).setOnClickListener(this);
		showTab(0);
		// 环信登录（IM SDK 替身只在内存中保存 id 和密码）
		String hxId = shareTool.getString("im_hx_id");
		String hxPass = shareTool.getString("im_hx_pass");
		MyApplication.getInstance().setUserName(hxId);
		MyApplication.getInstance().setPassword(hxPass);
		// True only when both values are non-empty. getString returns "" for a missing key, so the
		// equals calls never meet null.
		shareTool.setCache("hx_login_state", !hxId.equals("") && !hxPass.equals(""));
		// 版本号：服务器版本未知前视为 0
		try {
			// On success this stores the version code as a decimal string, e.g. 12 becomes "12".
			shareTool.setCache("current_Version", MyApplication.getInstance().getVersionCode() + "");
		} catch (Exception e) {
			shareTool.setCache("current_Version", "0");
		}
		// Seeded only when empty, so a server version saved by an earlier reply is kept until the
		// next valid reply replaces it.
		if (shareTool.getString("service_version").equals("")) {
			shareTool.setCache("service_version", "0");
		}
		checkVersion();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 用手机联系人号码和环信好友 id 查询 IM 资料，答复由 setImInfo 处理
		List<String> names = new ArrayList<String>(MyApplication.getInstance().getContactList().keySet());
		for (ContactInfo contact : PhoneUtils.getContacts(this)) {
			names.add(contact.getPhone());
		}
		// The adapter is built with a null second argument and used only to send this query.
		new MyContactAdapter(this, null).queryFriendIMId(TextUtils.join(",", names));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_home:
			showTab(0);
			break;
		case R.id.main_tab_calllog:
			showTab(1);
			break;
		case R.id.main_tab_contacts:
			openActivity(MyFriendActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * index must be 0 or 1, because the other tab is addressed as 1 - index.
	 */
	private void showTab(int index) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (!tabs[index].isAdded()) {
			transaction.add(R.id.main_container, tabs[index]);
		}
		// The other tab is hidden only if it has already been added.
		if (tabs[1 - index].isAdded()) {
			transaction.hide(tabs[1 - index]);
		}
		transaction.show(tabs[index]).commit();
	}

	/**
	 * /api/getImInfo 的答复：找到的号码存入 back_matchphone；环信好友的资料存入两个 map，号码存入 MyApplication.setList
	 */
	public static void setImInfo(Context context, JSONObject response) {
		HxImInFo imInfo = GsonTools.fromJson(response.toString(), HxImInFo.class);
		Map<String, User> contactList = MyApplication.getInstance().getContactList();
		List<String> friends = new ArrayList<String>();
		StringBuilder matchPhone = new StringBuilder();
		// Both maps are cleared before refilling. A reply without data, or one GsonTools cannot
		// parse (it returns null), leaves them empty, stores "" under back_matchphone and sets an
		// empty friend list.
		imInfoByPhone.clear();
		imInfoByHxId.clear();
		if (imInfo != null && imInfo.data != null) {
			for (HxImInFo.data data : imInfo.data) {
				// Every returned account is appended with a trailing comma, friend or not, e.g.
				// accounts 111 and 222 give "111,222,".
				matchPhone.append(data.acctname).append(",");
				// Only entries whose hx_id is a key of the application contact list count as
				// friends. A later entry with the same acctname or hx_id overwrites the earlier
				// one.
				if (contactList.containsKey(data.hx_id)) {
					imInfoByPhone.put(data.acctname, data);
					imInfoByHxId.put(data.hx_id, data);
					friends.add(data.acctname);
				}
			}
		}
		SharePreferce.getInstance(context).setCache("back_matchphone", matchPhone.toString());
		MyApplication.getInstance().setList(friends);
	}

	/**
	 * 查询服务器版本（参数同 MoreSettingsActivity.updateParams）
	 */
	private void checkVersion() {
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("appid", "31");
		ps.put("username", shareTool.getString("username"));
		ps.put("os", "android");
		// The timestamp is in whole seconds, e.g. 12345 ms gives "12".
		ps.put("timeline", new Date().getTime() / 1000 + "");
		// sign is computed after the other four parameters are in the map and added last, so it is
		// not part of its own input.
		ps.put("sign", MD5Util.MD5(HttpTool.caculateSign(ps)).toLowerCase());
		MyApplication.getInstance().getRequestQueue().add(new JsonObjectPostRequest("http://203.0.113.10:1015/api/clientVersion",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						UpdateBean update = GsonTools.fromJson(response.toString(), UpdateBean.class);
						// The reply is stored only when errcode is "0" and version is all digits.
						// "15" is stored, while "1.5" or "" is ignored and the previous
						// service_version stays.
						if (update != null && "0".equals(update.errcode) && update.data != null
								&& update.data.version != null && update.data.version.matches("\\d+")) {
							shareTool.setCache("service_version", update.data.version);
							shareTool.setCache("version_update_msg", update.data.msg);
							shareTool.setCache("version_update_url", update.data.url);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request is only logged, and service_version keeps the value set
						// in onCreate.
						Log.e("error", "请求失败");
					}
				}, ps));
	}
}
