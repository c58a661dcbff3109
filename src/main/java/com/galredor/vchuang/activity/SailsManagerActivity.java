/*
 * Shows the sales management grid and opens a web page for the chosen item. Before the grid is set
 * up, getJumpUrl builds one signed URL for each entry of type from the cached agent name and
 * password. A grid click uses its position as the index into those URLs and sends the URL and the
 * item's label to Brand. Two image buttons open the air-pay and upload screens.
 */
package com.galredor.vchuang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galredor.vchuang.R;
import com.galredor.vchuang.adapter.SailsAdapter;
import com.galredor.vchuang.base.BaseActivity;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.MD5Util;

/*
 * 功能：销售管理界面
 * */
public class SailsManagerActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView airPay;
	private String[] girdUrl;
	private GridView myGirdView;
	private SailsAdapter sailsAdapter;
	private SharePreferce shareTool;
	/**
	 * Order matters: index i here yields girdUrl[i], which the grid click picks by position.
	 */
	private String[] type = { "users", "edit", "sendmsg", "bill", "querycard",
			"cardlist", "cardpay", "addagent", "agentlist", "transfercard",
			"transfercardlog", "chanagepwd" };
	private static String SAILS_HOME_URL = "http://203.0.113.10:1015//sync/mzagentgoto";
	private ImageView imgUpload;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_manager);
		// Must be set before init, because getJumpUrl reads the agent credentials from it.
		shareTool = SharePreferce.getInstance(this);
		init();
		SetTitleText(getResources().getString(R.string.sails_manager));
		BackFinish();

	}

	private void init() {
		this.getJumpUrl(type);
		myGirdView = (GridView) findViewById(R.id.sails_manager_gird);
		sailsAdapter = new SailsAdapter(this, myGirdView);
		myGirdView.setAdapter(sailsAdapter);
		airPay = (ImageView) findViewById(R.id.img_first_top);
		airPay.setOnClickListener(this);
		imgUpload = (ImageView) findViewById(R.id.sails_img_upload);
		imgUpload.setOnClickListener(this);
		myGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View convertView,
					int position, long id) {
				Intent brandIntent = new Intent();
				// The title comes from the clicked cell's text view, not from the type array.
				brandIntent.putExtra(
						"url_title",
						((TextView) convertView
								.findViewById(R.id.tv_sails_manager))
								.getText().toString());
				brandIntent.putExtra("url_key", girdUrl[position]);
				brandIntent.setClass(SailsManagerActivity.this, Brand.class);
				startActivity(brandIntent);
			}
		});
	}

	/**
	 * 
	 * 生成各功能页的跳转地址，地址中带用户名、密码和签名
	 * 
	 * @param type
	 */
	public void getJumpUrl(String[] type) {
		// Shared prefix up to "/type/"; each entry then appends its type and "/sign/" plus the
		// lowercase MD5 of name, password, key and type joined by commas, e.g. entry 0 ends with
		// ".../type/users/sign/" and that hash.
		String detailsUrl = SAILS_HOME_URL + "/username/"
				+ shareTool.getString("agent_name") + "/password/"
				+ shareTool.getString("agent_password") + "/type/";
		girdUrl = new String[type.length];
		String md5;
		for (int i = 0; i < type.length; i++) {
			md5 = MD5Util.MD5(shareTool.getString("agent_name") + ","
					+ shareTool.getString("agent_password") + ","
					+ "YOUR_SIGN_KEY" + "," + type[i]).toLowerCase();
			girdUrl[i] = detailsUrl + type[i] + "/sign/" + md5;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_first_top:
			openActivity(AirPayActivity.class);
			break;
		case R.id.sails_img_upload:
			openActivity(ManagerUpload.class);
			break;


		}

	}
}
