/*
 * Stand-in for the Easemob chat UI (demo code, not served by any registry): a contact.
 */
package com.easemob.chatuidemo.domain;

public class User {
	private final String username;
	private String nick;
	private String header;

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
