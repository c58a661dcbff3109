/*
 * Stand-in for the Baidu location SDK (no registry serves it): the listener a LocationClient
 * delivers its fixes and nearby places to, on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
