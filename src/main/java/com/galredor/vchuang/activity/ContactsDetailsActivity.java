/*
 * Sets up the contact details screen: inflates its layout, sets the title from resources, wires
 * back navigation and then calls init.
 */
package com.galredor.vchuang.activity;

import android.os.Bundle;

import com.galredor.vchuang.R;
import com.galredor.vchuang.base.BaseActivity;

public class ContactsDetailsActivity extends BaseActivity {
	//是否是好友
	private boolean isFriend = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_details_layout);
		SetTitleText(getResources().getString(R.string.card_details));
		BackFinish();
		init();
		

	}
	
	public void init(){
		
		
	}
}
