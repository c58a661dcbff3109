/*
 * Stand-in for the Baidu map SDK (no registry serves it): the listener for the map engine's
 * network and key-permission state. The stand-in BMapManager never calls it.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
