/*
 * Shows a contact's card for the phone number in the launching extras and lets the user act on it.
 * onCreate must set phoneNumber and isFriend before init runs, because init reads both to pick one
 * of three layouts: a full profile for friends (1), a call-and-add view for matched phone contacts
 * (2), or a call-only view otherwise (0). Clicks then open the chat, gift, moments, report or
 * callback screens. The add button sends a friend request instead: it fetches the target's hx_id
 * through a signed Volley POST and hands it to the IM contact manager.
 */
package com.galredor.vchuang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.exceptions.EaseMobException;
import com.galredor.vchuang.MainActivity;
import com.galredor.vchuang.R;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.base.BDialog;
import com.galredor.vchuang.base.BaseActivity;
import com.galredor.vchuang.base.BaseDialog;
import com.galredor.vchuang.bean.HxImInFo;
import com.galredor.vchuang.http.HttpTool;
import com.galredor.vchuang.http.JsonObjectPostRequest;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.ImageLoaderManager;
import com.galredor.vchuang.utils.L;
import com.galredor.vchuang.utils.MD5Util;
import com.galredor.vchuang.utils.NgnStringUtils;
import com.galredor.vchuang.utils.T;
import com.galredor.vchuang.view.CircleImageView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人名片详细界面
 */
public class CardDetailsActivity extends BaseActivity implements View.OnClickListener{
	
	private CircleImageView ciAvator;
	private TextView tvPhonenumber;  //电话号码
	private TextView tvbirthday;    //生日
	private TextView tvTaurus;      //星座
	private TextView tvSignature;  //签名
	
	private ImageView imgPhone;    // 拨打电话（已注册用户）
	private ImageView imgSendMsg;   //发送信息(已注册用户)
	private ImageView imgGift;     // 发送礼物（已注册用户）
	private ImageView imgGonePhone; //未注册电话号码
	private ImageView imgGoneAdd;   //未注册更多（添加）
	private RelativeLayout rlQzone;
	
	private TextView tvContactName;
	private TextView tvContactDesc;
	private TextView tvGonePhone;   // 未注册电话号码
	private TextView tvPersonCauserie;  // 好友动态按钮（已注册用户）
	private TextView tvReport;
	
