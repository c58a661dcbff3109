package com.galredor.vchuang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The bulletin marquee: after {@link #init} and {@link #startScroll} its text runs from the right
 * edge to the left, over and over.
 */
public class MyText extends TextView {

	private static final float STEP = 2f;
	private static final long FRAME_MS = 20;

	private String text = "";
	private float textWidth;
	private float viewWidth;
	/** x of the text's left edge. */
	private float x;
	private boolean measured;
	private boolean scrolling;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!scrolling)
				return;
			x -= STEP;
			if (x < -textWidth)
				x = viewWidth;
			invalidate();
			postDelayed(this, FRAME_MS);
		}
	};

	public MyText(Context context) {
		super(context);
	}

	public MyText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Measures the current text against the view (or, before layout, the screen) width. */
	@SuppressWarnings("deprecation")
	public void init(WindowManager windowManager) {
		text = getText() == null ? "" : getText().toString();
		textWidth = getPaint().measureText(text);
		viewWidth = getWidth();
		if (viewWidth == 0)
			viewWidth = windowManager.getDefaultDisplay().getWidth();
		x = viewWidth;
		measured = true;
	}

	/** Starts the endless scrolling. */
	public void startScroll() {
		if (!measured || scrolling)
			return;
		scrolling = true;
		post(tick);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0)
			viewWidth = w;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!measured) {
			super.onDraw(canvas);
			return;
		}
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		float y = (getHeight() - paint.descent() - paint.ascent()) / 2;
		canvas.drawText(text, x, y, paint);
	}
}
