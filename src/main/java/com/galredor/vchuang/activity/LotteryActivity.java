/*
 * Shows three string extras in text views under a fixed title, with a back button.
 */
package com.galredor.vchuang.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.galredor.vchuang.R;
import com.galredor.vchuang.base.BaseActivity;

/**
 * 在线抽奖: 显示 /api/loadlottery 返回的剩余点数、抽奖ID和确认提示
 */
public class LotteryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery);
		SetTitleText("在线抽奖");
		BackFinish();

		((TextView) findViewById(R.id.tv_lottery_sum)).setText(extra("lottery_sum"));
		((TextView) findViewById(R.id.tv_lottery_id)).setText(extra("lottery_id"));
		((TextView) findViewById(R.id.tv_lottery_tip)).setText(extra("lottery_tip"));
	}

	/**
	 * A missing extra becomes "", so setText never receives null.
	 */
	private String extra(String key) {
		String value = getIntent().getStringExtra(key);
		return value == null ? "" : value;
	}
}
