/*
 * Binds online-friend records to list rows, inflating a row only when none is recycled and keeping
 * each row's child views in a holder stored in its tag. getCount reports zero for a null or empty
 * list. getView fills the avatar, sex icon, age, nickname and sign from the record at the given
 * position.
 */
package com.galredor.vchuang.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galredor.vchuang.R;
import com.galredor.vchuang.bean.FriendsOnLineBean;
import com.galredor.vchuang.utils.ImageLoaderManager;
import com.galredor.vchuang.view.CircleImageView;

import java.util.List;

public class FriendsOnLineAdapter extends BaseAdapter {

	private Context context;
	private List<FriendsOnLineBean.FriendsInfo> friendsList;
	@SuppressWarnings("unused")
	private FriendsOnLineBean friendsBean;
	private Resources resources;
	/**
	 * Holds only the drawable picked by the latest getView call. Each bind overwrites it before
	 * use, so it carries no per-row state.
	 */
	private Drawable sexDrawable;

	public FriendsOnLineAdapter(Context context, List<FriendsOnLineBean.FriendsInfo> friendsList) {
		this.context = context;
		this.friendsList = friendsList;
		resources = context.getResources();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows from it.
		return (friendsList != null && friendsList.size() > 0) ? friendsList
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return friendsList.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no row is being recycled, so one is inflated, its child views
		// are looked up once and the holder is parked in the tag. A recycled row just takes its
		// holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.friends_online_item, null);
			viewHolder = new ViewHolder();
			viewHolder.civAvator = (CircleImageView) convertView
					.findViewById(R.id.civ_firends_avator);
			viewHolder.imgSex = (ImageView) convertView
					.findViewById(R.id.img_friends_sex);
			viewHolder.tvAge = (TextView) convertView
					.findViewById(R.id.tv_friends_age);
			viewHolder.tvNickname = (TextView) convertView
					.findViewById(R.id.tv_friends_nickname);
			viewHolder.tvSign = (TextView) convertView
					.findViewById(R.id.tv_friends_sign);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (friendsList != null) {
			// A fresh image loader is built on every bind and pointed at the record's head_ico
			// URL.
			new ImageLoaderManager(context).setViewImage(
					viewHolder.civAvator, friendsList.get(position).head_ico);
			// Sex "0" picks img_sex_formale and any other value picks img_sex_male. The icon is
			// set on every bind, so a recycled row never keeps the previous record's icon.
			if (friendsList.get(position).sex.equals("0")) {
				sexDrawable = resources
						.getDrawable(R.drawable.img_sex_formale);
			} else {
				sexDrawable = resources.getDrawable(R.drawable.img_sex_male);
			}
			viewHolder.imgSex.setImageDrawable(sexDrawable);
			// The age number is shown with a fixed text suffix appended.
			viewHolder.tvAge.setText(friendsList.get(position).age + "岁");
			viewHolder.tvNickname.setText(friendsList.get(position).name);
			viewHolder.tvSign.setText(friendsList.get(position).sign);
		}
		return convertView;
	}

	/**
	 * Child views of one inflated row, created once and reused for as long as the row is recycled.
	 */
	public class ViewHolder {
		private CircleImageView civAvator;
		private TextView tvAge;
		private ImageView imgSex;
		private TextView tvNickname;
		private TextView tvSign;
	}
}
