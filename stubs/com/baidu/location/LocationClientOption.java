/*
 * Stand-in for the Baidu location SDK (no registry serves it): the options of a LocationClient.
 * The stand-in uses the scan span (repeat interval; below 1000 ms one fix per start), the POI
 * number (default 10) and the POI distance in metres (default 1000); the others are kept only.
 */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String addrType = "";
	String coorType = "bd09ll";
	int scanSpan;
	boolean disableCache;
	int poiNumber = 10;
	float poiDistance = 1000;
	boolean poiExtraInfo;
	int priority;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	public void setPoiDistance(float poiDistance) {
		this.poiDistance = poiDistance;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
