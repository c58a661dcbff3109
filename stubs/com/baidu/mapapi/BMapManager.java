/*
 * Stand-in for the Baidu map SDK (no registry serves it): the map engine. There is no map
 * service here, so init only accepts the key (and a listener, which may be null).
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}
}
