/*
 * Shows a full-screen, left-aligned window in which five menu icons slide out from a parent icon
 * along an arc, each with its own animation. onCreate configures the window and then calls init.
 * init binds the click handlers, computes each icon's end point from an angle and a 300-pixel
 * radius, and starts all five animations. onClick reacts to the icons: four show a toast, the
 * fifth closes this screen and opens FriendDynamic, and the parent icon closes the screen.
 */
package com.galredor.vchuang.activity;

import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.galredor.vchuang.R;
import com.galredor.vchuang.base.BaseActivity;
import com.galredor.vchuang.utils.T;

/**
 * 
 * @description 扇形菜单界面
 */
public class AnimActivity extends BaseActivity implements View.OnClickListener {
	private ImageView parent;
	private ImageView menu1, menu2, menu3, menu4, menu5;
	private TranslateAnimation taMenu1, taMenu2, taMenu3, taMenu4, taMenu5;

	private int x, y;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// This is an assignment, not a bitwise OR, so it replaces every other flag on the window
		// with keep-screen-on.
		wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// Later replaced by p.alpha = 1.0f in the second setAttributes call, so the window ends
		// fully opaque.
		wl.alpha = 0.05f; // 设置窗口透明度,0.0f-1.0f
		window.setAttributes(wl);
		setContentView(R.layout.an_pop_layout);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = d.getHeight() * 1; // 高度设置为屏幕1.0
		p.width = d.getWidth() * 1; // 宽度设置为屏幕1.0
		p.alpha = 1.0f; // 设置本身透明度
		p.dimAmount = 0.0f; // 设置黑暗度
		getWindow().setAttributes(p); // 设置生效
		getWindow().setGravity(Gravity.LEFT); // 设置靠左对齐
		init();
	}

	private void init() {
		parent = (ImageView) findViewById(R.id.img_parent);
		menu1 = (ImageView) findViewById(R.id.menu1);
		menu2 = (ImageView) findViewById(R.id.menu2);
		menu3 = (ImageView) findViewById(R.id.menu3);
		menu4 = (ImageView) findViewById(R.id.menu4);
		menu5 = (ImageView) findViewById(R.id.menu5);

		parent.setOnClickListener(this);
		menu5.setOnClickListener(this);
		menu4.setOnClickListener(this);
		menu3.setOnClickListener(this);
		menu2.setOnClickListener(this);
		menu1.setOnClickListener(this);

		// The parent icon's screen position is the origin for all five paths; TranslateAnimation
		// treats these values as offsets from each icon's own laid-out position.
		int location[] = new int[2];
		parent.getLocationOnScreen(location);
		x = location[0];
		y = location[1];
		// Angles are measured from straight up: at 0, sin = 0 and cos = 1, so the end point is (x
		// - 50, y - 350), directly above the origin; the fixed -50 shifts every end point 50 left
		// and 50 up.
		taMenu1 = new TranslateAnimation(x, (float) (x + Math.sin(0) * 300
				- 50.0), y,
				(float) (y - Math.cos(0) * 300
						- 50.0));
		menu1.setAnimation(taMenu1);
		// Durations grow by 50 ms per icon, from 100 to 300, so icons farther along the arc arrive
		// later; setFillAfter keeps each icon at its end point.
		taMenu1.setDuration(100);
		taMenu1.setFillAfter(true);
		taMenu1.setFillBefore(false);

		taMenu2 = new TranslateAnimation(x, (float) (x + Math.sin(Math.PI / 6)
				* 300 - 50.0), y,
				(float) (y - Math.cos(Math.PI / 6) * 300
						- 50.0));
		menu2.setAnimation(taMenu2);
		taMenu2.setDuration(150);
		taMenu2.setFillAfter(true);
		taMenu2.setFillBefore(false);

		taMenu3 = new TranslateAnimation(x, (float) (x + Math.sin(Math.PI / 3)
				* 300 - 50.0), y,
				(float) (y - Math.cos(Math.PI / 3) * 300
						- 50.0));
		menu3.setAnimation(taMenu3);
		taMenu3.setDuration(200);
		taMenu3.setFillAfter(true);
		taMenu3.setFillBefore(false);

		// At 90 degrees sin = 1 and cos is about 0, so the end is about (x + 250, y - 50), level
		// with the origin.
		taMenu4 = new TranslateAnimation(x, (float) (x + Math.sin(Math.PI / 2)
				* 300 - 50.0), y,
				(float) (y - Math.cos(Math.PI / 2) * 300
						- 50.0));
		menu4.setAnimation(taMenu4);
		taMenu4.setDuration(250);
		taMenu4.setFillAfter(true);
		taMenu4.setFillBefore(false);

		// 120 degrees goes past horizontal: sin is about 0.866 and cos is -0.5, so the end is
		// about (x + 210, y + 100), below the origin.
		taMenu5 = new TranslateAnimation(x, (float) (x + Math.sin(Math.PI * 2 / 3)
				* 300 - 50.0), y,
				(float) (y - Math.cos(Math.PI * 2 / 3) * 300
						- 50.0));
		menu5.setAnimation(taMenu5);
		taMenu5.setDuration(300);
		taMenu5.setFillAfter(true);
		taMenu5.setFillBefore(false);

		menu1.setVisibility(View.VISIBLE);
		menu2.setVisibility(View.VISIBLE);
		menu3.setVisibility(View.VISIBLE);
		menu4.setVisibility(View.VISIBLE);
		menu5.setVisibility(View.VISIBLE);
		menu1.startAnimation(taMenu1);
		menu2.startAnimation(taMenu2);
		menu3.startAnimation(taMenu3);
		menu4.startAnimation(taMenu4);
		menu5.startAnimation(taMenu5);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu1:
			T.showShort(this, "menu1");
			break;
		case R.id.menu2:
			T.showShort(this, "menu2");
			break;
		case R.id.menu3:
			T.showShort(this, "menu3");
			break;
		case R.id.menu4:
			T.showShort(this, "menu4");
			break;
		case R.id.menu5:
			// Closes this menu screen and opens FriendDynamic in its place.
			finish();
			this.openActivity(FriendDynamic.class);
			break;
		case R.id.img_parent:
			// Only menu1 to menu4 are hidden here; menu5 keeps its state until the activity
			// finishes.
			menu1.setVisibility(View.GONE);
			menu2.setVisibility(View.GONE);
			menu3.setVisibility(View.GONE);
			menu4.setVisibility(View.GONE);
			finish();
			break;
		default:
			break;
		}

	}

}
