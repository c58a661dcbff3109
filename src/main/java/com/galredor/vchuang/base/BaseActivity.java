/*
 * Base class for the app's screens. It registers each instance with AppManager for its lifetime
 * and offers title, back-button and navigation helpers that work on whatever layout the subclass
 * has set.
 */
package com.galredor.vchuang.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galredor.vchuang.R;

/**
 * 所有界面的基类：标题栏、返回键、跳转，并登记到 AppManager
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity so AppManager.killActivity and killAllActivity can finish it
		// later.
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the activity before super.onDestroy, so the stack never keeps a destroyed
		// activity.
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 设置标题栏文字（text_base_title），title 可为 null
	 */
	public void SetTitleText(String title) {
		// Layouts without text_base_title are tolerated, and the call then does nothing. It must
		// run after setContentView.
		TextView tv = (TextView) findViewById(R.id.text_base_title);
		if (tv != null) {
			tv.setText(title == null ? "" : title);
		}
	}

	/**
	 * 显示标题栏返回键（image_back），点击关闭当前界面
	 */
	public void BackFinish() {
		View back = findViewById(R.id.image_back);
		// Without image_back in the layout, nothing is shown or wired.
		if (back == null) {
			return;
		}
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		// Null extras start the activity with a plain intent.
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}
}
