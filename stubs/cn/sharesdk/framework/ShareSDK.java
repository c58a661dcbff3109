/*
 * Stand-in for ShareSDK (no registry serves it): there are no share platforms to set up here,
 * so initSDK does nothing; OnekeyShare hands the content on to Android's own share chooser.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
