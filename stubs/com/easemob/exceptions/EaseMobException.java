/*
 * Stand-in for the Easemob IM SDK (no registry serves it): the checked error of an IM call.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
