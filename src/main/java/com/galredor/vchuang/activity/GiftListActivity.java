/*
 * Shows a pull-to-refresh list of the top 20 gift ranking entries, fetched with a signed POST
 * request, and acts on a tapped entry. onCreate wires the views before calling RequestGiftList,
 * because the response callbacks fill the adapter and tell the refresh layout they are done. A tap
 * compares the entry's hx_id with the logged-in chat user and the chat contact list. The user's
 * own entry shows a toast, a known contact opens CardDetailsActivity, and anyone else gets a
 * confirm dialog that sends a friend request on a background thread. Pull-down refresh repeats the
 * request after a 2 second delay, while pull-up load-more only closes its indicator.
 */
package com.galredor.vchuang.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMContactManager;
import com.galredor.vchuang.R;
import com.galredor.vchuang.adapter.GiftListAdapter;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.base.BDialog;
import com.galredor.vchuang.base.BaseActivity;
import com.galredor.vchuang.base.BaseAdapter;
import com.galredor.vchuang.bean.GiftListBean;
import com.galredor.vchuang.http.HttpTool;
import com.galredor.vchuang.http.JsonObjectPostRequest;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.GsonTools;
import com.galredor.vchuang.utils.MD5Util;
import com.galredor.vchuang.utils.T;
import com.galredor.vchuang.view.PullToRefreshLayout;
import com.galredor.vchuang.view.PullableListView2;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GiftListActivity extends BaseActivity
{

	private PullableListView2 listView;
	private BaseAdapter<GiftListBean.data> adapter;
	/**
	 * Holds the last parsed response and is replaced on every successful request.
	 */
	private GiftListBean bean;
	/**
	 * Kept in a field so the click listener created inside SureAddFriend can dismiss the dialog it
	 * belongs to.
	 */
	private BDialog myDialog;
	private PullToRefreshLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giftlist_layout);
		SetTitleText("礼物排行(TOP20)");
		// initview must run before the request, since the response callbacks use adapter and
		// layout, which it assigns.
		initview();
		RequestGiftList();
		BackFinish();
	}

	private void RequestGiftList()
	{
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		JsonObjectPostRequest giftlist_post = new JsonObjectPostRequest(
				"http://203.0.113.10:1015/api/giftTop", new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response)
					{
						Log.e("success", response.toString());
						bean = GsonTools.fromJson(response.toString(),
								GiftListBean.class);
						// The adapter's current list is emptied before the new data is handed
						// over, so old entries do not stay next to the new ones.
						adapter.getList().clear();
						adapter.setList(bean.data);
						// refreshFinish gets 0 here and 1 in the error callback, telling the
						// layout whether the refresh succeeded.
						layout.refreshFinish(0);
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.e("error", "请求失败");
						layout.refreshFinish(1);
					}
				}, GiftListParams());
		requestQueue.add(giftlist_post);
	}

	/**
	 * Builds the form fields for the ranking request, with limit 20 matching the title's top-20
	 * list.
	 */
	private Map GiftListParams()
	{
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("appid", "31");
		ps.put("username", SharePreferce.getInstance(this).getString(
				"username"));
		ps.put("password", "1");
		ps.put("mode", "0");
		ps.put("limit", "20");
		// timeline is the current Unix time in whole seconds, e.g. 1700000000123 ms becomes
		// "1700000000".
		ps.put("timeline", new Date().getTime() / 1000 + "");
		// sign is the lowercase MD5 of HttpTool.caculateSign over every field already in the map,
		// so it has to be added last.
		String sign = MD5Util.MD5(HttpTool.caculateSign(ps)).toLowerCase();
		ps.put("sign", sign);
		return ps;
	}

	private void initview()
	{
		layout = (PullToRefreshLayout) findViewById(R.id.prl_refresh_view);
		listView = (PullableListView2) findViewById(R.id.gift_listview);
		layout.setOnRefreshListener(new MyGiftListener());
		adapter = new GiftListAdapter<GiftListBean.data>(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The user's own entry is checked first, so it never reaches the contact or
				// friend-request branches.
				GiftListBean.data contact = (GiftListBean.data) adapter.getItem(position);
				Log.e("环信好友list", MyApplication.getInstance()
						.getContactList() + "");
				// Any exception in these lookups, for example getUserName() returning null, is
				// reported as the chat login not having succeeded.
				try
				{
					if (MyApplication.getInstance().getUserName()
							.equals(contact.hx_id))
					{
						T.showShort(getApplicationContext(), "恭喜你上榜");
					} else if (MyApplication.getInstance().getContactList()
							.containsKey(contact.hx_id))
					{
						Bundle bundle = new Bundle();
						// CardDetailsActivity receives the entry's username and name under the
						// phone_number and phone_name keys.
						bundle.putString("phone_number", contact.username);
						bundle.putString("phone_name", contact.name);
						openActivity(CardDetailsActivity.class, bundle);
					} else
					{
						SureAddFriend(contact.hx_id);
					}
				} catch (Exception e)
				{
					T.showShort(getApplicationContext(), "环信未登陆成功,请重新登陆!");
				}
			}

		});

	}

	protected void SureAddFriend(final String hx_id)
	{
		View v = LayoutInflater.from(this).inflate(R.layout.edittext, null);
		final EditText etContent = (EditText) v.findViewById(R.id.edit_content);
		etContent.setHint("说点什么吧");
		myDialog = new BDialog(this, "确认是否添加好友", v, 2,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						switch (view.getId())
						{
							case R.id.authMobile_confir:
							// addContact runs on a worker thread, and both outcomes post their
							// toast back with runOnUiThread.
							new Thread(new Runnable()
							{
									public void run()
									{
										try
										{
											EMContactManager
													.getInstance()
												.addContact(hx_id,etContent.getText().toString());
											runOnUiThread(new Runnable()
											{
												public void run()
												{
													Toast.makeText(
															GiftListActivity.this,
															"请求添加好友发送成功", Toast.LENGTH_LONG)
															.show();
												}
											});
										} catch (Exception e)
										{
											// Toasts must be shown from the UI thread
											runOnUiThread(new Runnable()
											{
												public void run()
												{
													Toast.makeText(
															GiftListActivity.this,
															"请求添加好友失败:", Toast.LENGTH_LONG)
															.show();
												}
											});
										}
									}
								}).start();
								break;
							default:
								break;
						}
						// Runs for any clicked view, confirm or not, and the request thread keeps
						// running after the dialog closes.
						myDialog.dismiss();
					}
				});
		myDialog.show();
	}

	public class MyGiftListener implements PullToRefreshLayout.OnRefreshListener
	{

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
		{
			// The Handler belongs to the UI thread, so after 2000 ms the request is re-sent from
			// the main thread. The spinner stays until a response callback calls refreshFinish.
			new Handler().postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					RequestGiftList();
					Toast.makeText(getApplicationContext(), "刷新",
							Toast.LENGTH_LONG).show();
				}
			}, 2000);

		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
		{
			// No further page is fetched. After 2000 ms only a toast is shown and the indicator is
			// closed.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(getApplicationContext(), "加载",
							Toast.LENGTH_LONG).show();
					// 千万别忘了告诉控件刷新完毕了哦！
					layout.loadmoreFinish(0);
				}

			}, 2000);
		}
	}

}
