/*
 * Friends screen built on the phone's contacts: an A–Z side bar jumps the list to a letter, and
 * tapping a row opens a card screen with that contact's number and name. The title bar's right
 * icon opens an input dialog. A confirmed number is sent as a signed request, and any users found
 * are listed in a second dialog. contacts and the adapter share one list, so a list position
 * indexes contacts directly.
 */
package com.galredor.vchuang.activity;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.R;
import com.galredor.vchuang.adapter.MyContactAdapter;
import com.galredor.vchuang.adapter.SerachFriendAdapter;
import com.galredor.vchuang.base.BDialog;
import com.galredor.vchuang.base.BaseActivity;
import com.galredor.vchuang.bean.ContactInfo;
import com.galredor.vchuang.bean.GetHxIdBean;
import com.galredor.vchuang.contacts.PhoneUtils;
import com.galredor.vchuang.http.HttpTool;
import com.galredor.vchuang.http.JsonObjectPostRequest;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.GsonTools;
import com.galredor.vchuang.utils.MD5Util;
import com.galredor.vchuang.utils.T;
import com.galredor.vchuang.view.SideBar;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MyFriendActivity extends BaseActivity implements View.OnClickListener
{
	private Drawable rightImgDrawable;
	private Resources resources;
	private ImageView imgRightBase;
	private SideBar sideBar;
	private TextView dialog;
	private ListView listView;
	/**
	 * The same list backs the adapter, so a clicked row position is used as an index here.
	 */
	private List<ContactInfo> contacts;
	private MyContactAdapter adapter;
	private BDialog searchDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_friend_layout);
		SetTitleText(getResources().getString(R.string.my_friend));
		BackFinish();
		init();
	}

	/**
	 * 初始化
	 */
	private void init()
	{
		resources = getResources();
		imgRightBase = (ImageView) findViewById(R.id.img_base_right);
		imgRightBase.setVisibility(View.VISIBLE);
		imgRightBase.setBackgroundResource(R.drawable.add_friends);
		imgRightBase.setOnClickListener(this);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		// The side bar shows the touched letter in this TextView.
		sideBar.setTextView(dialog);
		// 手机联系人 A–Z 列表；侧边栏跳到字母所在分组，点击行打开名片
		contacts = PhoneUtils.getContacts(this);
		adapter = new MyContactAdapter(this, contacts);
		listView = (ListView) findViewById(R.id.lv_my_friend);
		listView.setAdapter(adapter);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String letter) {
				// The first character is mapped to the first row of its section; -1 means no
				// contact falls under that letter, so the list stays where it is.
				int position = adapter.getPositionForSection(letter.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The number and name are passed in a Bundle under phone_number and phone_name.
				bundle.putString("phone_number", contacts.get(position).getPhone());
				bundle.putString("phone_name", contacts.get(position).getName());
				openActivity(CardDetailsActivity.class, bundle);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		int resId = v.getId();
		switch (resId)
		{
			case R.id.img_base_right:
				showSearch();
				break;
			default:
				break;
		}
	}

	/**
	 * 输入号码查找用户
	 */
	private void showSearch()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.edittext, null);
		final EditText etNumber = (EditText) view.findViewById(R.id.edit_content);
		etNumber.setHint("请输入手机号码");
		searchDialog = new BDialog(this, "查找好友", view, 2, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// One listener serves every dialog button: only the confirm id starts a search,
				// with the input trimmed, and every button closes the dialog.
				if (v.getId() == R.id.authMobile_confir)
				{
					searchFriend(etNumber.getText().toString().trim());
				}
				searchDialog.dismiss();
			}
		});
		searchDialog.show();
	}

	/**
	 * /api/gethuanxinid（参数同 CardDetailsActivity），找到的用户经 SerachFriendAdapter 列出
	 */
	private void searchFriend(String number)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", "31");
		map.put("username", SharePreferce.getInstance(this).getString("username"));
		// password and code are sent as the fixed value "1".
		map.put("password", "1");
		map.put("code", "1");
		map.put("friend_name", number);
		map.put("timeline", String.valueOf(new Date().getTime() / 1000));
		// The sign covers all the fields put so far and is added last, so it does not include
		// itself; timeline is in Unix seconds.
		map.put("sign", MD5Util.MD5(HttpTool.caculateSign(map)).toLowerCase());
		MyApplication.getInstance().getRequestQueue().add(new JsonObjectPostRequest("http://203.0.113.10:1015/api/gethuanxinid",
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						GetHxIdBean bean = GsonTools.fromJson(response.toString(), GetHxIdBean.class);
						// A failed parse (null bean), an errcode other than "0", or missing or
						// empty data all end in the same not-found toast.
						if (bean == null || !"0".equals(bean.errcode) || bean.data == null || bean.data.isEmpty())
						{
							T.showShort(MyFriendActivity.this, "没有找到该用户");
							return;
						}
						// Results go into a ListView built in code and shown in a new BDialog with
						// no click listener.
						SerachFriendAdapter<GetHxIdBean.data> searchAdapter = new SerachFriendAdapter<GetHxIdBean.data>(MyFriendActivity.this);
						searchAdapter.setList(bean.data);
						ListView lvResult = new ListView(MyFriendActivity.this);
						lvResult.setAdapter(searchAdapter);
						new BDialog(MyFriendActivity.this, "查找结果", lvResult, 0, null).show();
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						// Network errors are only logged, so the user gets no toast on failure.
						Log.e("error", "请求失败");
					}
				}, map));
	}
}
