/*
 * Lists three visibility choices and returns the tapped one to the caller. The adapter draws each
 * row's text from values. The item click listener packs the chosen index and label into an Intent,
 * sets result code 2015 and finishes.
 */
package com.galredor.vchuang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galredor.vchuang.R;
import com.galredor.vchuang.base.BaseActivity;

/**
 * 
 * @description 权限选择界面
 */
public class AuthChoiceActivty extends BaseActivity {

	private ListView authListView;
	private authAdapter adapter;

	// 三个选项值
	private String[] values = new String[] {
			"所有人查看",
			"仅好友查看",
			"仅自己查看" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_choice_layout);
		SetTitleText("权限设置");
		BackFinish();
		init();
	}

	private void init() {

		authListView = (ListView) findViewById(R.id.lv_auth_choice);
		adapter = new authAdapter();
		authListView.setAdapter(adapter);
		authListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				Intent data = new Intent();
				// The index is sent as a string: tapping the second row gives "1" with the label
				// 仅好友查看.
				data.putExtra("choice_id", "" + position);
				data.putExtra("choice_name", values[position]);
				// Callers must check for result code 2015 rather than RESULT_OK to read this
				// choice.
				setResult(2015, data);
				finish();
			}

		});
	}

	class authAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return values.length;
		}

		@Override
		public Object getItem(int position) {
			return values[position];
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated only when no recycled view is offered; recycled rows reuse the
			// TextView stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(AuthChoiceActivty.this)
						.inflate(R.layout.choice_values_item, null);
				holder = new ViewHolder();
				holder.textValue = (TextView) convertView
						.findViewById(R.id.tv_choice_values);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textValue.setText(values[position]);
			return convertView;
		}

		public class ViewHolder {
			private TextView textValue;
		}

	}

}
