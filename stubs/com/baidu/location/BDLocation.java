/*
 * Stand-in for the Baidu location SDK (no registry serves it): one fix as a LocationClient
 * delivers it (filled in by LocationClient), with the nearby places as POI text when asked.
 */
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	String time;
	int locType;
	double latitude;
	double longitude;
	float radius;
	float speed;
	int satelliteNumber;
	String addrStr;
	String province;
	String city;
	String district;
	String poi;

	public String getTime() {
		return time;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public boolean hasPoi() {
		return poi != null;
	}

	/** {"p":[{"name","addr","dis","x","y","tel"}...]}: x longitude, y latitude, dis metres. */
	public String getPoi() {
		return poi;
	}
}
