/*
 * Stand-in for the third-party "satellite menu" library (android.view.ext), which no Maven
 * registry serves. A FrameLayout with a round main button at its bottom-left corner; a tap on
 * it shows or hides the items (ImageViews with their drawables) on a quarter circle around it;
 * a tap on an item hides them and reports the item's id to the listener.
 * For tests: the main button has the tag "satellite_main", item N the tag "satellite_item_N".
 */
package android.view.ext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SatelliteMenu extends FrameLayout {
	public interface SateliteClickedListener {
		void eventOccured(int id);
	}

	private final List<View> itemViews = new ArrayList<View>();
	private final TextView mainButton;
	private SateliteClickedListener listener;
	private boolean open;

	public SatelliteMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mainButton = new TextView(context);
		mainButton.setTag("satellite_main");
		mainButton.setText("+");
		mainButton.setTextSize(24);
		mainButton.setTextColor(Color.WHITE);
		mainButton.setGravity(Gravity.CENTER);
		mainButton.setBackgroundDrawable(circle(0xff2a9df4));
		int size = dp(48);
		addView(mainButton, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.LEFT));
		mainButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOpen(!open);
			}
		});
	}

	public void addItems(List<SatelliteMenuItem> items) {
		for (final SatelliteMenuItem item : items) {
			ImageView view = new ImageView(getContext());
			view.setTag("satellite_item_" + item.id);
			view.setImageResource(item.imgResourceId);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			view.setVisibility(open ? VISIBLE : GONE);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setOpen(false);
					if (listener != null) {
						listener.eventOccured(item.id);
					}
				}
			});
			itemViews.add(view);
			// the main button stays on top
			addView(view, getChildCount() - 1);
		}
		placeItems();
	}

	public void setOnItemClickedListener(SateliteClickedListener listener) {
		this.listener = listener;
	}

	/** Lays the items out on a quarter circle (right to up) around the main button. */
	private void placeItems() {
		int n = itemViews.size();
		int size = dp(40), distance = dp(110), offset = (dp(48) - size) / 2;
		for (int i = 0; i < n; i++) {
			double angle = n == 1 ? 0 : Math.PI / 2 * i / (n - 1);
			LayoutParams lp = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.LEFT);
			lp.leftMargin = offset + (int) Math.round(distance * Math.cos(angle));
			lp.bottomMargin = offset + (int) Math.round(distance * Math.sin(angle));
			itemViews.get(i).setLayoutParams(lp);
		}
	}

	private void setOpen(boolean open) {
		this.open = open;
		mainButton.setText(open ? "\u00d7" : "+");
		for (View v : itemViews) {
			v.setVisibility(open ? VISIBLE : GONE);
		}
	}

	private static GradientDrawable circle(int color) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setColor(color);
		return d;
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}
}
