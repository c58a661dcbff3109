/*
 * Listens for phone events to show an image overlay on an incoming call and remove it when the
 * line goes idle. onReceive records the screen size and either stores the outgoing number or, on
 * the first other event, registers stateListener_ with a static TelephonyManager. From then on,
 * call-state changes go through that listener, which calls showFloatView on ringing and
 * closeFloatView on idle. The listener belongs to the receiver instance that registered it, so its
 * context_, wm and myFV are that instance's fields.
 */
package com.galredor.vchuang.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galredor.vchuang.R;
import com.galredor.vchuang.activity.CallBackActivity;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.ImageLoaderManager;
import com.galredor.vchuang.view.MyFloatView;

public class CallPhoneReceiver extends BroadcastReceiver {
	/**
	 * Static so that registration happens once per process; while it is non-null, later broadcasts
	 * skip the listen call.
	 */
	public static TelephonyManager manager;
	public static int isJieTong = 0;
	public static String IN_NUMBER = "";
	/**
	 * Set from the outgoing-call broadcast and kept until the next outgoing call overwrites it.
	 */
	public static String DAIL_NUMBER = "";
	/**
	 * Read again on every broadcast; showFloatView uses them for the overlay's size.
	 */
	int screenHeight, screenWidth;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context_ = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {// 拨出电话
			DAIL_NUMBER = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		} else {// 电话状态变化
			// The first non-outgoing broadcast, for example a phone-state change, creates the
			// manager and registers the listener; after that this branch does nothing.
			if (manager == null) {
				System.out.println("manager是空。，新建");
				manager = (TelephonyManager) context_
						.getSystemService(Context.TELEPHONY_SERVICE);
				manager.listen(stateListener_, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
	}

	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;
	private View layoutShow_;
	Context context_ = null;

	private MyFloatView myFV = null;

	public final PhoneStateListener stateListener_ = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:// 响铃
					Log.d("来电振铃号码",incomingNumber);
					// An incoming ring closes the callback screen if it is open.
					if (CallBackActivity.instance != null){
						CallBackActivity.instance.finish();
					}
					// The overlay appears only when a username is saved, login data exists with a
					// non-empty image URL, and the ismysoftware flag is "1". Setting the flag to
					// "2" right after means a second ring shows nothing until other code sets it
					// back to "1".
					if(!SharePreferce.getInstance(context_).getString("username").equals("")&&MyApplication.getInstance().getLoginStep1Code0()!=null
							&& !MyApplication.getInstance().getLoginStep1Code0().data.app.shelterimg.equals("")&&SharePreferce.getInstance(context_).getString("ismysoftware").equals("1")){
						showFloatView("");
						SharePreferce.getInstance(context_).setCache("ismysoftware","2");
					}
					// Stops and releases the callback screen's player so its sound does not play
					// over the ringtone; the field is set to null so the next ring skips this
					// step.
					try {
						if (CallBackActivity.mediaPlayer != null) {
							CallBackActivity.mediaPlayer.stop();
							CallBackActivity.mediaPlayer.release();
							CallBackActivity.mediaPlayer = null;
						}
					}catch (Exception e){
						e.printStackTrace();
						// The catch repeats the release and null steps, so the field still ends up
						// null after a failed stop.
						CallBackActivity.mediaPlayer.release();
						CallBackActivity.mediaPlayer = null;
					}

					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:// 接听
					Log.d("TAG接听","CALL_STATE_OFFHOOK");

					break;
				// Idle covers both a finished call and a ring that was never answered.
				case TelephonyManager.CALL_STATE_IDLE: // 挂断
					closeFloatView();
					Log.d("TAG挂断","CALL_STATE_IDLE");
					break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	private void showFloatView(String text) {
		// A new view is built on each ring, and myFV is overwritten; closeFloatView removes only
		// the view it currently holds.
		myFV = new MyFloatView(context_);
		myFV.setBackgroundResource(R.drawable.add_friends);
		myFV.setScaleType(ImageView.ScaleType.CENTER_CROP);
		/***************显示图片****************/

		new ImageLoaderManager(context_)
				.setViewImage(myFV, MyApplication.getInstance().getLoginStep1Code0().data.app.shelterimg);

		layoutShow_ = LayoutInflater.from(context_).inflate(R.layout.layout_show, null);
		Button close_ = (Button) layoutShow_.findViewById(R.id.btn_close);
		TextView text_ = (TextView) layoutShow_.findViewById(R.id.text);
		text_.setText(text);
		close_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("onCloseView", "关闭");
				CallPhoneReceiver.this.onCloseView();
			}
		});
		wm = (WindowManager) context_.getSystemService(Context.WINDOW_SERVICE);
		// This params object comes from the application and is changed in place, so other users of
		// it see these values.
		wmParams = MyApplication.getInstance().getMywmParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.gravity = Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = screenWidth;
		// The overlay is pinned to the top, full width and one third of the screen height; for
		// example, a 1080×1920 screen gives a 1080×640 window.
		wmParams.height = screenHeight / 3;
		wm.addView(myFV, wmParams);
	}

	//关闭窗口
	private void onCloseView() {

		// Runs from the close button's listener; it acts only while wm is set and layoutShow_
		// exists, then clears wm.
		Log.e("onCloseView", "111111");
		if (wm != null && layoutShow_ != null) {
			Log.e("onCloseView", "22222");
			wm.removeView(layoutShow_);
			wm = null;
		}
	}
	//关闭窗口
	private void closeFloatView() {

		// Called on every idle state; myFV is not cleared, so the view object stays referenced
		// until the next ring replaces it.
		Log.e("onCloseView", "111111");
		// Clearing wm makes a repeated IDLE do nothing; showFloatView fetches wm again before
		// adding.
		if (wm != null && myFV != null) {
			Log.e("onCloseView", "22222");
			wm.removeView(myFV);
			wm = null;


		}
	}
}
