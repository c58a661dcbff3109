package com.galredor.vchuang.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller with a fixed, slower duration; MainFragment puts it into the banner ViewPager's
 * mScroller field (an android.widget.Scroller in support-v4) so the banner slides slowly.
 */
public class FixedScroller extends Scroller {

	private static final int DURATION = 1000;

	public FixedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
