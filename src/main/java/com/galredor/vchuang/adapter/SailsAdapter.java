/*
 * Fills a grid with a fixed menu of twelve entries, each pairing the string in sailsStr and the
 * drawable in images at the same index. The count comes from images alone, so both arrays must
 * keep the same length and order. Each cell is sized to a quarter of the grid's current height, so
 * four rows fill it, and its icon is forced to 60 by 60.
 */
package com.galredor.vchuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galredor.vchuang.R;

/**
 * 售卡管理
 */

public class SailsAdapter extends BaseAdapter {
	// 标题
	public static int[] sailsStr = new int[] { R.string.user_manager,
			R.string.sails_edit_info, R.string.sails_all_send,
			R.string.sails_query_list, R.string.sails_query_card,
			R.string.sails_card_psw, R.string.sails_card_pay,
			R.string.sails_add_porxy, R.string.sails_porxy_list,
			R.string.sails_card_call, R.string.sails_call_log,
			R.string.sails_edit_psw };
	// 图片资源
	private int[] images = new int[] { R.drawable.sails_user_manager,
			R.drawable.sails_info, R.drawable.sails_allsend,
			R.drawable.sails_querylist, R.drawable.sails_querylist,
			R.drawable.sails_cardpsw, R.drawable.sails_cardpay,
			R.drawable.sails_addproxy, R.drawable.sails_cardpsw,
			R.drawable.sails_cardcall, R.drawable.sails_calllog,
			R.drawable.sails_editpsw };

	private Context context;
	private GridView gridView;

	public SailsAdapter(Context context, GridView gridView) {
		super();
		this.context = context;
		this.gridView = gridView;
	}

	@Override
	public int getCount() {
		return images.length > 0 ? images.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the entry's drawable resource id, not a bean.
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sails_grid_item, parent, false);
		}

		// A recycled view already carries its holder in the tag; only a freshly inflated one has
		// none and gets its views looked up.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (holder == null) {
			holder = new ViewHolder();
			holder.sailsImg = (ImageView) convertView
					.findViewById(R.id.img_sails_manager);
			holder.sailsTv = (TextView) convertView
					.findViewById(R.id.tv_sails_manager);
			convertView.setTag(holder);
		}
		  // Uses the grid's height at bind time: an 800-pixel grid gives 200-pixel rows, and a
		  // grid not yet laid out reports 0.
		  android.widget.AbsListView.LayoutParams param = 
				  new android.widget.AbsListView.LayoutParams(
				  AbsListView.LayoutParams.FILL_PARENT, gridView.getHeight() / 4);//分别为：宽、高
		RelativeLayout.LayoutParams imageParams =(RelativeLayout.LayoutParams) holder.sailsImg.getLayoutParams(); //取控件当前的布局参数 
		// Raw pixels, not dp, so the icon's physical size changes with screen density.
		imageParams.height = 60;
        imageParams.width = 60;// 控件的宽强制设成60 
		holder.sailsImg.setLayoutParams(imageParams);
		// AbsListView.LayoutParams because the cell's parent is the GridView.
		convertView.setLayoutParams(param); 
		holder.sailsImg.setImageResource(images[position]);
		holder.sailsTv.setText(sailsStr[position]);

		return convertView;
	}

	/*
	 * 固定listview中item 的id,解决view复用问题
	 */
	private static class ViewHolder {
		ImageView sailsImg;
		TextView sailsTv;
	}

}
