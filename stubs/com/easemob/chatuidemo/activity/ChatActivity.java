/*
 * Stand-in for the Easemob chat UI's chat screen (demo code, not served by any registry). There
 * is no IM service: the screen names the peer (extras "userId" = IM id, "receiveuser" = phone
 * number) and, with the extra "show_gift", shows the gift list that MainFragment cached under
 * "giftstring" in a grid; a tap selects a gift. Nothing is sent.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.galredor.vchuang.R;
import com.galredor.vchuang.adapter.GiftAdapter;
import com.galredor.vchuang.base.BaseActivity;
import com.galredor.vchuang.bean.LoadGiftsBean;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.GsonTools;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		String userId = getIntent().getStringExtra("userId");
		String receiveUser = getIntent().getStringExtra("receiveuser");
		String peer = receiveUser != null && receiveUser.length() > 0 ? receiveUser : userId;
		((TextView) findViewById(R.id.chat_peer)).setText("与 " + (peer == null ? "" : peer) + " 聊天");
		if (getIntent().hasExtra("show_gift")) {
			showGifts();
		}
	}

	private void showGifts() {
		LoadGiftsBean bean = GsonTools.fromJson(
				SharePreferce.getInstance(this).getString("giftstring"), LoadGiftsBean.class);
		List<LoadGiftsBean.data> gifts = bean != null && bean.data != null ? bean.data
				: new ArrayList<LoadGiftsBean.data>();
		GridView grid = (GridView) findViewById(R.id.chat_gift_grid);
		final GiftAdapter adapter = new GiftAdapter(this, grid, gifts);
		grid.setAdapter(adapter);
		grid.setVisibility(View.VISIBLE);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSeclection(position);
				adapter.notifyDataSetChanged();
			}
		});
	}
}
