/*
 * Binds feed posts (LoadQzoneListBean.data) to rows showing an avatar, name, location, time,
 * message, an image grid and a bottom bar of praise, comment and share buttons. getView builds a
 * new MyGridAdapter for the post's files and attaches a MyListener holding the row's position. The
 * listener does one of three things: it toggles praise locally, refreshes the list and sends the
 * change through Volley; it opens FriendDetails for comments; or it starts the ShareSDK share
 * sheet on a background thread. animationPosition links the two classes: onClick sets it, and the
 * next getView for that position plays the praise animation once and resets it to -1. A post whose
 * id is "00001" hides the bottom bar and shows a toast instead of opening images.
 */
package com.galredor.vchuang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.R;
import com.galredor.vchuang.activity.FriendDetails;
import com.galredor.vchuang.activity.ImageBrowserActivity;
import com.galredor.vchuang.base.BaseAdapter;
import com.galredor.vchuang.bean.LoadQzoneListBean;
import com.galredor.vchuang.http.HttpTool;
import com.galredor.vchuang.http.JsonObjectPostRequest;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.DateUtils;
import com.galredor.vchuang.utils.ImageLoaderManager;
import com.galredor.vchuang.utils.MD5Util;
import com.galredor.vchuang.utils.MyGridView;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FriendDynamicAdapter<T> extends BaseAdapter<T> {

	/**
	 * These public view fields are reassigned on every getView, so they point at the last row
	 * bound rather than at any particular row.
	 */
	public MyGridView gridview;
	public ImageView image_friend;
	public MyGridAdapter mygridadapter;
	public Button image_share,
			image_read;
	public ImageView image_praise;
	public TextView text_friendname, friend_location, praise_num, time,
			firend_msg;
	public LinearLayout dynamic_bottom;
	public RelativeLayout relativelayout_location;
	private Animation scaleanimation;
	/**
	 * The position whose praise icon should animate the next time it is bound; -1 means none.
	 */
	private int animationPosition = -1;

	
	public FriendDynamicAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_layout, parent, false);
		}
		// A new listener is made for every bind, so clicks on a recycled row act on the post it
		// currently shows.
		MyListener myListener = new MyListener(position);

		dynamic_bottom = ViewHolder.getViewID(convertView,R.id.dynamic_bottom);//底部操作栏
		image_friend = ViewHolder.getViewID(convertView,R.id.image_friend);
		text_friendname = ViewHolder.getViewID(convertView,R.id.text_friendname);
		friend_location = ViewHolder.getViewID(convertView,R.id.friend_location);
		relativelayout_location = ViewHolder.getViewID(convertView,R.id.relativelayout_location);

		praise_num = ViewHolder.getViewID(convertView,R.id.praise_num);
		image_praise = ViewHolder.getViewID(convertView,R.id.image_praise);
		image_read = ViewHolder.getViewID(convertView,R.id.image_read);
		image_share = ViewHolder.getViewID(convertView,R.id.image_share);
		time = ViewHolder.getViewID(convertView,R.id.time);

		firend_msg = ViewHolder.getViewID(convertView,R.id.firend_msg);
		gridview = ViewHolder.getViewID(convertView,R.id.gridview);
		// 进行设置去掉GridView的点击背景
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// One file gives a single column and more files give three; with no files, the column
		// count left over from a recycled row is kept.
		if (((LoadQzoneListBean.data) list.get(position)).files.size() > 0) {
			if ( ((LoadQzoneListBean.data) list.get(position)).files.size() == 1) {
				gridview.setNumColumns(1);
			}else {
				gridview.setNumColumns(3);
			}
		}
		// 为GridView适配数据
		mygridadapter = new MyGridAdapter(context, ((LoadQzoneListBean.data) list
				.get(position)).files,gridview);
		gridview.setAdapter(mygridadapter);
		try {
			// Any exception in this block is only printed, and the row is returned with whatever
			// its remaining views already showed.
			if (((LoadQzoneListBean.data) list.get(position)).id.equals("00001")) {
				dynamic_bottom.setVisibility(View.GONE);
			}else {
				dynamic_bottom.setVisibility(View.VISIBLE);
			}

			// After a praise click sets animationPosition, notifyDataSetChanged rebinds the row,
			// and this block plays the animation and resets the value so later binds do not replay
			// it.
			if (position == animationPosition && animationPosition != -1) {
				scaleanimation = AnimationUtils.loadAnimation(context,
						R.anim.scale_anim);
				image_praise.startAnimation(scaleanimation);//当点赞的时候执行动画
				animationPosition = -1;
			}

			time.setText(DateUtils.getTime(((LoadQzoneListBean.data) list
					.get(position)).created));
			friend_location.setText(((LoadQzoneListBean.data) list
					.get(position)).location);
			text_friendname.setText(((LoadQzoneListBean.data) list
					.get(position)).nickname);
			if (!((LoadQzoneListBean.data) list.get(position)).msg.equals("")) {
				firend_msg.setVisibility(View.VISIBLE);
				firend_msg.setText(((LoadQzoneListBean.data) list
						.get(position)).msg);
			} else {
				firend_msg.setVisibility(View.GONE);
			}

			if (((LoadQzoneListBean.data) list.get(position)).praise_status
					.equals("0")) {
				image_praise.setImageResource(R.drawable.heart);
			} else {
				image_praise.setImageResource(R.drawable.heart_active);
			}
			
			// Visibility is decided from the text just set, so an empty location hides the whole
			// location layout.
			if (!friend_location.getText().toString().equals("")) {
				relativelayout_location.setVisibility(View.VISIBLE);
			}else {
				relativelayout_location.setVisibility(View.GONE);
			}
			
			// praise_num, comment_num and share_num are already strings and are set directly as
			// button and label text.
			praise_num.setText(((LoadQzoneListBean.data) list.get(position)).praise_num);
			image_read.setText(((LoadQzoneListBean.data) list.get(position)).comment_num);
			image_share.setText(((LoadQzoneListBean.data) list.get(position)).share_num);
			new ImageLoaderManager(context).setViewImage(image_friend,
					((LoadQzoneListBean.data) list.get(position)).avatar);

			image_praise.setOnClickListener(myListener);
			image_read.setOnClickListener(myListener);
			image_share.setOnClickListener(myListener);
			// The click reads list.get(position) using the position captured at bind time, and
			// passes that post's files as a Serializable extra.
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int imageIndex, long id) {
					if (((LoadQzoneListBean.data) list.get(position)).id
							.equals("00001")) {
						Toast.makeText(context, "上传中，暂时不可点击",
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(context,
								ImageBrowserActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("img_urls",
								(Serializable) ((LoadQzoneListBean.data) list
										.get(position)).files);
						// image_index is the tapped cell's index as text, for example "2" for the
						// third image; iszoomnum is always "0".
						bundle.putString("image_index", String
								.valueOf(imageIndex));
						bundle.putString("iszoomnum", "0");
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		return convertView;
	}
	
	/*
	 * 按子项数量设置GridView的列数，并按子项测量宽度设置GridView的宽度（按列数缓存）
	 */
	static SparseIntArray mGvWidth = new SparseIntArray();
	/**
	 * gv must already have an adapter. columns equals childs when childs is below maxColumn
	 * (childs % maxColumn is then childs itself) and maxColumn otherwise; for example, 5 items
	 * with maxColumn 3 give 3 columns. The width is the sum of the measured widths of the first
	 * columns child views. It is measured once per column count and then reused from mGvWidth, so
	 * every grid with the same column count gets the same width.
	 */
	public static void updateGridViewLayoutParams(MyGridView gv, int maxColumn) {
	    int childs = gv.getAdapter().getCount();
	    if (childs > 0) {
	     int columns = childs < maxColumn ? childs % maxColumn : maxColumn;
	     gv.setNumColumns(columns);
	     int width = mGvWidth.get(columns);
	     // A cached width of 0, which is what SparseIntArray returns for a missing key, triggers
	     // measuring; measure(0, 0) passes unspecified specs, so each child reports its natural
	     // width.
	     if (width == 0) {
	      ListAdapter adapter = gv.getAdapter();
	      for (int i = 0, len = childs < maxColumn ? childs : maxColumn; i < len; i ++) {
	       View childView = adapter.getView(i, null, gv);
	       childView.measure(0, 0);
	       width += childView.getMeasuredWidth();
	      }
	     }

	     ViewGroup.LayoutParams params = gv.getLayoutParams();
	     params.width = width;
	     gv.setLayoutParams(params);

	     // The width is stored only when the cache has no entry for this column count yet, so the
	     // first measured width stays in use.
	     if (mGvWidth.get(columns) == 0) {
	      mGvWidth.append(columns, width);
	     }
	    }
	}

	public class MyListener implements android.view.View.OnClickListener {
		private int position;

		public MyListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_praise:
				animationPosition = position;
				// parseInt throws NumberFormatException if praise_num is not an integer string.
				// Status "0" becomes "1" and the count goes up, for example "4" to "5"; any other
				// status becomes "0" and the count goes down.
				int praisen = Integer
						.parseInt(((LoadQzoneListBean.data) list
								.get(position)).praise_num);
				// 切换点赞状态
				if (((LoadQzoneListBean.data) list.get(position)).praise_status
						.equals("0")) {
					((LoadQzoneListBean.data) list.get(position)).praise_status = "1";
					((LoadQzoneListBean.data) list.get(position)).praise_num = String
							.valueOf(praisen + 1);
				} else {
					((LoadQzoneListBean.data) list.get(position)).praise_status = "0";
					((LoadQzoneListBean.data) list.get(position)).praise_num = String
							.valueOf(praisen - 1);
				}
				// The local toggle and refresh happen before the request is sent, and the
				// request's result is only logged, so the local state stays toggled whatever the
				// server answers.
				notifyDataSetChanged();
				Praise(position);
				break;
			case R.id.image_read:// 阅读
				Intent intent = new Intent(context, FriendDetails.class);
				Bundle bundle = new Bundle();
				bundle.putString("zone_id",
						((LoadQzoneListBean.data) list.get(position)).id);
				bundle.putString("zone_user_id",
						((LoadQzoneListBean.data) list.get(position)).user_id);
				intent.putExtras(bundle);
				context.startActivity(intent);
				break;
			case R.id.image_share:// 分享
				// The post id is written to SharePreferce under "share_zone_id" before the share
				// sheet opens.
				SharePreferce.getInstance(context).setCache("share_zone_id",
						((LoadQzoneListBean.data) list.get(position)).id);
				// showShare runs on this new thread, so the ShareSDK setup and the oks.show call
				// are made from that thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						showShare(position, null, ((LoadQzoneListBean.data) list
								.get(position)).msg);
					}
				}) {
				}.start();
				break;
			}
		}

		// 点赞的网络请求
		private void Praise(int position) {
			// The request uses the application-wide Volley queue; its response and error listeners
			// only write to the log.
			RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
			JsonObjectPostRequest praiseRequest = new JsonObjectPostRequest(
					"http://203.0.113.10:1015/api/praiseclick",
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.e("success", response.toString());
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("error", "请求失败");
						}
					}, praiseParams(position));
			requestQueue.add(praiseRequest);

		}

		/**
		 * Builds a one-key share with a fixed title, links and comment text, uses the post message
		 * as the text, and uses the first file's thumbnail as the image URL when the post has
		 * files.
		 */
		private void showShare(int position, String imageurl, String msg) {
			ShareSDK.initSDK(context);
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			// 分享时Notification的图标和文字
			oks.setNotification(R.drawable.ic_launcher,
					context.getString(R.string.app_name));
			// title标题
			oks.setTitle(context.getString(R.string.share));
			// titleUrl是标题的网络链接
			oks.setTitleUrl("http://sharesdk.cn");
			// text是分享文本
			oks.setText(msg);
			// imagePath是图片的本地路径
			oks.setImagePath("/sdcard/test.jpg");
			// 有图片时使用第一张图片的缩略图
			if (((LoadQzoneListBean.data) list.get(position)).files.size() > 0) {
				oks.setImageUrl(((LoadQzoneListBean.data) list.get(position)).files.get(0).thumbnails_phone);
			}
			// url是分享内容的链接
			oks.setUrl("http://sharesdk.cn");

			// comment是对这条分享的评论
			oks.setComment("我是测试评论文本");
			// site是分享此内容的网站名称
			oks.setSite(context.getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl("http://sharesdk.cn");

			// 启动分享GUI
			oks.show(context);
		}

		/**
		 * Builds the praise request form from fixed appid and password fields, the stored
		 * username, the post id and its owner's id, and timeline as the current time in seconds
		 * (milliseconds divided by 1000, truncated). HttpTool.caculateSign turns these fields into
		 * a string, and its lowercase MD5 is added as "sign". sign must be added after every other
		 * field and is not part of the signed input.
		 */
		private Map praiseParams(int position) {
			Map<String, String> ps = new HashMap<String, String>();
			ps.put("appid", "31");
			ps.put("username", SharePreferce.getInstance(context).getString(
					"username"));
			ps.put("password", "1");
			ps.put("zoneid", ((LoadQzoneListBean.data) list.get(position)).id);
			ps.put("zone_userid",
					((LoadQzoneListBean.data) list.get(position)).user_id);
			ps.put("timeline", String.valueOf(new Date().getTime() / 1000));
			String sign = HttpTool.caculateSign(ps);
			String md5 = MD5Util.MD5(sign).toLowerCase();
			ps.put("sign", md5);
			return ps;
		}

	}

}
