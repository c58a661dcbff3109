/*
 * Binds friend-search results, each a GetHxIdBean.data in the inherited list, to rows showing
 * name, avatar and the account with its last four characters masked. The add button is hidden when
 * the entry's hx_id equals MyApplication's user name or is already a key in its contact list.
 * Tapping the button opens a BDialog with a text field. Confirming sends a contact request through
 * EMContactManager on a new thread, with the typed text as the message, and a failure is reported
 * by a toast posted back to the main thread.
 */
package com.galredor.vchuang.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.galredor.vchuang.R;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.base.BDialog;
import com.galredor.vchuang.base.BaseAdapter;
import com.galredor.vchuang.bean.GetHxIdBean;
import com.galredor.vchuang.utils.ImageLoaderManager;
import com.galredor.vchuang.view.CircleImageView;

public class SerachFriendAdapter<T> extends BaseAdapter<T> {
	/**
	 * Reassigned on each getView call, so these fields point at the views of whichever row was
	 * bound last.
	 */
	public TextView search_name;
	public Button addfriend;
	public TextView search_number;
	public CircleImageView search_avatar;
	private BDialog myDialog;
	
	public SerachFriendAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.search_friendlist, parent, false);
		}

		// Every list item is cast to GetHxIdBean.data, whatever T is.
		final String number = ((GetHxIdBean.data) list.get(position)).acctname;
		
		search_avatar = ViewHolder.getViewID(convertView, R.id.search_avatar);
		search_name = ViewHolder.getViewID(convertView, R.id.search_name);
		addfriend = ViewHolder.getViewID(convertView, R.id.addfriend);
		search_number = ViewHolder.getViewID(convertView, R.id.search_number);

		search_name.setText(((GetHxIdBean.data) list.get(position)).name);
		// acctname must have at least 4 characters or substring throws. The last four characters
		// are masked, so "13800001234" becomes "1380000****".
		search_number.setText(number.substring(0, number.length()-4) + "****");
	    new ImageLoaderManager(context).setViewImage(search_avatar, ((GetHxIdBean.data) list.get(position)).head_ico);
	    
	    // Reset on each bind because a recycled row may still have the button hidden from an
	    // earlier entry.
	    addfriend.setVisibility(View.VISIBLE);
	    //判断是否是自己
	    if (MyApplication.getInstance().getUserName().equals(((GetHxIdBean.data) list.get(position)).hx_id)) {
			search_name.append("(自己)");
			addfriend.setVisibility(View.GONE);
		}
	    
	    // Checked after the self check, so a row can get both suffixes appended.
	    if (MyApplication.getInstance().getContactList().containsKey(((GetHxIdBean.data) list.get(position)).hx_id)) {
	    	search_name.append("(此用户已是你的好友)");
			addfriend.setVisibility(View.GONE);
		}
	    
	    // Set on every bind so the listener captures this row's position.
	    addfriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEditText(position);
			}
		});
    			
		return convertView;
	}

	protected void showEditText(final int position) {
		View v = LayoutInflater.from(context).inflate(R.layout.edittext, null);
		final EditText textView = (EditText) v.findViewById(R.id.edit_content);
        myDialog = new BDialog(context, "添加请求", v, 2, new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				// Only the confirm button sends the request; any other click just closes the
				// dialog.
				case R.id.authMobile_confir:
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								EMContactManager.getInstance().addContact(
										((GetHxIdBean.data) list.get(position)).hx_id, textView.getText().toString());
							} catch (Exception e) {
								// Toast 只能在主线程显示
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context, "请求添加好友失败:", Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}).start();
					// Shown as soon as the thread starts, before addContact returns, so it does
					// not reflect the request's outcome.
					Toast.makeText(context, "请求添加好友发送成功", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
				myDialog.dismiss();
			}
		});
        myDialog.show();
	}
}
