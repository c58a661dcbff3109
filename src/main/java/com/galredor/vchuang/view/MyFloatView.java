package com.galredor.vchuang.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image shown over the screen while a call rings; added by CallPhoneReceiver to the
 * WindowManager (not touchable, so it needs no touch handling).
 */
public class MyFloatView extends ImageView {

	public MyFloatView(Context context) {
		super(context);
	}
}
