package com.galredor.vchuang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView for {@link PullToRefreshLayout}: can be pulled down at its top and up at its bottom.
 */
public class PullableListView2 extends ListView implements Pullable {

	public PullableListView2(Context context) {
		super(context);
	}

	public PullableListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		if (getCount() == 0 || getChildCount() == 0)
			return true;
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0 || getChildCount() == 0)
			return true;
		View last = getChildAt(getChildCount() - 1);
		return getLastVisiblePosition() == getCount() - 1 && last.getBottom() <= getMeasuredHeight();
	}
}