	private LinearLayout llIsFriend;    // 是否是好友（加载好友Ui）
	private LinearLayout llNotFriend;    // 不是好友（加载未注册联系人Ui）
	/**
	 * Stays 0 when the number is neither a friend nor a matched contact, and init treats 0 as the
	 * call-only view.
	 */
	private int isFriend;                 //  1. 好友  2. 已匹配的手机联系人
	private Bundle bundle;             //存储目标Bundle
	/**
	 * Looked up from MainActivity.imInfoByPhone in init. The friend layout and the report,
	 * moments, message and gift actions read its fields, so they rely on an entry existing for a
	 * friend's number.
	 */
	private HxImInFo.data detailsInfo;  // 联系人详细信息
	private String addHxFriendId;       //添加的好友环信id
	private SharePreferce shareTool;
	private String phoneNumber;         // 要添加好友的目标电话
	/**
	 * Kept in a field so that both the dialog's click listener and the later network response can
	 * dismiss it.
	 */
	private BDialog tipDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_details_layout);
		SetTitleText(getResources().getString(R.string.card_details));
		// The extras must carry "phone_number". Non-friend layouts also read "phone_name" from
		// this bundle in init.
		bundle = getIntent().getExtras();        
		shareTool = SharePreferce.getInstance(CardDetailsActivity.this);
		phoneNumber = bundle.getString("phone_number");
		// Must run before init, which branches on the isFriend value set here.
		checkIsFriend(phoneNumber);     //检查是否是好友
		BackFinish();
		init();
	}
	
	// 检查用户是否是好友
	public int checkIsFriend(String phoneNumber) {
		
		// If the friend list is absent, nothing is assigned and isFriend keeps its current value,
		// which is 0 on first use.
		if (MyApplication.getInstance().getList() != null) {
			//用户是好友
			if (MyApplication.getInstance().getList().contains(phoneNumber)) {
				isFriend = 1;
			}else if(("," + SharePreferce.getInstance(this).getString("back_matchphone")).contains("," + phoneNumber + ","))             
			{
				isFriend = 2;
			}
			
		}
		return isFriend;
	}
	
	
	public void init()
	{
		imgPhone = (ImageView) findViewById(R.id.img_card_details_phone);
		imgPhone.setOnClickListener(this);
		// Fetched before the branches below, but only the friend branch reads its fields.
		detailsInfo = getImInfoByPhonenumber(phoneNumber);
		ciAvator = (CircleImageView) findViewById(R.id.ci_im_avator);
		tvPhonenumber = (TextView) findViewById(R.id.tv_phone_value);
		tvbirthday = (TextView) findViewById(R.id.tv_details_birthday);
		tvTaurus = (TextView) findViewById(R.id.tv_card_taurus);
		tvSignature = (TextView) findViewById(R.id.tv_card_signature);
		tvContactName = (TextView) findViewById(R.id.tv_contacts_name);
		tvContactDesc = (TextView) findViewById(R.id.tv_contact_desc);
		tvGonePhone = (TextView) findViewById(R.id.tv_gone_phone_value);
		tvPersonCauserie = (TextView) findViewById(R.id.tv_card_person_qzone);
		tvReport = (TextView)findViewById(R.id.base_right);
		llIsFriend = (LinearLayout) findViewById(R.id.ll_isfriend_layout);
		llNotFriend = (LinearLayout) findViewById(R.id.ll_notfriend_layout);
		imgGift = (ImageView) findViewById(R.id.img_card_details_gift);
		imgSendMsg = (ImageView) findViewById(R.id.img_card_details_message);  
		rlQzone = (RelativeLayout) findViewById(R.id.rl_onperson_qzone);
		imgGoneAdd = (ImageView)findViewById(R.id.img_gone_details_add);
		imgGonePhone = (ImageView)findViewById(R.id.img_gone_details_phone);
		
		// The report button is shown only to friends, because its click handler reads
		// detailsInfo.imid.
		if (isFriend==1) {
			tvReport.setVisibility(View.VISIBLE);
		}else {
			tvReport.setVisibility(View.GONE);
		}
		tvReport.setText("举报");
		imgGoneAdd.setOnClickListener(this);
		imgGonePhone.setOnClickListener(this);
		imgGift.setOnClickListener(this);
		imgSendMsg.setOnClickListener(this);
		rlQzone.setOnClickListener(this);
		tvReport.setOnClickListener(this);
		

		if (isFriend==1) {
			tvContactDesc.setVisibility(View.VISIBLE);
			llIsFriend.setVisibility(View.VISIBLE);
			llNotFriend.setVisibility(View.GONE);
			
			new ImageLoaderManager(CardDetailsActivity.this).setViewImage(ciAvator, detailsInfo.head_ico);
			tvPhonenumber.setText(phoneNumber);
			tvbirthday.setText(detailsInfo.birthday);
			tvTaurus.setText(detailsInfo.constellation);
			tvSignature.setText(detailsInfo.sign);
			tvContactName.setText(detailsInfo.name);
			tvPersonCauserie.setText(detailsInfo.name+"的说说");
			// A sex of "0" is shown as male, and any other string value as female. The line reads
			// sex, age and address in that order.
			if (detailsInfo.sex.equals("0"))
			{
				tvContactDesc.setText("男 "+detailsInfo.age+"岁 "+detailsInfo.address);
			}else {
				tvContactDesc.setText("女 "+detailsInfo.age+"岁 "+detailsInfo.address);
			}
			
		}else if (isFriend==2) {
			tvContactDesc.setVisibility(View.GONE);
			llIsFriend.setVisibility(View.GONE);
			llNotFriend.setVisibility(View.VISIBLE);
			imgGonePhone.setVisibility(View.VISIBLE);
			imgGoneAdd.setVisibility(View.VISIBLE);
			tvGonePhone.setText(phoneNumber);
			tvContactName.setText(bundle.getString("phone_name"));
		} 
		
		else {
			tvContactDesc.setVisibility(View.GONE);
			llIsFriend.setVisibility(View.GONE);
			llNotFriend.setVisibility(View.VISIBLE);
			imgGonePhone.setVisibility(View.VISIBLE);
			imgGoneAdd.setVisibility(View.GONE);
			tvGonePhone.setText(phoneNumber);
			tvContactName.setText(bundle.getString("phone_name"));
		}
	}
		    
	
	//  根据电话号码获取相应的环信IM信息
	private HxImInFo.data getImInfoByPhonenumber(String phone)
	{
		return MainActivity.imInfoByPhone.get(phone);
	}

	
	
	
	//根据id点击事件获取不同Intent
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.base_right:          //举报
			Intent reportIntent = new Intent();
			reportIntent.setClass(CardDetailsActivity.this, ReportCauserActivity.class);
			reportIntent.putExtra("im_id", detailsInfo.imid);
			startActivity(reportIntent);
			
			break;
			
		case R.id.img_gone_details_phone:               //电话（未注册用户）
			call(phoneNumber);
			break;
			
		// Builds a dialog around a text field for the request message. The field is final so the
		// confirm listener can read it when the button is pressed.
		case R.id.img_gone_details_add:                  // 添加按钮（未注册用户）
			
			final View view = LayoutInflater.from(CardDetailsActivity.this).
					inflate(R.layout.edittext, null);
			final EditText etcontent = (EditText) view.findViewById(R.id.edit_content);
			etcontent.setHint("说点什么吧");
			tipDialog = new BDialog(CardDetailsActivity.this,"请求添加好友",view ,2,
					new View.OnClickListener() {		
						
						@Override
						public void onClick(View v) {
							
							switch (v.getId()) {
							case R.id.authMobile_confir:
							// The lookup is only enqueued on Volley here, so the result comes back
							// through the Volley listeners in getHxIdByPhonenumber, not on this
							// thread.
							new Thread(new Runnable() {						
								
								@Override
								public void run() {
									getHxIdByPhonenumber(phoneNumber, etcontent.getText().toString());
								}
							}).start();
							
								break;

							default:
								break;
							}
							
							// Runs for every button in the dialog, so both cancel and confirm
							// close it. By this point confirm has already started the lookup.
							tipDialog.dismiss();
							
						}
					});
			tipDialog.show();
			
			break;
			
		case R.id.rl_onperson_qzone:   //转好友动态
			startActivity(new Intent().setClass(CardDetailsActivity.this, FriendDynamic.class)
					.putExtra("onperson_hx_id", detailsInfo.hx_id));
			// Moments, message and gift each finish this card after launching their screen, so the
			// card is not kept on the back stack.
			finish();
			break;
			
		case R.id.img_card_details_phone:  //好友拨打电话
			call(phoneNumber);
			break;
			
		case R.id.img_card_details_message:  // 好友发送信息
			startActivity(new Intent(this, ChatActivity.class).
					putExtra("userId", detailsInfo.hx_id).
					putExtra("receiveuser", phoneNumber));
			finish();
			break;
			
		case R.id.img_card_details_gift:  //好友发送礼物
			startActivity(new Intent(this, ChatActivity.class).putExtra("userId", detailsInfo.hx_id)
					.putExtra("show_gift", "showgift")
					.putExtra("receiveuser", phoneNumber));
			finish();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * callBack for called
	 * 回拨
	 */
	private void call(String number) {
		// A missing or empty number shows a tip dialog instead of starting a call.
		if (number == null || number.equals("")) {
			showFirst(getResources().getString(R.string.tip_calling));
			return;
		}
		if (NgnStringUtils.isNullOrEmpty(number))
			return;
		// Saves the callback flag and the number in preferences before opening CallBackActivity,
		// which also receives the number as "callnumber".
		shareTool.setCache("call_back", true);
		shareTool.setCache("call_number", number);
		
		Log.e("callBack URL", "http://203.0.113.10:1015/api/callback");
		
		Bundle pBundle = new Bundle();
		pBundle.putString("callnumber", number);
		openActivity(CallBackActivity.class,pBundle);
	}
	
	private void showFirst(String content) {

        HashMap<String, String> tipValue = new HashMap<>();
        tipValue.put("title", getResources().getString(R.string.tip_call));
        tipValue.put("content", content);
        
        // BaseDialog takes the title and content from tipValue, together with the "tvTipCall" tag.
        BaseDialog callTipDialog = new BaseDialog(CardDetailsActivity.this, R.style.Dialog,tipValue ,"tvTipCall");
        callTipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        callTipDialog.show();

    }
	
	//通过Volley请求环信id
	private void getHxIdByPhonenumber(String phonenumber,final String contentStr)
	{
		RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
		JsonObjectPostRequest hxIdRequest = new JsonObjectPostRequest("http://203.0.113.10:1015/api/gethuanxinid", 
				new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Re-parses the reply only to read errcode. A missing key throws
							// JSONException, which shows the failure toast.
							JSONObject hxIdObject = new JSONObject(response.toString());
							int errcode = hxIdObject.getInt("errcode");
							if (errcode==0) {
								
								String hxID = response.toString();
								// 从返回文本中截取 hx_id 的值
								hxID =hxID.substring(hxID.indexOf("hx_id"), hxID.indexOf("imid"));
								hxID =hxID.substring(hxID.indexOf(":\"")+2, hxID.indexOf("\",")); 
								addHxFriendId = hxID;	
								L.e("返回得到的环信ID"+addHxFriendId);
								
								try { 
									  
								     // Sends the friend request with the message typed in the
								     // dialog. A library exception replaces the success toast with
								     // a failure toast.
								     EMContactManager.getInstance().addContact(addHxFriendId, contentStr); 
								     Toast.makeText(CardDetailsActivity.this, "请求添加好友发送成功", Toast.LENGTH_LONG).show(); 
								     
								    } catch (EaseMobException e) { 
								     e.printStackTrace(); 
								     T.showShort(getApplicationContext(), "请求发送失败");
								    } 
									// The dialog's click listener has normally closed the dialog
									// already. This second dismiss happens only after a successful
									// lookup.
									tipDialog.dismiss();
							
							} else {
								// A non-zero errcode shows the server's errmsg, and no friend
								// request is sent.
								T.showShort(getApplicationContext(), hxIdObject.getString("errmsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							T.showShort(getApplicationContext(), "请求发送失败");
						}
					}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("error", "请求失败");
				T.showShort(getApplicationContext(), "请求发送失败");
			}
		},
		GetHxIdParams(phonenumber));
		requestQueue.add(hxIdRequest);
	}
	
	
	
	/**
	 * @return 最终通过签名后的参数
	 */
	private Map GetHxIdParams(String number)
	{
		// Returns null if building or signing the map throws, and the caller passes that result
		// straight into the request.
		Map<String, String> map = null;
		try {
			map = new HashMap<>();
			map.put("appid","31");
			map.put("username",SharePreferce.getInstance(this).getString("username"));
			map.put("password","1");
			map.put("code","1");
			map.put("friend_name",number);
			// Converts milliseconds to seconds by dividing by 1000, so 12345678 ms gives a
			// timeline of 12345.
			map.put("timeline",String.valueOf(new Date().getTime()/1000));  //获取当前秒级时间戳
			// The sign is computed before "sign" is added, so it covers appid, username, password,
			// code, friend_name and timeline but not itself. The MD5 hex of
			// HttpTool.caculateSign's output is lowercased.
			String md5 = MD5Util.MD5(HttpTool.caculateSign(map)).toLowerCase();
			map.put("sign", md5);
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}
	
}
