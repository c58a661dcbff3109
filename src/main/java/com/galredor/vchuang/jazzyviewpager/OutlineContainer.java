package com.galredor.vchuang.jazzyviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A page wrapper of {@link JazzyViewPager} around its one child (the page); the pager's adapter
 * unwraps it with getChildAt(0).
 */
public class OutlineContainer extends FrameLayout {

	public OutlineContainer(Context context) {
		this(context, null);
	}

	public OutlineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
