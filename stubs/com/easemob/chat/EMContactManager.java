/*
 * Stand-in for the Easemob IM SDK (no registry serves it), in memory: there is no IM service,
 * so a friend request counts as accepted at once and the id joins the contact list of the
 * app's DemoHXSDKHelper.
 */
package com.easemob.chat;

import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.easemob.exceptions.EaseMobException;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();

	public static EMContactManager getInstance() {
		return instance;
	}

	/** Sends a friend request with the reason; throws if no one is signed in or the id is empty. */
	public void addContact(String toUsername, String reason) throws EaseMobException {
		DemoHXSDKHelper helper = DemoHXSDKHelper.getInstance();
		if (helper == null || helper.getHXId().length() == 0) {
			throw new EaseMobException("not logged in");
		}
		if (toUsername == null || toUsername.length() == 0) {
			throw new EaseMobException("no such user");
		}
		helper.getContactList().put(toUsername, new User(toUsername));
	}
}
