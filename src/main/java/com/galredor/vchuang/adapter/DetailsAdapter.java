/*
 * Renders comment entries from the inherited list, cast to LoadQzoneDataBean.data.comment, as rows
 * with an avatar, nickname, time and message. Each getView call copies the entry's fields into the
 * adapter's public fields. It also looks up the row's views through ViewHolder.getViewID, so those
 * fields hold the values of whichever row was bound last. When a comment has a target nickname,
 * the message is prefixed with a reply marker naming that target.
 */
package com.galredor.vchuang.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galredor.vchuang.R;
import com.galredor.vchuang.base.BaseAdapter;
import com.galredor.vchuang.bean.LoadQzoneDataBean;
import com.galredor.vchuang.utils.DateUtils;
import com.galredor.vchuang.utils.ImageLoaderManager;
import com.galredor.vchuang.view.CircleImageView;

public class DetailsAdapter<T> extends BaseAdapter<T> {
	public TextView details_msg,details_name,details_create,details_targetname,details_targetid;
    public String comment_create,comment_nickname,comment_target_nickname,comment_user_id,id,msg,comment_target_user_id;
    public CircleImageView circleImageView;
	public DetailsAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.details_listview_item, parent,false);
		}
		
		// All seven values come from the same element, which must be a comment object or the cast
		// throws ClassCastException.
		comment_create = ((LoadQzoneDataBean.data.comment)list.get(position)).created;
		comment_nickname = ((LoadQzoneDataBean.data.comment)list.get(position)).comment_nickname;
		comment_target_nickname =  ((LoadQzoneDataBean.data.comment)list.get(position)).comment_target_nickname;
		comment_user_id =  ((LoadQzoneDataBean.data.comment)list.get(position)).comment_user_id;
		id = ((LoadQzoneDataBean.data.comment)list.get(position)).id;
		msg = ((LoadQzoneDataBean.data.comment)list.get(position)).msg;
		comment_target_user_id = ((LoadQzoneDataBean.data.comment)list.get(position)).comment_target_user_id;
		
		
		details_targetname = ViewHolder.getViewID(convertView, R.id.comment_target_nickname);
		details_targetid = ViewHolder.getViewID(convertView, R.id.comment_targeuser_id);
		circleImageView = ViewHolder.getViewID(convertView, R.id.details_circle_imageview);
		details_create = ViewHolder.getViewID(convertView,R.id.comment_create);
		details_name = ViewHolder.getViewID(convertView,R.id.comment_nickname);
		details_msg = ViewHolder.getViewID(convertView,R.id.comment_msg);
		
		// comment_target_nickname must not be null; an empty string means a plain comment, while
		// target "A" with msg "hi" shows "回复@A:hi".
		if (!comment_target_nickname.equals("")) {
			details_msg.setText("回复@"+comment_target_nickname+":"+msg);
		}else {
			details_msg.setText(msg);
		}
		details_targetname.setText(comment_target_nickname);
		details_targetid.setText(comment_target_user_id);
		details_name.setText(comment_nickname);
		details_create.setText(DateUtils.getTime(comment_create));
		// A new ImageLoaderManager is created for every bound row to load the head_ico URL into
		// the circular avatar.
		new ImageLoaderManager(context).setViewImage(circleImageView, ((LoadQzoneDataBean.data.comment)list.get(position)).head_ico);
		 Log.e("发送者", (((LoadQzoneDataBean.data.comment)list.get(position)).comment_nickname+position));
		return convertView;
	}
}
