/*
 * Lets the user compose a post of text, up to nine pictures, a location and a visibility setting.
 * Picture paths collect in bitmapAddress, which drives GridAdapter, and every change posts message
 * 1 to the handler, which refreshes the grid and sets its height. Location and visibility come
 * back from other screens through onActivityResult and are kept in fields. The send button does no
 * network work: it packs the text, location, coordinates, visibility code, an isimage flag and the
 * path list into an Intent and returns it with result code 1005. publishCauserie and submitPicture
 * post to a server in that order, chained by a tag, and both read listDir, a bitmap list separate
 * from bitmapAddress.
 */
package com.galredor.vchuang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.galredor.vchuang.R;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.base.BaseActivity;
import com.galredor.vchuang.http.HttpTool;
import com.galredor.vchuang.http.JsonObjectPostRequest;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.Base64Coder;
import com.galredor.vchuang.utils.Des3;
import com.galredor.vchuang.utils.ImageUtil;
import com.galredor.vchuang.utils.L;
import com.galredor.vchuang.utils.MD5Util;
import com.galredor.vchuang.utils.T;
import com.galredor.vchuang.view.CustomProgress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: WriteCauserie
 * @Description:写说说界面
 * 
 */
public class WriteCauserie extends BaseActivity implements OnClickListener {

