/*
 * Stand-in for the Easemob chat UI's SDK helper (demo code, not served by any registry), in
 * memory: the signed-in IM id and password and the contact list keyed by IM id.
 */
package com.easemob.chatuidemo;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.domain.User;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DemoHXSDKHelper {
	private static DemoHXSDKHelper instance;
	private String hxId = "";
	private String password = "";
	private Map<String, User> contactList = newList();

	public DemoHXSDKHelper() {
		instance = this;
	}

	/** The last helper made (the app makes one), or null. */
	public static DemoHXSDKHelper getInstance() {
		return instance;
	}

	public boolean onInit(Context context) {
		return true;
	}

	/** Never null, mutable, keyed by IM id. */
	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList != null ? contactList : newList();
	}

	/** The signed-in IM id, "" when none. */
	public String getHXId() {
		return hxId;
	}

	public String getPassword() {
		return password;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId != null ? hxId : "";
	}

	public void setPassword(String password) {
		this.password = password != null ? password : "";
	}

	/** Signs out: forgets the id, password and contacts, then reports success. */
	public void logout(EMCallBack callback) {
		hxId = "";
		password = "";
		contactList.clear();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	private static Map<String, User> newList() {
		// written from worker threads (addContact), read on the main thread
		return Collections.synchronizedMap(new HashMap<String, User>());
	}
}
