/*
 * Lets the user pick one of four dialing modes: each row is a click target, and clicking it checks
 * that row's checkbox and clears the other three, so the boxes act like one radio group.
 */
package com.galredor.vchuang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.galredor.vchuang.R;
import com.galredor.vchuang.base.BaseActivity;

/*
 * 功能：智能拨号界面
 * */
public class SmartDialActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout rlCallBack, rlDirect, rlSmartDial, rlChoice;
	/**
	 * These checkboxes are set only by code on row clicks; no listener is registered on them here.
	 */
	private CheckBox cbCallBack, cbDirect, cbSmartDial, cbChoice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_dial_layout);
		SetTitleText(this.getResources().getString(R.string.dialing_smart));
		BackFinish();
		init();
	}

	/**
	 * Each row id must match a case in onClick, or clicking that row does nothing.
	 */
	private void init() {
		rlCallBack = (RelativeLayout) this.findViewById(R.id.rl_smart_callback);
		rlChoice = (RelativeLayout) this.findViewById(R.id.rl_smart_choice);
		rlDirect = (RelativeLayout) this.findViewById(R.id.rl_smart_direct);
		rlSmartDial = (RelativeLayout) this.findViewById(R.id.rl_smart_dial);

		cbCallBack = (CheckBox) this.findViewById(R.id.cb_smart_callback);
		cbChoice = (CheckBox) this.findViewById(R.id.cb_smart_choice);
		cbDirect = (CheckBox) this.findViewById(R.id.cb_smart_direct);
		cbSmartDial = (CheckBox) this.findViewById(R.id.cb_smart_dial);

		rlCallBack.setOnClickListener(this);
		rlChoice.setOnClickListener(this);
		rlDirect.setOnClickListener(this);
		rlSmartDial.setOnClickListener(this);
	}

	/**
	 * Each case sets all four boxes, so exactly one is checked after any row click, whatever the
	 * state was before.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_smart_callback:
			cbCallBack.setChecked(true);
			cbChoice.setChecked(false);
			cbDirect.setChecked(false);
			cbSmartDial.setChecked(false);
			break;
		case R.id.rl_smart_direct:
			cbCallBack.setChecked(false);
			cbChoice.setChecked(false);
			cbDirect.setChecked(true);
			cbSmartDial.setChecked(false);
			break;
		case R.id.rl_smart_dial:
			cbCallBack.setChecked(false);
			cbChoice.setChecked(false);
			cbDirect.setChecked(false);
			cbSmartDial.setChecked(true);
			break;
		case R.id.rl_smart_choice:
			cbCallBack.setChecked(false);
			cbChoice.setChecked(true);
			cbDirect.setChecked(false);
			cbSmartDial.setChecked(false);
			break;
		}
	}
}
