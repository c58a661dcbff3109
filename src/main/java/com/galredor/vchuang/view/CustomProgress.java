package com.galredor.vchuang.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.galredor.vchuang.R;

/**
 * A modal dialog with a spinner and a message ("正在登录中..." etc.); callers use the Dialog's
 * setCancelable, show and dismiss.
 */
public class CustomProgress extends Dialog {

	public CustomProgress(Context context, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_progress);
		((TextView) findViewById(R.id.custom_progress_message)).setText(message);
	}
}