	private GridView noScrollgridview;
	private GridAdapter adapter;
	private EditText etContent;
	/**
	 * Request code for the camera intent, matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0;
	/**
	 * Request code for the location picker opened from the location row.
	 */
	private static final int GETPOI = 1;
	/**
	 * Static, so it is shared by every instance; getCachePath sets it in onCreate, and camera
	 * pictures are saved under it.
	 */
	public static String cachePath;
	/**
	 * Bitmaps counted by publishCauserieParams as imgnum and encoded by submitPictureParams;
	 * distinct from the path list the grid shows.
	 */
	private List<Bitmap> listDir;
	private TextView tvSend;
	private TextView info;
	private TextView poi;
	private CustomProgress puDialog;
	private RelativeLayout rlAuthChoice;
	private TextView tvAuth;
	private TextView choiceLocation;
	/**
	 * Chosen location; poiName set to "不显示" means no location, and the coordinates keep their
	 * previous values in that case.
	 */
	private String poiX = "";
	private String poiY = "";
	private String poiName = "";
	/**
	 * Visibility code, sent as powercode and returned as authSee; replaced by choice_id from the
	 * visibility screen (request 9219).
	 */
	private String authSee = "0";
	private LinearLayout ll_location;
	private SharePreferce shareTool;
	/**
	 * Paths of the chosen pictures, in the order they were added; this list is what the send
	 * button returns as "listlist".
	 */
	private ArrayList<String> bitmapAddress = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_causerie);
		shareTool = SharePreferce.getInstance(this);
		etContent = (EditText) findViewById(R.id.causerie_content);
		SetTitleText("发表说说");
		listDir = new ArrayList<Bitmap>();
		BackFinish();
		// Must run before any camera result arrives, since saved file names are built from
		// cachePath.
		getCachePath();
		Init();
	}

	public void Init() {
		info = (TextView) findViewById(R.id.info);
		poi = (TextView) findViewById(R.id.poi);
		((MyApplication) getApplication()).addressText = info;
		((MyApplication) getApplication()).poiText = poi;
		rlAuthChoice = (RelativeLayout) findViewById(R.id.auth_setting);
		tvAuth = (TextView) findViewById(R.id.text_auth);
		rlAuthChoice.setOnClickListener(this);

		noScrollgridview = (GridView) findViewById(R.id.add_gridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);

		ll_location = (LinearLayout) findViewById(R.id.ll_location);
		ll_location.setOnClickListener(this);
		choiceLocation = (TextView) findViewById(R.id.tv_causerie_location);
		noScrollgridview.setAdapter(adapter);

		tvSend = (TextView) findViewById(R.id.base_right);
		tvSend.setVisibility(View.VISIBLE);
		tvSend.setText("发表");
		tvSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isimage is "1" for text with pictures, "2" for pictures only and "0" for text
				// only; with both empty the post is refused with a toast. Example: two paths and
				// an empty text box give "2".
				String isimage;
				if (bitmapAddress.size() == 0
						&& etContent.getText().toString().equals("")) {
					T.showShort(WriteCauserie.this, "发表内容（图片）不能为空，请输入");
				} else {
					if (bitmapAddress.size() > 0) {
						if (etContent.getText().toString().equals("")) {
							isimage = "2";
						} else {
							isimage = "1";
						}

					} else {
						isimage = "0";
					}
					// The no-location marker is turned into an empty string so the caller receives
					// "" as the location.
					if (poiName.equals("不显示")) {
						poiName = "";
					}
					Intent it = new Intent();

					// 写说说跳转到说说界面
					it.putExtra("testmsg", etContent.getText().toString());
					it.putExtra("location", poiName);
					it.putExtra("lat", poiX);
					it.putExtra("lgt", poiY);
					it.putExtra("authSee", authSee);
					it.putExtra("isimage", isimage);
					it.putStringArrayListExtra("listlist", bitmapAddress);
					// Result code 1005 rather than RESULT_OK; the caller must match 1005 to read
					// these extras.
					setResult(1005, it);
					finish();
				}
			}
		});
	}

	/**
	 * Second step of a server publish: uploads the pictures under the img_tag saved by
	 * publishCauserie. On errcode 0 it sets RESULT_OK and closes the screen; any other errcode
	 * only shows errmsg, and a network error only shows a toast.
	 */
	public void submitPicture() {
		RequestQueue requestQueueImg = MyApplication.getInstance().getRequestQueue();
		JsonObjectPostRequest imageRequest = new JsonObjectPostRequest(
				"http://203.0.113.10:1015/api/qzoneimgsave", new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("success", response.toString());
						try {
							// A missing errcode or errmsg throws JSONException, which is only
							// printed, so the user sees nothing and the screen stays open.
							int errcode = new JSONObject(response.toString())
									.getInt("errcode");
							String errmsg = new JSONObject(response.toString())
									.getString("errmsg");
							if (errcode == 0) {
								T.showShort(WriteCauserie.this, errmsg);
								setResult(RESULT_OK);
								finish();
							} else {
								T.showShort(WriteCauserie.this, errmsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("error", "请求失败");
						T.showShort(WriteCauserie.this, "请先检测网络在重试");
					}
				}, submitPictureParams());
		requestQueueImg.add(imageRequest);
	}

	/**
	 * Each bitmap is JPEG-compressed at quality 50, Base64-encoded and followed by a comma; a null
	 * bitmap adds an empty entry but still a comma. The final comma is cut off, e.g. "A,B,"
	 * becomes "A,B". publishCauserie calls submitPicture only when listDir is non-empty, so there
	 * is at least one comma to cut.
	 */
	private Map submitPictureParams() {
		String ImageStr = "";
		for (Bitmap s : listDir) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			if (s != null) {
				s.compress(Bitmap.CompressFormat.JPEG, 50, stream);
			}
			ImageStr += Base64Coder.encodeLines(stream.toByteArray()) + ",";
		}
		Map<String, String> imgps = new HashMap<String, String>();
		imgps.put("appid", "31");
		imgps.put("username", shareTool.getString("username"));
		imgps.put("password", "1");
		imgps.put("tag", shareTool.getString("img_tag"));
		imgps.put("uploadimg",
				ImageStr.substring(0, ImageStr.lastIndexOf(",")));// 切割掉逗号
		// timeline is in whole seconds. The sign is the lowercase MD5 of HttpTool.caculateSign
		// over every parameter put so far, so sign must be added last and any parameter added
		// after it would not be covered.
		imgps.put("timeline", new Date().getTime() / 1000 + "");
		String md5 = MD5Util.MD5(HttpTool.caculateSign(imgps)).toLowerCase();
		imgps.put("sign", md5);
		return imgps;
	}

	/**
	 * Shows a progress dialog and posts the text and its metadata. On errcode 0 with pictures it
	 * stores the returned data.tag and chains submitPicture; without pictures it shows errmsg and
	 * closes. After any parsed response it resets the location row, clears the text, dismisses the
	 * dialog and posts message 1.
	 */
	public void publishCauserie() {
		puDialog = new CustomProgress(this, "正在发表...");
		puDialog.show();
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		JsonObjectPostRequest publishRequest = new JsonObjectPostRequest(
				"http://203.0.113.10:1015/api/qzoneissued", new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("success", response.toString());
						try {
							int errcode = new JSONObject(response.toString())
									.getInt("errcode");
							String errmsg = new JSONObject(response.toString())
									.getString("errmsg");
							if (errcode == 0) {
								if (listDir.size() > 0) {
									JSONObject data = new JSONObject(response
											.toString()).getJSONObject("data");
									// The tag must be cached before submitPicture runs, because
									// submitPictureParams reads img_tag back from shared
									// preferences.
									shareTool.setCache("img_tag",
											data.getString("tag"));
									submitPicture();
								} else {
									T.showShort(WriteCauserie.this, errmsg);
									finish();
								}
							} else {
								T.showShort(WriteCauserie.this, errmsg);
							}
							// If parsing throws before this point, these resets and the dialog
							// dismissal are skipped.
							poiName = "不显示";
							choiceLocation.setText("请选择位置");
							puDialog.dismiss();
							etContent.setText("");
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("error", "请求失败");
						puDialog.dismiss();
						T.showShort(WriteCauserie.this, "请先检测网络在重试");
					}
				}, publishCauserieParams());
		requestQueue.add(publishRequest);
	}

	/**
	 * 将bitmap转化为byte[]
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect here.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 获取请求的参数MAP
	 */
	private Map publishCauserieParams() {
		// Location, latitude and longitude are Des3-encoded only when a location was chosen;
		// otherwise all three fields are cleared and empty strings are sent. If encoding throws
		// partway, the values assigned before the failure remain, e.g. a failure on poiX sends an
		// encoded location with empty lag and lng.
		String causerieContent = etContent.getText().toString();
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("appid", "31");
		ps.put("username", shareTool.getString("username"));
		ps.put("password", "1");
		ps.put("content", causerieContent);
		String location = "", lag = "", lng = "";
		if (!poiName.equals("不显示")) {
			try {
				location = Des3.encode(poiName);
				lag = Des3.encode(poiX);
				lng = Des3.encode(poiY);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			poiName = "";
			poiX = "";
			poiY = "";
		}
		ps.put("location", location);
		// 坐标纬
		ps.put("lag", lag);
		// 坐标经
		ps.put("lng", lng);
		ps.put("powercode", authSee);
		// Counts listDir, not bitmapAddress.
		ps.put("imgnum", listDir.size() + "");

		ps.put("timeline", new Date().getTime() / 1000 + "");

		String md5 = MD5Util.MD5(HttpTool.caculateSign(ps)).toLowerCase();
		ps.put("sign", md5);
		return ps;
	}

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}

	/**
	 * Shows one cell per picture path plus a trailing add cell; getItem and getItemId carry no
	 * data, so cells are identified only by position.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The extra cell is the add button; with nine paths there are ten cells and the last
			// one is hidden.
			return bitmapAddress.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private int selectedPosition = -1;

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ImageView delImg = (ImageView) convertView
					.findViewById(R.id.delet_img_select);
			holder.image.setVisibility(View.VISIBLE);
			// The cell after the last path is the add button with no delete icon; at position 9,
			// meaning nine pictures, its image is hidden so no more can be added.
			if (position == bitmapAddress.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				delImg.setVisibility(View.GONE);
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				ImageUtil imgUtil = new ImageUtil();
				// Every bind decodes the file again through ImageUtil and rotates it by the
				// orientation degree read from that file.
				int degree = imgUtil.readPictureDegree(bitmapAddress
						.get(position));
				Bitmap bm = imgUtil.getimage(bitmapAddress.get(position));
				holder.image.setImageBitmap(imgUtil
						.rotateBitmap(degree, bm));
				delImg.setVisibility(View.VISIBLE);
			}
			holder.image.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					// The picker opens only from the add cell and only while fewer than nine
					// pictures are chosen; the keyboard is hidden first.
					if (position == bitmapAddress.size()
							&& bitmapAddress.size() < 9) {
						View view = getWindow().peekDecorView();
						if (view != null) {
							InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputmanger.hideSoftInputFromWindow(
									view.getWindowToken(), 0);
						}
						Intent getDirIntent = new Intent();
						getDirIntent.setClass(WriteCauserie.this,
								SelectPicActivity.class);
						getDirIntent.putExtra("isgone", "1");
						// The chosen path comes back in onActivityResult under request 1114.
						startActivityForResult(getDirIntent, 1114);

					}
				}
			});
			delImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					delImg.setVisibility(View.GONE);
					// position was captured when this cell was bound; removing a path shifts later
					// ones down, so message 1 rebinds the grid with current positions.
					bitmapAddress.remove(position);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 调用系统相机
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Without an output Uri the camera returns a small bitmap in the "data" extra, which
		// onActivityResult reads.
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * 将相机获得的图片写入文件
	 */
	public void saveMyBitmap(String bitName, Bitmap mBitmap) {
		// Creates the file and writes the bitmap as PNG at quality 100; each IO step catches and
		// prints its own exception.
		File f = new File(bitName);
		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileOutputStream fOut = null;
		try {

			fOut = new FileOutputStream(f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {

			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on request code; resultCode is checked only for the picture picker (1114).
		switch (requestCode) {
		case TAKE_PICTURE:// 调用相机后返回
			if (data == null || data.getExtras() == null)
				T.showShort(WriteCauserie.this, "没有图片");
			else {

				Bundle bundle = data.getExtras();
				Uri uri = data.getData();
				L.e("图片地址为+" + cachePath + "----" + uri);
				// The returned bitmap is saved under cachePath with a millisecond timestamp name
				// and its path is added like a picked picture.
				Bitmap bm = (Bitmap) bundle.get("data");
				bm.getWidth();
				bm.getHeight();
				resizeImage(bm, 120, 120);
				String filename = cachePath + "/"
						+ String.valueOf(System.currentTimeMillis())
						+ ".jpg";
				saveMyBitmap(filename, bm);
				bitmapAddress.add(filename);
				handler.sendEmptyMessage(1);
			}

			break;
		case GETPOI:
			if (data != null) {
				// An empty poi_name or no data selects the no-location marker, leaving earlier
				// coordinates in place; message 201 then shows poiName in the location row.
				if (data.getExtras().getString("poi_name").equals("")) {
					poiName = "不显示";
				} else {
					poiName = data.getExtras().getString("poi_name");
					poiX = data.getExtras().getString("poi_x");
					poiY = data.getExtras().getString("poi_y");
				}
			} else {
				poiName = "不显示";
			}
			Message msg2 = new Message();
			msg2.what = 201;
			handler.sendMessage(msg2);
			break;
		case 1114:
			if (resultCode == RESULT_OK) {
				String picPath = data.getStringExtra("photo_path");
				bitmapAddress.add(picPath);
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
			break;
		case 9219:
			if (data != null) {
				// The visibility screen returns both the code sent to the server and the label
				// shown on this screen.
				authSee = data.getExtras().getString("choice_id");
				String auth_name = data.getExtras().getString("choice_name");
				tvAuth.setText(auth_name);
			}
			break;
		}
	}

	// 更新界面的handler
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) noScrollgridview
						.getLayoutParams();
				// Height steps with the number of paths: 0–3 give 150, 4–7 give 300 and 8 or more
				// give 450. Example: five paths give 300.
				if (bitmapAddress.size() < 4) {
					linearParams.height = 150;
				} else if (3 < bitmapAddress.size()
						&& bitmapAddress.size() < 8) {
					linearParams.height = 300;
				} else {
					linearParams.height = 450;
				}
				break;
			case 201:
				choiceLocation.setText(poiName);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Scales the bitmap to w×h with separate x and y factors; e.g. a 240×360 bitmap to 120×120
	 * uses 0.5 and about 0.333.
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

	/**
	 * 获取图片缓存位置
	 */
	public void getCachePath() {
		File cacheDir;
		// The app's internal cache directory.
		cacheDir = getCacheDir();
		cachePath = cacheDir.getPath();
	}

	@Override
	public void onClick(View v) {
		// Opens the location or visibility screen; their results arrive under GETPOI and 9219.
		switch (v.getId()) {
		case R.id.ll_location:
			Intent i = new Intent().setClass(WriteCauserie.this,
					ChoicePOIActivity.class);
			startActivityForResult(i, GETPOI);
			break;
		case R.id.auth_setting:
			startActivityForResult(
					new Intent().setClass(this, AuthChoiceActivty.class), 9219);
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
