/*
 * Renders a ranked list of gift receivers on top of the project's generic BaseAdapter, which
 * supplies the context and the list. Each row shows a rank badge, avatar, sex icon, name, age,
 * sign and a gift-count line, with the top three rows in red. Views are looked up on every bind
 * through ViewHolder.getViewID and stored in public fields, so those fields always refer to the
 * row bound most recently.
 */
package com.galredor.vchuang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galredor.vchuang.R;
import com.galredor.vchuang.base.BaseAdapter;
import com.galredor.vchuang.bean.GiftListBean;
import com.galredor.vchuang.utils.ImageLoaderManager;

public class GiftListAdapter<T> extends BaseAdapter<T> {

	/**
	 * These fields are overwritten by each getView call and point only at the last bound row's
	 * views.
	 */
	public Button button;
	public ImageView imageView;
	public ImageView image_sex;
	public TextView name, age, sign, giftcode;

	private ImageLoaderManager imageLoaderManager;
	public GiftListAdapter(Context context) {
		super(context);
		// One image loader is made per adapter and shared by all rows.
		imageLoaderManager = new ImageLoaderManager(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with false gives the row the parent's layout params without attaching
			// it. A recycled convertView is reused as it is.
			convertView = LayoutInflater.from(context).inflate(R.layout.giftlist_item, parent,false);
		}
		button = ViewHolder.getViewID(convertView, R.id.button);
		imageView = ViewHolder.getViewID(convertView, R.id.image_acatar);
		image_sex = ViewHolder.getViewID(convertView, R.id.image_sex);
		name = ViewHolder.getViewID(convertView, R.id.name);
		age = ViewHolder.getViewID(convertView, R.id.age);
		sign = ViewHolder.getViewID(convertView, R.id.sign);

		// the first three places are highlighted
		if (position == 0||position==1||position==2) {
			name.setTextColor(Color.RED);
			button.setBackgroundResource(R.drawable.shape_redcorners);
		} else {
			name.setTextColor(Color.BLACK);
			button.setBackgroundResource(R.drawable.shape_corners);
		}

		// Items are cast to GiftListBean.data, so the list must hold that type whatever T is. Sex
		// "0" shows the man icon and any other value shows the girl icon.
		if(((GiftListBean.data) list.get(position)).sex.equals("0"))
		{
			image_sex.setImageResource(R.drawable.man);
		}else
		{
			image_sex.setImageResource(R.drawable.girl);
		}
		// Evaluation runs left to right, so position + 1 is added before the string join; position
		// 0 shows "1".
		button.setText(position + 1 + "");
		giftcode = ViewHolder.getViewID(convertView, R.id.text_code);
		name.setText(((GiftListBean.data) list.get(position)).name);
		age.setText(((GiftListBean.data) list.get(position)).age+"岁");
		sign.setText(((GiftListBean.data) list.get(position)).sign);
		// The received-gift count follows a fixed label prefix.
		giftcode.setText("收礼指数:" + ((GiftListBean.data) list.get(position)).num);

		imageLoaderManager.setViewImage(imageView, ((GiftListBean.data) list.get(position)).head_ico);
		return convertView;
	}
}
