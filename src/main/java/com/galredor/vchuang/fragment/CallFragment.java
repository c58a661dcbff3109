/*
 * Process-wide static dialing-mode flag; it is 0 until some code sets it.
 */
package com.galredor.vchuang.fragment;

/**
 * 拨号模式标记（CallBackActivity 发起回拨时置为 2）
 */
public class CallFragment {
	public static int isauto;
}
