/*
 * Binds a list of call-log maps to list rows, each map read by the keys "type", "name", "number"
 * and "date". A row is inflated once per position and kept in lmap, so a position gets back the
 * same view object whatever convertView holds. The ViewHolder stored as that view's tag gives
 * access to the row's widgets. getView then rebinds the icons, texts and formatted date from the
 * map on every call.
 */
package com.galredor.vchuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galredor.vchuang.R;
import com.galredor.vchuang.utils.DateUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallLogAdapter extends BaseAdapter{
	
	/**
	 * Holds one inflated row per position that has been displayed; nothing here removes entries,
	 * so the map grows with the number of positions shown.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private Context context;
	private List<Map<String,Object>> list;
	private LayoutInflater mInflater;
	private static String incoming = "来电";
	private static String outgoing = "去电";
	private static String missed = "未接来电";
	
	public CallLogAdapter(Context context, List<Map<String,Object>> list) {
		this.context = context;
		this.list=list;
		mInflater = LayoutInflater.from(context);
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The position itself serves as the id, so an id follows a row only while the list order
		// stays the same.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		// 每个位置的视图只创建一次并缓存
		if (lmap.get(position) == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.layout_item_adapter02, null);
			holder.type = (ImageView) view.findViewById(R.id.imageView1);
			holder.jiantou=(ImageView)view.findViewById(R.id.callog_image);
			holder.call_line=(ImageView)view.findViewById(R.id.layout_xian);
			holder.name = (TextView) view.findViewById(R.id.nickname);
			holder.number = (TextView) view.findViewById(R.id.phone);
			holder.date = (TextView) view.findViewById(R.id.time);
			lmap.put(position, view);
			view.setTag(holder);
		} else {
			view = lmap.get(position);
			holder = (ViewHolder) view.getTag();
		}
		
		holder.jiantou.setImageResource(R.drawable.callog_jiantou);
		holder.call_line.setImageResource(R.drawable.call_line);
		String type = (String) list.get(position).get("type");
		// A type matching neither label, including a missing (null) one, falls through to the
		// missed-call icon.
		if (incoming.equals(type)) {
			holder.type.setImageResource(R.drawable.call_coming);
		} else if (outgoing.equals(type)) {
			holder.type.setImageResource(R.drawable.call_ougoing);
		}
		else{
			holder.type.setImageResource(R.drawable.call_missing);
		}
		
		holder.name.setText((String) list.get(position).get("name"));
		holder.number.setText((String) list.get(position).get("number"));
		// If DateUtils.getTime throws on the stored date string, the raw string is shown instead.
		try {
			holder.date.setText(DateUtils.getTime((String)list.get(position).get("date")));
		} catch (Exception e) {
			e.printStackTrace();
			holder.date.setText((String)list.get(position).get("date"));
		}
		return view;
	}

	public class ViewHolder {
		public ImageView type;//电话类型
		public ImageView jiantou;//箭头
		public ImageView call_line;//分割线
		public TextView name;//名字
		public TextView number;//电话号码
		public TextView date;//时间
		/**
		 * duration is declared but getView never looks it up or sets it.
		 */
		public TextView duration;//通话时长
	}
	
}
