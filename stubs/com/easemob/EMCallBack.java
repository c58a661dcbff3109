/*
 * Stand-in for the Easemob IM SDK (no registry serves it): the result callback of an IM call.
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
