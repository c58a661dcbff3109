/*
 * Shows the details of one post: its author, text, time, location, images, who praised it and its
 * comments, and lets the user praise it, comment on it or reply to a comment, report it and open
 * its images. onCreate binds the views and sends a signed POST. The Volley success listener parses
 * the reply, hands the comments to the list adapter and posts a message to a main-thread Handler,
 * which fills the header. Praise and comment clicks update the loaded bean in place and send their
 * own signed POSTs. Leaving by back or the back arrow returns the praise and comment counts to the
 * caller.
 */
package com.galredor.vchuang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galredor.vchuang.R;
import com.galredor.vchuang.adapter.DetailsAdapter;
import com.galredor.vchuang.adapter.MyDetailsAdapter;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.base.BaseActivity;
import com.galredor.vchuang.base.BaseAdapter;
import com.galredor.vchuang.bean.IsSuccessBean;
import com.galredor.vchuang.bean.LoadQzoneDataBean;
import com.galredor.vchuang.http.HttpTool;
import com.galredor.vchuang.http.JsonObjectPostRequest;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.DateUtils;
import com.galredor.vchuang.utils.GsonTools;
import com.galredor.vchuang.utils.ImageLoaderManager;
import com.galredor.vchuang.utils.MD5Util;
import com.galredor.vchuang.utils.MyGridView;
import com.galredor.vchuang.utils.T;
import com.galredor.vchuang.view.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The InflateParams warning is suppressed because the comment-list header is inflated with a null
 * parent in initView.
 */
