/*
 * Shows an array of strings as a one-text list and highlights a single chosen row. setSeclection
 * stores the chosen index, and getView paints that row red and every other row dark gray. The list
 * must be redrawn after setSeclection for the highlight to move.
 */
package com.galredor.vchuang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galredor.vchuang.R;

/**
 * 选择值列表的适配器
 */
public class ChoiceValueAdapter extends BaseAdapter {
	private Context context;
	private String[] values;
	/**
	 * -1 matches no position, so no row is highlighted until setSeclection is called.
	 */
	private int selectid=-1;
	private RelativeLayout llChoice;
	public ChoiceValueAdapter(Context context,String[] values) {
		this.context=context;
		this.values = values;
	}

	@Override
	public int getCount() {
	
		// A null or empty array gives a count of zero, so the list never asks getItem or getView
		// for a row.
		return values != null && values.length > 0 ? values.length : 0;
	}

	@Override
	public Object getItem(int position) {
		
		return values[position];
	}
	public void setSeclection(int position) {
		selectid=position;
	}
	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.choice_values_item, null);
			holder = new ViewHolder();
			holder.textValue = (TextView)convertView.findViewById(R.id.tv_choice_values);
	        // llChoice keeps only the layout of the most recently inflated row; it is not stored
	        // in the holder.
	        llChoice=(RelativeLayout)convertView.findViewById(R.id.ll_choice);
	        convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		//改变选择的颜色
		if(selectid==position){
			holder.textValue.setTextColor(Color.RED);
		}else{
			holder.textValue.setTextColor(Color.DKGRAY);
		}
		holder.textValue.setText(values[position]);
		return convertView;
	}
	public class ViewHolder {
		
		private TextView textValue;
	}
}
