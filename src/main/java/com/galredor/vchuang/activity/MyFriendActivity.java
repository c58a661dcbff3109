package com.galredor.vchuang.activity;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galredor.vchuang.R;
import com.galredor.vchuang.base.BaseActivity;
import com.galredor.vchuang.view.SideBar;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MyFriendActivity extends BaseActivity implements View.OnClickListener
{
	private Drawable rightImgDrawable;
	private Resources resources;
	private ImageView imgRightBase;
	private SideBar sideBar;
	private TextView dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_friend_layout);
		SetTitleText(getResources().getString(R.string.my_friend));
		BackFinsh();
		init();
	}

	/**
	 * 初始化
	 */
	private void init()
	{
		resources = getResources();
		imgRightBase = (ImageView) findViewById(R.id.img_base_right);
		imgRightBase.setVisibility(View.VISIBLE);
		imgRightBase.setBackgroundResource(R.drawable.add_friends);
		imgRightBase.setOnClickListener(this);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
	}

	@Override
	public void onClick(View v)
	{
		int resId = v.getId();
		switch (resId)
		{
			default:
				break;
		}
	}
}
