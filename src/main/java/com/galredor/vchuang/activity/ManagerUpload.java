/*
 * Shows a manager's account images, balance and close_moneytime, and lets the manager pick three
 * replacement images and upload them. onCreate either fetches agent data again through a signed
 * login request, when upload_flag is set, or parses the agent_info JSON cached at login; both
 * routes fill the same views. Each select button starts SelectPicActivity with its own request
 * code, and onActivityResult rotates, crops and JPEG-encodes the chosen picture into a Base64
 * string field. The upload button shows a progress dialog and posts those strings with the cached
 * credentials. The upload result sets upload_flag, so after a successful upload the next open
 * reloads data from the server.
 */
package com.galredor.vchuang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.R;
import com.galredor.vchuang.base.BaseActivity;
import com.galredor.vchuang.bean.AgentInfo;
import com.galredor.vchuang.http.HttpTool;
import com.galredor.vchuang.http.JsonObjectPostRequest;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.Base64Coder;
import com.galredor.vchuang.utils.GsonTools;
import com.galredor.vchuang.utils.ImageLoaderManager;
import com.galredor.vchuang.utils.ImageUtil;
import com.galredor.vchuang.utils.L;
import com.galredor.vchuang.utils.MD5Util;
import com.galredor.vchuang.utils.T;
import com.galredor.vchuang.view.CustomProgress;
import com.galredor.vchuang.view.MyImageView;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerUpload extends BaseActivity implements View.OnClickListener {

	private MyImageView image_waiting;
	private Button select_waiting;
	/**
	 * Request code for the waiting image; the ad and call pickers use the literal codes 4 and 5,
	 * which onActivityResult matches.
	 */
	public static final int TO_SELECT_PHOTO = 1;

	private Button manager_ad;
	private Button select_call;
	/**
	 * Static, so the last chosen path is shared by every instance and outlives this activity; each
	 * result case overwrites it.
	 */
	public static String picPath = null;
	private Bitmap waitingbitmap;
	private Bitmap adbitmap;
	private Bitmap callbitmap;
	private ImageUtil imageUtil;
	private byte[] waitingBytes;
	/**
	 * Base64 strings sent by imgUploadParams; each starts empty and is set only when its picker
	 * returns RESULT_OK, so an image that was not picked is sent as an empty string.
	 */
	private String waitingfile="";
	private String jmwfile="";
	private String webfile="";
	private String adfile="";
	private String callfile="";

	private Button manager_boss;
	private Button manager_upload;
	private MyImageView image_ad;
	private MyImageView image_call;
	private CustomProgress customProgress;
	private AgentInfo agent;
	private TextView balcance_01;
	private TextView close_date01;
	private ImageLoaderManager imageLoaderManager;
	private SharePreferce shareTool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_manageruload);
		imageUtil = new ImageUtil();
		imageLoaderManager = new ImageLoaderManager(this);
		shareTool=SharePreferce.getInstance(this);
		find();
		// upload_flag true means the last upload succeeded, so the cached agent_info may be stale
		// and a login fetch replaces it; otherwise the cache written by ManagerLoginActivity is
		// used directly.
		if(shareTool.getBoolean("upload_flag")){
	    	managerLogin();
		}else{
			// getValue must run first, since agent stays null until it is parsed.
			getValue();
			imageLoaderManager.setViewImage(image_waiting, agent.data.callimg);
			imageLoaderManager.setViewImage(image_ad, agent.data.header_ico);
			imageLoaderManager.setViewImage(image_call, agent.data.dial_ico);
			balcance_01.setText(agent.data.balance);
			close_date01.setText(agent.data.close_moneytime);
		}
	}

	private void getValue() {
		agent = GsonTools.fromJson(shareTool.getString("agent_info"), AgentInfo.class);
	}

	private void find() {
		image_call = (MyImageView) findViewById(R.id.image_call);
		manager_ad = (Button) findViewById(R.id.select_advice);
		balcance_01 = (TextView) findViewById(R.id.balcance_01);
		close_date01 = (TextView) findViewById(R.id.close_date01);
		image_waiting = (MyImageView) findViewById(R.id.image_waiting);
		image_ad = (MyImageView) findViewById(R.id.image_ad);
		image_waiting.setScaleType(ImageView.ScaleType.FIT_XY);

		select_waiting = (Button) findViewById(R.id.select_waiting);
		manager_upload = (Button) findViewById(R.id.manager_upload);
		manager_boss = (Button) findViewById(R.id.manager_join);
		select_call = (Button) findViewById(R.id.select_call);
		select_call.setOnClickListener(this);
		select_waiting.setOnClickListener(this);
		manager_upload.setOnClickListener(this);
		manager_boss.setOnClickListener(this);
		manager_ad.setOnClickListener(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void managerLogin() {
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        JsonObjectPostRequest loginRequest = new JsonObjectPostRequest("http://203.0.113.10:1015/api/agentlogin",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("success", response.toString());

						try {
							int errcode = new JSONObject(response.toString()).getInt("errcode");
							if(errcode==0){
								// Clearing the flag makes the next onCreate use the cached
								// agent_info; this fresh response is kept only in agent and is not
								// written back to that cache.
								shareTool.setCache("upload_flag", false);
								agent=GsonTools.fromJson(response.toString(), AgentInfo.class);
								imageLoaderManager.setViewImage(image_waiting, agent.data.callimg);
								imageLoaderManager.setViewImage(image_ad, agent.data.header_ico);
								imageLoaderManager.setViewImage(image_call, agent.data.dial_ico);
								L.e("agent.data.dial_ico-----"+agent.data.dial_ico);
								balcance_01.setText(agent.data.balance);
								close_date01.setText(agent.data.close_moneytime);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", "请求失败");
            }
        }, managerLoginPars());

        requestQueue.add(loginRequest);
    }
    private Map managerLoginPars(){
    	Map<String,String> ps=new HashMap<String, String>();
    	ps.put("appid", "31");
    	// Unlike the login screen, the credentials come from the cache, not from text fields.
    	ps.put("username", shareTool.getString("agent_name"));
    	ps.put("password", shareTool.getString("agent_password"));
    	ps.put("timeline",new Date().getTime()/1000+"");
    	String sign = MD5Util.MD5(HttpTool.caculateSign(ps)).toLowerCase();
    	ps.put("sign", sign);
        return  ps;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A new stream for each result, so each encoded image holds only that picture's bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		switch (requestCode) {
		case TO_SELECT_PHOTO:
			if (resultCode == RESULT_OK) {
				image_waiting.setImageBitmap(null);
				picPath = data.getStringExtra("photo_path");
				// Rotation from the file's orientation is applied before cropping, so the crop
				// works on the upright image.
				int degree = imageUtil.readPictureDegree(picPath);
				waitingbitmap = new ImageUtil().getimage(picPath);
				Bitmap newbitmap =imageUtil.rotateBitmap(degree, waitingbitmap);
				Bitmap iv_bitmap =imageUtil.ImageCrop(newbitmap);
				image_waiting.setImageBitmap(iv_bitmap);
				// Quality-90 JPEG bytes fill waitingBytes, and their Base64 form becomes the
				// callimg field.
				iv_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
				waitingBytes = baos.toByteArray();
				// 计算生成
				waitingfile = new String(Base64Coder.encodeLines(waitingBytes));
			}
			break;
		case 4:
			// 构建DisplayMetrics对象
			DisplayMetrics dm = new DisplayMetrics();
			// 获取窗口属性
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int widthPixels = dm.widthPixels;
			int heightPixels = dm.heightPixels;

			if (resultCode == RESULT_OK) {
				image_ad.setImageBitmap(null);
				picPath = data.getStringExtra("photo_path");
				int degree = imageUtil.readPictureDegree(picPath);
				
				adbitmap = imageUtil.getimage(picPath);
				Bitmap newbitmap =imageUtil.rotateBitmap(degree, adbitmap);
				
				// Target width-to-height ratio of the cropped image; the crop keeps the largest
				// centred region with this ratio.
				double scale = 1.6161616161616161;
				
				Bitmap ad_bit;
				// 图片偏高：按宽度截取纵向中间部分
				if(newbitmap.getWidth()/scale <= newbitmap.getHeight()){
					ad_bit = Bitmap.createBitmap(newbitmap, 0,(int)((newbitmap.getHeight()-newbitmap.getWidth()/scale)/2), newbitmap.getWidth(), (int) (newbitmap.getWidth()/scale));
				}
				// 图片偏宽：按高度截取横向中间部分
				else{
					// Example: a 2000x600 image gives 2000/scale ≈ 1237.6 > 600, so the width is
					// (int)(600*scale) = 969 and x is (int)(2000-969.7)/2 = 515; the cast applies
					// before the division.
					ad_bit = Bitmap.createBitmap(newbitmap, (int) (newbitmap.getWidth()-newbitmap.getHeight()*scale)/2, 0, (int) (newbitmap.getHeight()*scale), newbitmap.getHeight());
				}
				
				image_ad.setImageBitmap(ad_bit);
				// 计算生成
				ad_bit.compress(Bitmap.CompressFormat.JPEG, 90, baos);
				
				// adBytes is declared below onActivityResult; its Base64 form in adfile is sent as
				// header_ico.
				adBytes = baos.toByteArray();
				// 计算生成
				adfile = new String(Base64Coder.encodeLines(adBytes));
			}
			break;
		case 5:
			if (resultCode == RESULT_OK) {
				image_call.setImageBitmap(null);
				picPath = data.getStringExtra("photo_path");
				int degree = imageUtil.readPictureDegree(picPath);
				callbitmap = new ImageUtil().getimage(picPath);
				Bitmap newbitmap =imageUtil.rotateBitmap(degree, callbitmap);
				
				double scale = 1.6161616161616161;
				
				Bitmap call_bit;
				// 图片偏高：按宽度截取纵向中间部分
				if(newbitmap.getWidth()/scale <= newbitmap.getHeight()){
					// Same centred crop as the ad case, applied to the dial image.
					call_bit = Bitmap.createBitmap(newbitmap, 0,(int)((newbitmap.getHeight()-newbitmap.getWidth()/scale)/2), newbitmap.getWidth(), (int) (newbitmap.getWidth()/scale));
				}
				// 图片偏宽：按高度截取横向中间部分
				else{
					call_bit = Bitmap.createBitmap(newbitmap, (int) (newbitmap.getWidth()-newbitmap.getHeight()*scale)/2, 0, (int) (newbitmap.getHeight()*scale), newbitmap.getHeight());
				}
				
				image_call.setImageBitmap(call_bit);
				// 计算生成
				call_bit.compress(Bitmap.CompressFormat.JPEG, 90, baos);
				// callBytes is encoded into callfile, which is sent as dial_ico.
				callBytes = baos.toByteArray();
				// 计算生成
				callfile = new String(Base64Coder.encodeLines(callBytes));
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private byte[] adBytes;
	private byte[] callBytes;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_waiting:
			// 获取等待图片
			Intent intent = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intent, TO_SELECT_PHOTO);
			break;
		case R.id.select_advice:
			// 选择广告图片
			Intent intent3 = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intent3, 4);
			break;
		case R.id.select_call:
			// 选择拨号图片
			Intent intent5 = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intent5, 5);
			break;

		case R.id.manager_upload:
			// 提交信息
			customProgress = new CustomProgress(this, "上传中...");
			customProgress.setCancelable(true);
			customProgress.show();
			sailsManagerImgUpload();
			break;

		default:
			break;
		}
	}
	
	public void sailsManagerImgUpload() {
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        JsonObjectPostRequest uploadRequest = new JsonObjectPostRequest("http://203.0.113.10:1015/api/UploadAgentImgver1",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("success", response.toString());
                        // Dismissed before parsing, so a JSONException still closes the dialog.
                        customProgress.dismiss();
						try {
							int errcode = new JSONObject(response.toString()).getInt("errcode");
							String errmsg = new JSONObject(response.toString()).getString("errmsg");
							if(errcode==0){
								T.showShort(ManagerUpload.this,errmsg);
								// Success sets upload_flag so the next open of this screen fetches
								// again via managerLogin; a failure clears it.
								shareTool.setCache("upload_flag", true);
							}else{
								T.showShort(ManagerUpload.this,errmsg);
								shareTool.setCache("upload_flag", false);
							}
							// finish runs for any errcode, but not when parsing throws.
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", "请求失败");
                // Only this error path tells the user to check the network.
                customProgress.dismiss();
                T.showShort(ManagerUpload.this, "请先检测网络在重试");
            }
        }, imgUploadParams());

        requestQueue.add(uploadRequest);
    }
	private Map imgUploadParams(){
    	// Seconds since the epoch, taken once before the map is built.
    	String time = new Date().getTime() / 1000 + "";
    	Map<String,String> ps=new HashMap<String, String>();
    	ps.put("appid", "31");
    	ps.put("username", shareTool.getString("agent_name"));
    	ps.put("password", shareTool.getString("agent_password"));
    	ps.put("callimg", waitingfile);
    	// 商标图片
    	ps.put("brand_ico", jmwfile);
    	// 网站移动端图片
    	ps.put("wap_ico", webfile);
    	// 广告图片
    	ps.put("header_ico", adfile);
    	// 拨号图片
    	ps.put("dial_ico", callfile);
    	ps.put("timeline", time);
    	// The sign covers the image strings as well as the credentials and timeline, so the whole
    	// Base64 payload goes through caculateSign before MD5.
    	String sign = MD5Util.MD5(HttpTool.caculateSign(ps)).toLowerCase();
    	ps.put("sign", sign);
        return  ps;
    }

}
