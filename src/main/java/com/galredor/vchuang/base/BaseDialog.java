/*
 * Two-button dialog whose behaviour is picked by a flag string. onCreate inflates the layout, init
 * binds the views and the SharePreferce store, and setDialog then fills the title and either a
 * text line or a numeric input. A confirm click runs the action for the exact flag value, while
 * cancel only dismisses.
 */
package com.galredor.vchuang.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galredor.vchuang.R;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.T;
import com.galredor.vchuang.utils.UpdateManager;

import java.util.HashMap;

public class BaseDialog extends Dialog implements android.view.View.OnClickListener{
	
	private TextView dialogTitle,txContent;
	private EditText etContent;
	private Button btSure,btCancel;
	private HashMap<String, String> content;
	private String temStr="";
	private Context context;
	private SharePreferce shareTool;
	private String flag;
	
	/**
	 * content should hold the keys "title" and "content"; flag must not be null, since
	 * setDialog and onClick call methods on it.
	 */
	public BaseDialog(Context context,int theme,HashMap<String, String> content,String flag) {
		super(context, theme);
		this.content=content;
		this.flag=flag;
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_dialog_layout);
		init();
		setDialog();
	}

	private void init() {
		shareTool=SharePreferce.getInstance(context);
		btSure=(Button) findViewById(R.id.authMobile_confir);
		btCancel=(Button) findViewById(R.id.authMobile_cancel);
		txContent=(TextView) findViewById(R.id.dialog_tv);
		etContent=(EditText) findViewById(R.id.dialog_et);
		btSure.setOnClickListener(this);
		btCancel.setOnClickListener(this);
	}
	
	/**
	 * Uses the views bound in init, so it must run after onCreate.
	 */
	public void setDialog(){
		dialogTitle=(TextView) findViewById(R.id.authMobile_title);
		dialogTitle.setText(content.get("title"));
		temStr=content.get("content");
		// Any flag starting with "et" shows the number field; a stored area code is pre-filled,
		// otherwise the content text becomes the hint.
		if(flag.startsWith("et")){
			txContent.setVisibility(View.GONE);
			etContent.setVisibility(View.VISIBLE);
			if(shareTool.getString("area_code").equals("")){
				etContent.setHint(temStr);
			}else{
				etContent.setText(shareTool.getString("area_code"));
			}
			etContent.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else{
			txContent.setVisibility(View.VISIBLE);
			txContent.setText(temStr);
			etContent.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.authMobile_confir:
			// Flags are matched exactly, so a confirm click with an unmatched flag, e.g.
			// "etOther", leaves the dialog open.
			if(flag.equals("txUpdate")){
				// The update message and URL are read from the preference keys version_update_msg
				// and version_update_url.
				UpdateManager updateManager=new UpdateManager(context, shareTool.getString("version_update_msg"), shareTool.getString("version_update_url"));
				updateManager.checkUpdateInfo();
				updateManager.showDownloadDialog();
				BaseDialog.this.dismiss();
			}else if(flag.equals("etSetcode")){
				// The text is saved before it is checked, so confirming an empty field overwrites
				// any earlier area code with an empty string.
				shareTool.setCache("area_code", etContent.getText().toString());
				if(etContent.getText().toString().equals("")){
					T.showShort(context, "你未设置区号！");
				}else{
					T.showShort(context, "成功设置区号为："+etContent.getText().toString()+"!");
				}
				BaseDialog.this.dismiss();
			}else if(flag.equals("tvTipCall")){
				BaseDialog.this.dismiss();
			}else if(flag.equals("tvRubish")){
				// The selection 1=1 is true for every row, so this removes all entries from the
				// call log.
				context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "1=1", null);
				BaseDialog.this.dismiss();
			}
			break;
			
		case R.id.authMobile_cancel:
			BaseDialog.this.dismiss();
			break;
			
		default:
			break;
		}
	}
}
