/*
 * Lists phone contacts grouped by sort letter and marks each one as an existing friend or a
 * candidate to add. A letter header appears only on the first contact of its letter group, found
 * via getSectionForPosition and getPositionForSection. Friend state comes from the back_matchphone
 * preference and from MainActivity.imInfoByPhone. queryFriendIMId sends a signed POST and passes
 * the reply to MainActivity.setImInfo.
 */
package com.galredor.vchuang.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.MainActivity;
import com.galredor.vchuang.R;
import com.galredor.vchuang.bean.ContactInfo;
import com.galredor.vchuang.http.HttpTool;
import com.galredor.vchuang.http.JsonObjectPostRequest;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.ImageLoaderManager;
import com.galredor.vchuang.utils.MD5Util;
import com.galredor.vchuang.view.CircleImageView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyContactAdapter extends BaseAdapter implements SectionIndexer {
	private List<ContactInfo> list = null;
	private Context mContext;
	/**
	 * Scratch value shared by all rows. Each bind resets it to -1, then sets it to 2 for a matched
	 * phone or to 1 for a known IM user, and 1 overrides 2.
	 */
	private int isfriend = -1;
	private SharePreferce shareTool;

	public MyContactAdapter(Context mContext, List<ContactInfo> list) {
		this.mContext = mContext;
		this.list = list;
		shareTool = SharePreferce.getInstance(mContext);
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<ContactInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder viewHolder;
		final ContactInfo contact = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.contact_listitem, null);
			viewHolder.tvcontactname = (TextView) view
					.findViewById(R.id.contact_name);
			viewHolder.tvcontactphone = (TextView) view
					.findViewById(R.id.contact_phone);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.ishx_or_isfriends = (ImageView) view
					.findViewById(R.id.ishx_or_isfriends);
			viewHolder.mycontact_circleimage = (CircleImageView) view
					.findViewById(R.id.mycontact_circleimage);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// For sort letters A, A, B, headers show at rows 0 and 2 and are hidden at row 1. GONE on
		// the other branch keeps a recycled row from showing a stale header.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(contact.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		String phonenumber = list.get(position).getPhone();
		final String matchedPhones = SharePreferce.getInstance(mContext).getString(
				"back_matchphone");
		// back_matchphone is a comma list: a number matches only as a whole entry.
		isfriend = -1;
		// The leading comma lets the first entry match as well. For example, with "123,456," the
		// number 456 matches through ",456,", but 45 does not.
		if (("," + matchedPhones).contains("," + phonenumber + ",")) {
			isfriend = 2;
			viewHolder.ishx_or_isfriends
					.setImageResource(R.drawable.contact_add_selector);
		} else {
			viewHolder.ishx_or_isfriends.setImageResource(-1);
		}
		// A phone found in the IM map loads that user's avatar and switches the icon and state to
		// friend (1), replacing the add icon set just above. Otherwise the placeholder photo is
		// set so a recycled row drops an old avatar.
		if (MainActivity.imInfoByPhone.get(phonenumber) != null) {
			new ImageLoaderManager(mContext).setViewImage(
					viewHolder.mycontact_circleimage, MainActivity.imInfoByPhone
							.get(phonenumber).head_ico);
			isfriend = 1;
			viewHolder.ishx_or_isfriends
					.setImageResource(R.drawable.contact_friend_selector);
		} else {
			viewHolder.mycontact_circleimage
					.setImageResource(R.drawable.empty_photo);
		}
		viewHolder.tvcontactname.setText(list.get(position).getName());
		viewHolder.tvcontactphone.setText(phonenumber);
		// The shared field would hold whatever the last bound row left by click time, so each
		// listener captures this copy instead.
		final int rowIsfriend = isfriend;
		viewHolder.ishx_or_isfriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The row's own isfriend, kept when it was bound. A value of 1 shows the friend toast, 2
				// shows the add-friend toast, and anything else does nothing.
				switch (rowIsfriend) {
				case 1:
					Toast.makeText(mContext, "跳好友详情", Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(mContext, "添加好友详情", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}

		});
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvcontactname;
		TextView tvcontactphone;
		ImageView ishx_or_isfriends;
		CircleImageView mycontact_circleimage;
	}

	/**
	 * Returns the first sort character as its char code; for example, 'B' gives 66.
	 * getPositionForSection compares against this code.
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Scans from the top for the first row whose upper-cased first sort character equals
	 * sectionIndex, and returns -1 if there is none. Every header check may cost a full pass.
	 */
	public int getPositionForSection(int sectionIndex) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the upper-cased first non-blank character, or "#" when it is not A–Z; for example, "
	 * bob" gives "B" and "1ab" gives "#". An empty or all-blank string makes substring throw.
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	public void queryFriendIMId(String iphone) {

		// The request goes on the app's one Volley queue. The answer fills MainActivity's IM maps and
		// failures are only logged.
		RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				"http://203.0.113.10:1015/api/getImInfo", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						MainActivity.setImInfo(mContext, response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("error", "请求失败");
					}
				}, imInfoParams(iphone));

		mQueue.add(jsonObjectPostRequest);

	}

	/**
	 * Builds the POST form for the IM lookup with string values only. timeline is the current time
	 * in whole seconds, so 12345678 ms becomes "12345".
	 */
	private Map imInfoParams(String iphone) {
		Map map = new HashMap();

		map.put("appid", "YOUR_APP_ID");
		map.put("username", shareTool.getString("username"));
		map.put("password", "1");
		map.put("code", "1");
		map.put("friend_name", iphone);
		map.put("timeline", new Date().getTime() / 1000 + "");

		// sign the request parameters with a lower-case MD5
		String str = HttpTool.caculateSign(map);
		String sign = MD5Util.MD5(str);
		sign = sign.toLowerCase();
		map.put("sign", sign);

		return map;

	}
}
