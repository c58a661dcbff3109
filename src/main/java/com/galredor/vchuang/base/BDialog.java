/*
 * Dialog shell that inflates a fixed layout, sets the title text, appends the caller's view into a
 * LinearLayout and shows zero, one or two buttons depending on count. A constructor only stores
 * these values and onCreate applies them, so the view and listener must be ready before the dialog
 * is first shown.
 */
package com.galredor.vchuang.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galredor.vchuang.R;

/**
 * 自定义显示的dialog：标题、自定义View和最多两个按钮
 *
 */
public class BDialog extends Dialog {

	Context context;
	String title;
	View view;
	View.OnClickListener onClickListener;
	private int count;
	private View.OnClickListener cancleListener;

	public BDialog(Context context, String title, View view, int count, View.OnClickListener onClickListener) {
		super(context, R.style.Dialog);
		this.context = context;
		this.title = title;
		this.view = view;
		this.onClickListener = onClickListener;
		this.count = count;
	}

	/**
	 * This form leaves count at 0 and onClickListener null, so onCreate hides both buttons and the
	 * divider.
	 */
	public BDialog(Context context, String title, View view, View.OnClickListener onClickListener) {
		super(context, R.style.Dialog);
		this.context = context;
		this.title = title;
		this.view = view;
		this.cancleListener = onClickListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.another_dialog);
		Button btn_confir=(Button) findViewById(R.id.authMobile_confir);
		Button btn_cancel=(Button) findViewById(R.id.authMobile_cancel);
		TextView textv_title=(TextView) findViewById(R.id.textv_title);
		View viewCenter=findViewById(R.id.view_center);
		textv_title.setText(title);
		LinearLayout mainLayout=(LinearLayout) findViewById(R.id.relayout_addview);
		// addView throws IllegalStateException if the view already has a parent, so one view can
		// sit in only one BDialog at a time.
		mainLayout.addView(view);
		// Both buttons share one listener, which must tell them apart by view ID.
		btn_confir.setOnClickListener(onClickListener);
		btn_cancel.setOnClickListener(onClickListener);	
		// count 1 keeps only the confirm button; 0 hides both buttons and the divider; any other
		// value, e.g. 2 or -1, shows all three.
		if(count == 1){
			btn_cancel.setVisibility(View.GONE);
			viewCenter.setVisibility(View.GONE);
		}else if(count == 0){
			btn_confir.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			viewCenter.setVisibility(View.GONE);
		}else{
			btn_confir.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);
			viewCenter.setVisibility(View.VISIBLE);
		}
	}
}
