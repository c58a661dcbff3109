package com.galredor.vchuang.jazzyviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A page wrapper of {@link JazzyViewPager} that draws a thin outline around its one child (the
 * page); the pager's adapter unwraps it with getChildAt(0).
 */
public class OutlineContainer extends FrameLayout {

	private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);

	public OutlineContainer(Context context) {
		this(context, null);
	}

	public OutlineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		int stroke = Util.dpToPx(getResources(), 2);
		outline.setStyle(Paint.Style.STROKE);
		outline.setColor(Color.WHITE);
		outline.setStrokeWidth(stroke);
		int pad = Util.dpToPx(getResources(), 10);
		setPadding(pad, pad, pad, pad);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float half = outline.getStrokeWidth() / 2;
		canvas.drawRect(half, half, getWidth() - half, getHeight() - half, outline);
	}
}
