/*
 * Shows the device call log as a list and lets the user clear it. initview reads up to 80 of the
 * newest call-log rows into listItems as maps with date, name, type and number keys. RecordAdapter
 * reads the listItems field directly on each call, so replacing that list and calling
 * notifyDataSetChanged changes what is shown. The clear action deletes every call-log row through
 * the content resolver after a confirm dialog.
 */
package com.galredor.vchuang.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.CallLog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galredor.vchuang.R;
import com.galredor.vchuang.base.BDialog;
import com.galredor.vchuang.base.BaseFragment;
import com.galredor.vchuang.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallLogFragment extends BaseFragment implements
		View.OnClickListener {

	private Resources resources;

	private BDialog clearDialog;
	private ListView mListView;
	/**
	 * Each map has the keys date, name, type and number. The type key is absent when the log type
	 * is not 1, 2 or 3.
	 */
	private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	private RecordAdapter adapter;

	private LayoutInflater inflater;
	private SharedPreferences preferences;

	/**
	 * getView compares these labels with the stored type to pick the icon, so the labels stored
	 * and the labels compared must stay the same.
	 */
	private static String incoming = "来电";
	private static String outgoing = "去电";
	private static String missed = "未接来电";

	private TextView imageButton_trash;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// When the base class returns an existing view, the saved rootView is reused and the list
		// is not read again.
		if (super.onCreateView(inflater, container, savedInstanceState) != null) {
			return rootView;
		}
		resources = getResources();
		BitmapFactory.decodeResource(resources, R.drawable.rubish);
		rootView = inflater.inflate(R.layout.screen_tab_history, null);
        imageButton_trash = (TextView) rootView
				.findViewById(R.id.text_back);
		imageButton_trash.setVisibility(View.VISIBLE);
		imageButton_trash.setText(activity.getResources().getString(R.string.clear_up));
		imageButton_trash.setOnClickListener(this);
		LayoutInflater.from(activity);
		initview();

		return rootView;
	}

	private void initview() {
		TextView midTitle = (TextView) rootView.findViewById(R.id.text_base_title);
		midTitle.setText(activity.getResources().getString(R.string.tab_calllog));
		listItems.clear();
		Cursor cursor = activity.getContentResolver().query(
				CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
						CallLog.Calls.TYPE, CallLog.Calls.DATE }, null, null,
				CallLog.Calls.DATE + " DESC"); // 按时间倒序查询通话记录

		// The cap counts rows read, not rows kept. With 100 rows in the log, only the newest 80
		// are read, and if 5 of those have short numbers, the list shows 75.
		int count = cursor.getCount();
		if (count > 80) {
			count = 80;
		}
		int i = 0;
		while (cursor.moveToNext() && i < count) { // 每次移动游标一个位置
			i++;
			Map<String, Object> listItem = new HashMap<String, Object>();
			String temp_name = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.CACHED_NAME)); // name
			String temp_number = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.NUMBER));// number
			String temp_type = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.TYPE)); // type
			String temp_date = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.DATE));// date 上述数据类型都是String

			// The DATE column holds epoch milliseconds; parsing it as a long and formatting gives
			// text such as "2020-01-02 13:04:05".
			SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date_converted = new Date(Long.parseLong(temp_date));
			String date = sfd.format(date_converted);

			// Numbers of four characters or fewer are skipped entirely, together with their date,
			// name and type.
			if (temp_number.length() > 4) {
				listItem.put("date", date);
				// A missing cached name is shown as "未知", the placeholder for "unknown".
				if (temp_name == null) {
					temp_name = "未知";
					Log.e("temp_name", temp_name + "");
				}
				listItem.put("name", temp_name);
				// Type 1 is incoming, 2 outgoing and 3 missed. Any other value stores no type, and
				// getView then falls through to the missed icon.
				if (temp_type.equals("1")) {
					listItem.put("type", incoming);
				} else if (temp_type.equals("2")) {
					listItem.put("type", outgoing);
				}else if (temp_type.equals("3")) {
					listItem.put("type", missed);
				}else {
					Log.e("Test", "erro");
				}
				listItem.put("number", temp_number);
				listItems.add(listItem);
			}
		}
		cursor.close();

		adapter = new RecordAdapter(activity);
		mListView = (ListView) rootView.findViewById(R.id.screen_tab_history_listView);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// text_back is the title-bar text relabelled as the clear button in onCreateView.
		case R.id.text_back:
			View clearView = LayoutInflater.from(activity).inflate(
					R.layout.dialog_textview_layout, null);
			((TextView) clearView.findViewById(R.id.tv_dialog))
					.setText("是否确认清空所有通话记录");
			clearDialog = new BDialog(activity, "温馨提示", clearView,
					2, new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					switch (v.getId()) {
					case R.id.authMobile_confir:

						// The selection "1=1" matches every row, so this removes the whole device
						// call log, not only the rows shown.
						activity.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
								"1=1", null);
						// A new empty list replaces the old one. Because getCount reads the field,
						// the adapter reports zero rows after the notify call.
						listItems = new ArrayList<Map<String, Object>>();
						clearDialog.dismiss();
						adapter.notifyDataSetChanged();

						break;

					case R.id.authMobile_cancel:
						clearDialog.dismiss();
						break;
					}
				}
			});
			clearDialog.show();
			break;
		}
	}

	public class RecordAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Caches one inflated row per position and ignores convertView, so each position is
		 * inflated once and kept for the adapter's life.
		 */
		HashMap<Integer,View> lmap = new HashMap<Integer,View>();
		public RecordAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null and 0, so item lookups through the ListView give no data; rows are read
			// by position from listItems instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View v = null;
			if (lmap.get(position) == null) {
				holder = new ViewHolder();
				v = mInflater.inflate(R.layout.layout_item_adapter02, null);
				holder.type = (ImageView) v.findViewById(R.id.imageView1);
				holder.jiantou = (ImageView) v.findViewById(R.id.callog_image);
				holder.call_line = (ImageView) v.findViewById(R.id.layout_xian);
				holder.name = (TextView) v.findViewById(R.id.nickname);
				holder.number = (TextView) v.findViewById(R.id.phone);
				holder.date = (TextView) v.findViewById(R.id.time);
				lmap.put(position, v);
				v.setTag(holder);
			} else {
				v = lmap.get(position);
				holder = (ViewHolder) v.getTag();
			}
			// Row content is rebound on every call, even for cached views, so changes to listItems
			// show without discarding the cache.
			holder.jiantou.setImageResource(R.drawable.callog_jiantou);
			holder.call_line.setImageResource(R.drawable.call_line);

			// 判断通话类型
			String t = (String) listItems.get(position).get("type");
			if (incoming.equals(t)) {
				holder.type.setImageResource(R.drawable.call_coming);
			} else if (outgoing.equals(t)) {
				holder.type.setImageResource(R.drawable.call_ougoing);
			} else {
				holder.type.setImageResource(R.drawable.call_missing);
			}
			holder.name.setText((String) listItems.get(position).get("name"));
			holder.number.setText((String) listItems.get(position).get("number"));
			try {
				// Passes the stored "yyyy-MM-dd HH:mm:ss" text to DateUtils.getTime. If that
				// throws, the row shows the stored text unchanged.
				holder.date.setText(DateUtils.getTime((String) listItems.get(position).get(
						"date")));
			} catch (Exception e) {
				e.printStackTrace();
				holder.date.setText((String) listItems.get(position).get("date"));
			}
			return v;
		}
		/**
		 * Holds the row's child views, attached with setTag so cached rows skip the findViewById
		 * lookups.
		 */
		class ViewHolder {
			public TextView name; // 姓名
			public TextView date; // 拨打时间
			public TextView duration; // 通话时长
			public ImageView type; // 类型
			public ImageView jiantou;
			public ImageView call_line;
			public TextView number; // 拨打号码
		}
	}
}