@SuppressLint("InflateParams")
public class FriendDetails extends BaseActivity implements View.OnClickListener {
	private RelativeLayout re_all;
	private TextView details_firend_msg;
	private EditText editText;
	private MyDetailsAdapter grid_adapter;
	private LinearLayout relayout_commit;
	private CircleImageView details_imageview;
	/**
	 * Adapter for the comment rows below the header. initView creates it before the load request
	 * is queued, because the success listener calls setList on it.
	 */
	private BaseAdapter<LoadQzoneDataBean.data.comment> commentAdapter;
	public ListView details_listview;
	/**
	 * Stays null until the first load reply parses. JumpFinish, the praise click and
	 * GetCommentParams all read it, so they expect the load to have finished.
	 */
	private LoadQzoneDataBean loadQzoneDataBean = null;
	/**
	 * Nickname and user id of the comment being replied to. A tap on a comment row sets them from
	 * that row, and the comment button resets them to "" and "0".
	 */
	private String comment_targetname;
	private String comment_targetid;
	private LinearLayout details_threebutton;
	private MyGridView details_gridview;
	private TextView details_text_friendname;
	private Button details_button_praise, details_button_share, button_commit,
			details_button_read;
	private TextView details_time;
	private TextView praise_person;
	private TextView details_location;
	Drawable drawable;
	/**
	 * Header view inflated in initView. initheader finds the post's widgets inside it, and gone()
	 * takes the window token from it to hide the keyboard.
	 */
	private View view;
	private RelativeLayout relative_location;
	private SharePreferce preferce;
	private TextView tvReport;
	String zone_id = "";
	String zone_user_id = "";
	private LinearLayout image_back;
	/** 点赞人 */
	String praise_persons = "";
	private IsSuccessBean issuccessbean;
	private LinearLayout linear_layout;
	/**
	 * List index supplied by the caller, sent back unchanged as "mpostion" so the caller can
	 * update that row.
	 */
	private int position = 0;
	/**
	 * Overlay shown while the comment bar is open; tapping it closes the bar through gone().
	 */
	private LinearLayout visiable_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frienddetails_layout);
		preferce = SharePreferce.getInstance(this);
		Back();
		SetTitleText("详情");
		// The caller must start this activity with extras; getExtras returns null otherwise and
		// the next line would throw.
		Bundle bundle = getIntent().getExtras();
		zone_id = bundle.getString("zone_id");
		position = bundle.getInt("position");
		zone_user_id = bundle.getString("zone_user_id");
		Log.e("过来的位置是", position + "");
		Log.e("过来的zone_id是", zone_id + "");
		Log.e("过来的zone_user_id是", zone_user_id + "");
		// initView must run before the request is queued so that commentAdapter exists when the
		// listener runs. Volley delivers replies on the main thread after onCreate returns, so
		// re_all is also bound by then.
		initView();
		RequestLoadQzoneData();
		re_all = (RelativeLayout) findViewById(R.id.re_all);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through JumpFinish so that the result is set before the activity
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			JumpFinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void JumpFinish() {
		// If the data has not loaded, loadQzoneDataBean is null and the praise_status line throws.
		// The catch then skips setResult, but finish() still runs.
		try {
			Intent it = new Intent();
			it.putExtra("mpostion", position);
			it.putExtra("praise_num", details_button_praise.getText().toString());
			it.putExtra("read_num", details_button_read.getText().toString());
			it.putExtra("praise_status", loadQzoneDataBean.data.praise_status);
			// The caller tells this result apart by code 1010. Praise and comment counts are
			// passed as the button text, not as numbers.
			setResult(1010, it);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();

	}

	private void Back() {
		image_back = (LinearLayout) findViewById(R.id.image_back);
		image_back.setVisibility(View.VISIBLE);
		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpFinish();
			}
		});
	}

	/** 心没动 */
	private void heart() {
		// setCompoundDrawables draws nothing unless bounds are set, so the bounds are set from the
		// drawable's minimum size first.
		drawable = getResources().getDrawable(R.drawable.heart);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		details_button_praise.setCompoundDrawables(drawable, null, null, null);
	}

	/** 心动 */
	private void heart_active() {
		drawable = getResources().getDrawable(R.drawable.heart_active);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		details_button_praise.setCompoundDrawables(drawable, null, null, null);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * The Handler is created on the main thread, so handleMessage runs there. It ignores the
	 * message and reads loadQzoneDataBean, which onResponse sets before sending the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// "1" shows the active heart and "0" the plain one; any other value leaves the icon as
			// it is.
			if (loadQzoneDataBean.data.praise_status.equals("1")) {
				heart_active();
			}
			if (loadQzoneDataBean.data.praise_status.equals("0")) {
				heart();
			}

			// 圈子头像
			new ImageLoaderManager(getApplicationContext()).setViewImage(
					details_imageview, loadQzoneDataBean.data.avatar);

			// 点赞名称列表
			if (loadQzoneDataBean.data.praise != null) {
				for (int i = 0; i < loadQzoneDataBean.data.praise.size(); i++) {
					praise_persons = praise_persons
							+ loadQzoneDataBean.data.praise.get(i).praise_nickname
							+ "、";
				}
			}
			praise_person.setText(praise_persons);
			details_text_friendname.setText(loadQzoneDataBean.data.nickname);
			details_time.setText(DateUtils
					.getTime(loadQzoneDataBean.data.created));
			details_firend_msg.setText(loadQzoneDataBean.data.msg);
			details_button_praise
					.setText(loadQzoneDataBean.data.praise_num);
			details_button_read.setText(loadQzoneDataBean.data.comment_num);
			details_button_share.setText(loadQzoneDataBean.data.share_num);
			details_location.setText(loadQzoneDataBean.data.location);
			// An empty location hides the whole location row instead of showing a blank.
			if (!loadQzoneDataBean.data.location.equals("")) {
				relative_location.setVisibility(View.VISIBLE);
			} else {
				relative_location.setVisibility(View.GONE);
			}
			details_gridview.setSelector(new ColorDrawable(
					Color.TRANSPARENT));
			grid_adapter = new MyDetailsAdapter(
					FriendDetails.this,
					loadQzoneDataBean.data.files);
			// One image gets a single wide column and two or more get three columns. An empty list
			// leaves the layout's column count.
			if (loadQzoneDataBean.data.files.size() > 0) {
				if (loadQzoneDataBean.data.files.size() == 1) {
					details_gridview
							.setNumColumns(1);
				} else {
					details_gridview
							.setNumColumns(3);
				}
			}
			details_gridview.setAdapter(grid_adapter);
			details_gridview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Opens the image browser with the full file list and the tapped index
							// as a string, so a tap on the third image sends "2".
							Intent intent = new Intent(
									FriendDetails.this,
									ImageBrowserActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable(
									"img_urls",
									(Serializable) loadQzoneDataBean.data.files);
							bundle.putString("image_index",
									position + "");
							bundle.putString("iszoomnum", "1");
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
		}
	};

	/**
	 * Loads the post. A reply that parses shows the root layout, fills the comment list and then
	 * triggers the header fill. A parse failure shows a toast, while a network error is only
	 * logged.
	 */
	private void RequestLoadQzoneData() {
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		JsonObjectPostRequest loadDataRequest = new JsonObjectPostRequest(
				"http://203.0.113.1:1015/api/LoadQzoneData", new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("success", response.toString());
						try {
							loadQzoneDataBean = GsonTools.fromJson(
									response.toString(), LoadQzoneDataBean.class);
							re_all.setVisibility(View.VISIBLE);
							commentAdapter.setList(loadQzoneDataBean.data.comment);
							Message message = new Message();
							message.obj = response.toString();
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							T.showShort(FriendDetails.this, "数据请求失败");
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("error", "请求失败");
					}
				}, GetDataParams());
		requestQueue.add(loadDataRequest);
	}

	/**
	 * The sign is an MD5, in lowercase, of HttpTool.caculateSign over every other parameter, so it
	 * must be added last. timeline is in whole seconds: 12345 ms gives "12".
	 */
	private Map GetDataParams() {
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("appid", "31");
		ps.put("username", SharePreferce.getInstance(getApplicationContext())
				.getString("username"));
		ps.put("password", "1");
		ps.put("zone_id", zone_id);
		ps.put("timeline", (new Date().getTime()) / 1000 + "");
		String md5 = MD5Util.MD5(HttpTool.caculateSign(ps)).toLowerCase();
		ps.put("sign", md5);
		return ps;
	}

	private void initView() {
		commentAdapter = new DetailsAdapter<LoadQzoneDataBean.data.comment>(this);
		details_button_praise = (Button) findViewById(R.id.details_button_praise);
		details_button_share = (Button) findViewById(R.id.details_button_share);
		button_commit = (Button) findViewById(R.id.button_commit);
		visiable_view = (LinearLayout) findViewById(R.id.visiable_view);
		editText = (EditText) findViewById(R.id.eeee);
		details_threebutton = (LinearLayout) findViewById(R.id.details_threebutton);
		relayout_commit = (LinearLayout) findViewById(R.id.relayout_commit);
		details_button_read = (Button) findViewById(R.id.details_read);
		details_listview = (ListView) findViewById(R.id.details_listview);
		tvReport = (TextView) findViewById(R.id.base_right);
		tvReport.setText("举报");
		tvReport.setVisibility(View.VISIBLE);
		details_button_read.setOnClickListener(this);
		button_commit.setOnClickListener(this);
		details_button_share.setOnClickListener(this);
		details_button_praise.setOnClickListener(this);
		tvReport.setOnClickListener(this);
		// The header is added before setAdapter, which ListView needs for a header to show.
		view = getLayoutInflater().inflate(R.layout.details_header, null);
		initheader();
		details_listview.addHeaderView(view);
		details_listview.setAdapter(commentAdapter);

		visiable_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gone();
			}
		});
		details_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is the header, so comment rows start at 1. The reply target
						// is read from the tapped row's nickname and target-id TextViews, and the
						// comment bar is opened.
						if (position != 0) {
							try {
								TextView textView = (TextView) view
										.findViewById(R.id.comment_nickname);
								TextView textView2 = (TextView) view
										.findViewById(R.id.comment_targeuser_id);
								visiable_view.setVisibility(View.VISIBLE);
								details_threebutton.setVisibility(View.GONE);
								relayout_commit.setVisibility(View.VISIBLE);
								editText.requestFocus();
								comment_targetname = textView.getText()
										.toString();
								comment_targetid = textView2.getText()
										.toString();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	/**
	 * Closes the comment bar, brings back the praise/share/read buttons and hides the keyboard
	 * using the header view's window token.
	 */
	protected void gone() {
		relayout_commit.setVisibility(View.GONE);
		details_threebutton.setVisibility(View.VISIBLE);
		visiable_view.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

	}

	private void initheader() {
		relative_location = (RelativeLayout) view
				.findViewById(R.id.relative_location);
		details_location = (TextView) view.findViewById(R.id.friend_location);
		praise_person = (TextView) view.findViewById(R.id.praise_person);
		details_imageview = (CircleImageView) view
				.findViewById(R.id.details_image);
		details_time = (TextView) view.findViewById(R.id.details_time);
		details_text_friendname = (TextView) view
				.findViewById(R.id.details_text_friendname);
		details_firend_msg = (TextView) view
				.findViewById(R.id.details_firend_msg);
		details_gridview = (MyGridView) view
				.findViewById(R.id.details_gridview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_right:
			// 跳转举报
			Intent reportIntent = new Intent();
			reportIntent.setClass(FriendDetails.this,
					ReportCauserActivity.class);
			reportIntent.putExtra("zone_id", zone_id);
			startActivity(reportIntent);
			break;

		case R.id.details_button_praise:
			// The toggle is applied locally before the server answers. For example, praise_num "5"
			// becomes "4" when un-praising and "6" when praising. parseInt throws if the count is
			// not numeric.
			if (loadQzoneDataBean.data.praise_status.equals("1")) {
				heart();
				loadQzoneDataBean.data.praise_status = "0";
				loadQzoneDataBean.data.praise_num = (Integer
						.parseInt(loadQzoneDataBean.data.praise_num) - 1)
						+ "";
			} else {
				heart_active();
				loadQzoneDataBean.data.praise_status = "1";
				loadQzoneDataBean.data.praise_num = (Integer
						.parseInt(loadQzoneDataBean.data.praise_num) + 1)
						+ "";
			}
			details_button_praise
					.setText(loadQzoneDataBean.data.praise_num);
			// The praise reply is only logged, so the local status and count stay as set even if
			// the request fails.
			Praise(position);
			break;
		case R.id.details_read:
			// A comment started from this button has no reply target: the name is "" and the id is
			// "0".
			comment_targetname = "";
			comment_targetid = "0";
			visiable_view.setVisibility(View.VISIBLE);
			relayout_commit.setVisibility(View.VISIBLE);
			details_threebutton.setVisibility(View.GONE);
			editText.requestFocus();
			InputMethodManager imm = (InputMethodManager) editText.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// With the comment bar just opened, toggleSoftInput brings up the keyboard for the
			// focused EditText.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.button_commit:
			// 提交评论
			if (editText.getText().toString().equals("")) {
				T.showShort(this, "请说点什么吧");
			} else {
				// commitmsg builds its parameters at once from the current text, so calling gone()
				// right after it does not change what is sent.
				commitmsg(comment_targetname, comment_targetid);
				gone();
			}
			break;
		default:
			break;
		}

	}

	/** 点击点赞 */
	private void Praise(final int position) {
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		JsonObjectPostRequest praiseRequest = new JsonObjectPostRequest(
				"http://203.0.113.1:1015/api/praiseclick", new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("success", response.toString());

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("error", "请求失败");
					}
				}, GetPraiseParams(position));
		requestQueue.add(praiseRequest);
	}

	/**
	 * Uses the keys "zoneid" and "zone_userid". zone_userid comes from the intent extra, whereas
	 * the comment request takes it from the loaded post.
	 */
	private Map GetPraiseParams(int position) {
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("appid", "31");
		ps.put("username", SharePreferce.getInstance(this).getString(
				"username"));
		ps.put("password", "1");
		ps.put("zoneid", zone_id);
		ps.put("zone_userid", zone_user_id);
		ps.put("timeline", (new Date().getTime()) / 1000 + "");
		String md5 = MD5Util.MD5(HttpTool.caculateSign(ps)).toLowerCase();
		ps.put("sign", md5);
		return ps;
	}

	private void toggleInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 评论
	 */
	private void commitmsg(final String comment_target_nickname,
			final String comment_target_id) {
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		JsonObjectPostRequest commentRequest = new JsonObjectPostRequest(
				"http://203.0.113.1:1015/api/commentissued", new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("success", response.toString());
						// errcode "0" counts as success. Any other value leaves the list, the text
						// and the count as they are.
						issuccessbean = GsonTools.fromJson(
								response.toString(), IsSuccessBean.class);
						if (issuccessbean.errcode.equals("0")) {
							List<LoadQzoneDataBean.data.comment> list = new ArrayList<LoadQzoneDataBean.data.comment>();
							// A comment instance is built through the bean's nested inner classes.
							// Its nickname and user id both come from the "imsssname" preference,
							// its id is fixed at "1" and its time is now in seconds. It is passed
							// to the adapter as a one-element list.
							LoadQzoneDataBean.data.comment newComment = (new LoadQzoneDataBean()).new data().new comment();
							newComment.comment_nickname = preferce
									.getString("imsssname");
							newComment.comment_target_nickname = comment_target_nickname;
							newComment.comment_target_user_id = comment_target_id;
							newComment.comment_user_id = preferce
									.getString("imsssname");
							newComment.created = (new Date().getTime()) / 1000 + "";
							newComment.id = 1 + "";
							// The text is still in the box here, because it is cleared only after
							// the list is updated.
							newComment.msg = editText.getText().toString();
							newComment.head_ico = MyApplication.getInstance()
									.getLoginStep1Code0().data.iminfo.head_ico;
							list.add(newComment);
							commentAdapter.setList(list);
							editText.setText("");
							// The comment count is incremented locally so that JumpFinish returns
							// the new value without a reload. For example, "3" becomes "4".
							loadQzoneDataBean.data.comment_num = (Integer
									.parseInt(loadQzoneDataBean.data.comment_num) + 1)
									+ "";
							details_button_read.setText(loadQzoneDataBean.data.comment_num);
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("error", "请求失败");
					}
				}, GetCommentParams(comment_target_nickname, comment_target_id));
		requestQueue.add(commentRequest);
	}

	/**
	 * Both reply-target values are sent as they are, so a plain comment sends "" and "0".
	 * zone_userid comes from the loaded post, so this must not run before the load succeeds.
	 */
	private Map GetCommentParams(String comment_target_nickname,
			String comment_target_id) {
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("appid", "31");
		ps.put("username", SharePreferce.getInstance(getApplicationContext())
				.getString("username"));
		ps.put("password", "1");
		ps.put("commentmsg", editText.getText().toString());
		ps.put("zoneid", zone_id);
		ps.put("zone_userid", loadQzoneDataBean.data.user_id);
		ps.put("target_user_id", comment_target_id);
		ps.put("target_nickname", comment_target_nickname);
		ps.put("timeline", (new Date().getTime()) / 1000 + "");
		String md5 = MD5Util.MD5(HttpTool.caculateSign(ps)).toLowerCase();
		ps.put("sign", md5);
		return ps;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
