/*
 * Stand-in for the Baidu map SDK (no registry serves it): a position for the map's location layer.
 */
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
}
