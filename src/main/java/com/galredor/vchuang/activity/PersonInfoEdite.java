/*
 * Edits the user's profile: the form starts from the profile cached in MyApplication, and the user
 * changes fields, sex, birthday and avatar through dialogs or a picker activity. Choosing a
 * birthday rewrites the birthday text, and a TextWatcher then recomputes the constellation field
 * through getXingZuo. An avatar returned by the picker is rotated, cropped and stored as a Base64
 * JPEG string that submitInfoParams sends. Confirming shows a progress dialog and posts the signed
 * form; on success the returned head_ico is copied into the cached profile and the activity
 * finishes.
 */
package com.galredor.vchuang.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galredor.vchuang.R;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.base.BDialog;
import com.galredor.vchuang.base.BaseActivity;
import com.galredor.vchuang.bean.LoginStep1Code0;
import com.galredor.vchuang.http.HttpTool;
import com.galredor.vchuang.http.JsonObjectPostRequest;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.Base64Coder;
import com.galredor.vchuang.utils.ImageLoaderManager;
import com.galredor.vchuang.utils.ImageUtil;
import com.galredor.vchuang.utils.L;
import com.galredor.vchuang.utils.MD5Util;
import com.galredor.vchuang.utils.T;
import com.galredor.vchuang.view.CircleImageView;
import com.galredor.vchuang.view.CustomProgress;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoEdite extends BaseActivity implements View.OnClickListener {
	/**
	 * Shared by the birthday click case, which sets the picker's start date, and by Datelistener,
	 * which stores the picked date; month is zero-based as in Calendar and DatePicker.
	 */
	private int year, month, day;
	private EditText etNickName;
	private TextView tvSex;
	private EditText etArea;
	private EditText etSignature;
	private CircleImageView civImg;
	private TextView tvBirthday, tvTaurus, tvNumber, tvRight;
	private Dialog choiceSex;
	private SharePreferce shareTool;
	private Uri imgUri;
	private Bitmap civAvatorBitmap;
	private String picPath = null;
	private byte[] avatarBytes;
	/**
	 * Base64 text of the cropped avatar JPEG; it stays empty until onActivityResult gets a
	 * picture, and it is sent as-is as "uploadimg".
	 */
	private String civAvatorfile = "";
	private ImageUtil imageUtil;
	/**
	 * Points at the cached profile object, and init reads every initial field value from it.
	 */
	private LoginStep1Code0.iminfo editeIminfo;
	private CustomProgress customProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_info_edite_layout);
		SetTitleText(getResources().getString(R.string.edite_info));
		shareTool = SharePreferce.getInstance(getApplicationContext());
		BackFinish();
		imageUtil = new ImageUtil();
		new ImageLoaderManager(this);
		editeIminfo = MyApplication.getInstance().getLoginStep1Code0().data.iminfo;
		init();
	}

	// 初始化界面
	private void init() {
		tvRight = (TextView) findViewById(R.id.base_right);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setOnClickListener(this);
		tvRight.setText(getResources().getString(R.string.dialog_sure));
		etNickName = (EditText) findViewById(R.id.et_name_edite);
		tvSex = (TextView) findViewById(R.id.tv_sex_edite);
		etArea = (EditText) findViewById(R.id.et_area_edite);
		etSignature = (EditText) findViewById(R.id.et_signature_edite);
		civImg = (CircleImageView) findViewById(R.id.person_civ);
		tvBirthday = (TextView) findViewById(R.id.tv_birthday_edite);
		tvTaurus = (TextView) findViewById(R.id.tv_taurus_edite);
		tvNumber = (TextView) findViewById(R.id.tv_user_phone_number);
		tvNumber.setText(shareTool.getString("username"));
		// An empty cached address is shown as the placeholder text, and that text is what gets
		// submitted unless the user edits it.
		if (editeIminfo.address.equals("")) {
			etArea.setText("未知");
		} else {
			etArea.setText(editeIminfo.address);
		}
		tvBirthday.setText(editeIminfo.birthday);
		// 初始化控件显示内容
		if (!editeIminfo.name.equals(""))
			etNickName.setText(editeIminfo.name);
		// Cached sex "0" shows the first label and any other value, including empty, shows the
		// second; submitInfoParams maps them back so "0" and "1" round-trip unchanged.
		if (!editeIminfo.sex.equals("")) {
			if (editeIminfo.sex.equals("0")) {
				tvSex.setText("男");
			} else {
				tvSex.setText("女");
			}
		} else {
			tvSex.setText("女");
		}
		if (!editeIminfo.constellation.equals("")) {
			tvTaurus.setText(editeIminfo.constellation);
		} else {
			tvTaurus.setText("");
		}
		if (!editeIminfo.sign.equals("")) {
			etSignature.setText(editeIminfo.sign);
		} else {
			etSignature.setText("");
		}
		initImageLoader();
		civImg.setOnClickListener(this);
		etNickName.setOnClickListener(this);
		tvSex.setOnClickListener(this);
		etArea.setOnClickListener(this);
		etSignature.setOnClickListener(this);
		tvBirthday.setOnClickListener(this);
		tvTaurus.setOnClickListener(this);
		// The watcher is added after the initial setText calls, so only dates picked later trigger
		// getXingZuo; it fires on every text change of the birthday field.
		tvBirthday.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int count,
					int after) {
				tvTaurus.setText(getXingZuo(tvBirthday.getText().toString()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	// 初始化圆形头像显示
	private void initImageLoader() {
		// loadImage does not bind to a view, so the listener below puts the bitmap on civImg
		// itself; the launcher icon is set for stub, empty URL and failure.
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// 加载网络图片
		imageLoader.loadImage(MyApplication.getInstance().getLoginStep1Code0().data.iminfo.head_ico,
				options, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						// A failed load clears the avatar rather than leaving an earlier bitmap.
						civImg.setImageBitmap(null);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);

						civImg.setImageBitmap(loadedImage);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_back:
			finish();
			break;
		case R.id.base_right:
			// The progress dialog is dismissed only by the request's response or error listener in
			// submitPersonalInfo.
			customProgress = new CustomProgress(this, "修改中...");
			customProgress.setCancelable(true);
			customProgress.show();
			submitPersonalInfo();
			break;
		// 点击头像更换头像
		case R.id.person_civ:
			Intent intent = new Intent(this, SelectPicActivity.class);
			// 114 is the request code that onActivityResult matches to take the picked photo path.
			startActivityForResult(intent, 114);

			break;
		// 切换性别
		case R.id.tv_sex_edite:
			View view = LayoutInflater.from(this).inflate(R.layout.choice_sex,
					null);
			final CheckBox girl = (CheckBox) view
					.findViewById(R.id.choice_femail);
			final CheckBox boy = (CheckBox) view.findViewById(R.id.choice_mail);
			// The dialog starts with the box matching the current label checked, so a label that
			// is not the male one preselects the female box.
			if (tvSex.getText().toString().equals("男")) {
				boy.setChecked(true);
				girl.setChecked(false);
			} else {
				boy.setChecked(false);
				girl.setChecked(true);
			}
			// A CheckBox has already toggled itself when its click listener runs, so each listener
			// reads the other box and sets both; after any click exactly one box is checked.
			girl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (boy.isChecked()) {
						boy.setChecked(false);
						girl.setChecked(true);
					} else {
						boy.setChecked(true);
						girl.setChecked(false);
					}
				}
			});
			boy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (girl.isChecked()) {
						boy.setChecked(true);
						girl.setChecked(false);
					} else {
						boy.setChecked(false);
						girl.setChecked(true);
					}
				}
			});
			// The listener does not check which dialog view was clicked; it copies the checked box
			// into tvSex and dismisses.
			choiceSex = new BDialog(this, "选择性别", view, 2,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (girl.isChecked()) {
								tvSex.setText("女");
							} else if (boy.isChecked()) {
								tvSex.setText("男");
							} else {
								tvSex.setText("未设置");
							}
							choiceSex.dismiss();
						}
					});
			choiceSex.show();

			break;
		// 生日
		case R.id.tv_birthday_edite:
			final Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
			// The start date comes from the "im_birthday" preference in year-month-day form, not
			// from the birthday text on screen.
			String savedBir = shareTool.getString("im_birthday");
			if (!savedBir.equals("")) {
				String[] temp = savedBir.split("-");
				year = Integer.parseInt(temp[0]);
				// Stored months are one-based, so "1990-05-03" opens the picker at year 1990,
				// month 4, day 3.
				month = Integer.parseInt(temp[1]) - 1;
				day = Integer.parseInt(temp[2]);
			} else {
				Date mydate = new Date(); // 获取当前日期Date对象
				mycalendar.setTime(mydate);// /为Calendar对象设置时间为当前日期
				year = mycalendar.get(Calendar.YEAR); // 获取Calendar对象中的年
				month = mycalendar.get(Calendar.MONTH);// 获取上Calendar对象中的月
				day = mycalendar.get(Calendar.DAY_OF_MONTH);// 获取这个月的第几天
			}
			// 生成一个日期对话框，该对话框已经集成了日期选择器
			// DatePickerDialog的第二个构造参数指定了当用户选择好日期时激发的OnDateSetListener监听器
			DatePickerDialog dpd = new DatePickerDialog(this, Datelistener,
					year, month, day);
			dpd.show();

			break;
		}
	}

	/** 生日设置日期监听 */
	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {

		/**
		 * params：view：该事件关联的组件 params：myyear：当前选择的年 params：monthOfYear：当前选择的月
		 * params：dayOfMonth：当前选择的日
		 */
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			// Stores the picked date, then updateDate writes it as year-(month+1)-day without zero
			// padding, for example 1990, 4, 3 gives "1990-5-3", which the TextWatcher turns into a
			// constellation.
			year = myyear;
			month = monthOfYear;
			day = dayOfMonth;
			// 更新日期
			updateDate();

		}

		// 当DatePickerDialog关闭时，更新日期显示
		private void updateDate() {
			// 在TextView上显示日期

			tvBirthday.setText(new StringBuilder().append(year).append("-")
					.append((month + 1)).append("-").append(day).toString());
		}
	};

	/** 提交服务器数据 */
	public void submitPersonalInfo() {

		// Posts the form built by submitInfoParams; both listeners dismiss customProgress, and
		// only errcode 0 updates the cache and closes the screen.
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();

		JsonObjectPostRequest editRequest = new JsonObjectPostRequest(
				"http://203.0.113.10:1015/api/personalinfoedit",new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						Log.e("success", response.toString());
						customProgress.dismiss();

						int errcode;
						try {
							errcode = new JSONObject(response.toString()).getInt("errcode");
							String errmsg = new JSONObject(response.toString())
							.getString("errmsg");
							if(0 == errcode){
								JSONObject json =  new JSONObject(response.toString()).getJSONObject("data");
								// Only head_ico is copied back from the response into the cached
								// profile; the other edited fields are not written there by this
								// code.
								MyApplication.getInstance().getLoginStep1Code0().data.iminfo.head_ico = json.getString("head_ico");
								finish();
								T.showShort(getApplicationContext(), errmsg);
							}else{
								T.showShort(getApplicationContext(), errmsg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						Log.e("error", "请求失败");
						customProgress.dismiss();
						T.showShort(getApplicationContext(), "请先检测网络在重试");
					}
				}, submitInfoParams());

		requestQueue.add(editRequest);
	}

	/** 算星座 */
	public String getXingZuo(String date) {
		// Drops everything up to the first "-", the year, and splits the rest into month and day.
		String[] parts = date.substring(date.indexOf("-") + 1).split("-");
		// 日期可能未补零（如 1990-5-3），按月日两位拼接
		if (parts.length > 1 && parts[1].length() < 2) {
			parts[1] = "0" + parts[1];
		}
		// Month and day are joined into one number in MMDD form; an unpadded month makes no
		// difference, because "5"+"03" and "05"+"03" both parse to 503.
		String temp = parts.length > 1 ? parts[0] + parts[1] : parts[0];
		L.e(temp);
		int bir = Integer.parseInt(temp);
		// Each sign covers an open interval of MMDD values; 503 lies between 420 and 522 and gets
		// the second sign, while a value such as 1225 or 105 matches no interval and falls through
		// to the last one.
		return (320 < bir && bir < 421) ? "白羊座" : (420 < bir && bir < 522) ? "金牛座"
				: (521 < bir && bir < 622) ? "双子座"
						: (621 < bir && bir < 723) ? "巨蟹座"
								: (722 < bir && bir < 824) ? "狮子座"
										: (823 < bir && bir < 924) ? "处女座"
												: (923 < bir && bir < 1024) ? "天秤座"
														: (1023 < bir && bir < 1123) ? "天蝎座"
																: (1122 < bir && bir < 1222) ? "射手座"
																		: (219 < bir && bir < 321) ? "双鱼座"
																				: (120 < bir && bir < 220) ? "水瓶座"
																						: "摩羯座";
	}

	/** 添加请求参数 */
	private Map submitInfoParams() {

		String tempBir;
		// After the dashes are removed, a date is shorter than 10 characters, so this branch pads
		// month and day to two digits: "1990-5-3" becomes "1990-05-03".
		if (!tvBirthday.getText().toString().equals("") && tvBirthday.getText().toString().replace("-", "").length() < 10) {
			String tempStr[] = tvBirthday.getText().toString().split("-");
			if (tempStr[1].length() < 2) {
				tempStr[1] = "0" + tempStr[1];
			}
			if (tempStr[2].length() < 2) {
				tempStr[2] = "0" + tempStr[2];
			}

			tempBir = tempStr[0] + "-" + tempStr[1] + "-" + tempStr[2];
		} else {
			tempBir = tvBirthday.getText().toString();
		}
		String tempSex;
		// Only the female label is sent as "1"; the male label and "未设置" are both sent as "0".
		if (tvSex.getText().toString().equals("女")) {
			tempSex = "1";
		} else {
			tempSex = "0";
		}
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("appid", "31");
		ps.put("username", shareTool.getString("username"));
		ps.put("password", "1");
		ps.put("timeline", new Date().getTime() / 1000 + "");
		ps.put("sex", tempSex);
		ps.put("age", "18");
		ps.put("birthday", tempBir);
		ps.put("address", etArea.getText().toString());
		ps.put("signature", etSignature.getText().toString());
		ps.put("constellation", tvTaurus.getText().toString());
		ps.put("name", etNickName.getText().toString());
		// Empty unless an avatar was picked in this session.
		ps.put("uploadimg", civAvatorfile);
		// Signed over all the fields above before "sign" is added, so the signature does not cover
		// itself.
		String sign_str = MD5Util.MD5(HttpTool.caculateSign(ps))
				.toLowerCase();
		ps.put("sign", sign_str);
		return ps;
	}

	/**
	 * Scales each axis on its own, so the aspect ratio can change: 200x100 resized to 100x100 uses
	 * factors 0.5 and 1.0.
	 */
	public Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = ((float) w) / width;
		float scaleHeight = ((float) h) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width,
				height, matrix, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Receives the compressed JPEG bytes for the avatar in the 114 case.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		switch (requestCode) {

		case 114:
			// A cancelled picker leaves the current avatar and civAvatorfile unchanged.
			if (resultCode == RESULT_OK) {
				civImg.setImageBitmap(null);
				picPath = data.getStringExtra("photo_path");
				// The photo's rotation is read from the file at picPath and undone before
				// cropping, so the preview and the upload match the picture's intended
				// orientation.
				int degree = imageUtil.readPictureDegree(picPath);
				civAvatorBitmap = new ImageUtil().getimage(picPath);
				Bitmap newbitmap = imageUtil.rotateBitmap(degree,
						civAvatorBitmap);
				Bitmap iv_bitmap = imageUtil.ImageCrop(newbitmap);
				/** 将bitmap转成byte[] */
				civImg.setImageBitmap(iv_bitmap);
				// The same cropped bitmap shown in civImg is JPEG-compressed at quality 90, and
				// its bytes are Base64-encoded into civAvatorfile for the next submit.
				iv_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
				avatarBytes = stream.toByteArray();
				// 转码 (将byte[]字节流转码成字符串)
				civAvatorfile = new String(Base64Coder
						.encodeLines(avatarBytes));
			}
			break;
		}
	}
}
