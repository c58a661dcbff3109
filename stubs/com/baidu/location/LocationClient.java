/*
 * Stand-in for the Baidu location SDK (no registry serves it): the location client. It reports a
 * fixed position, taken from JVM system properties read at each delivery:
 *   stub.location.lat       latitude,  default 31.2304
 *   stub.location.lng       longitude, default 121.4737
 *   stub.location.addr      address,   default 上海市黄浦区人民大道
 *   stub.location.province  default 上海市
 *   stub.location.city      default 上海市
 *   stub.location.district  default 黄浦区
 *   stub.location.pois      optional path of a file that replaces the built-in place list
 * The nearby places come from com/baidu/location/pois.txt on the class path (stubs/): one per
 * line, tab separated: name, address, latitude, longitude, tel; '#' starts a comment line.
 * Every delivery is posted to the main thread; a fix has location type 161 (network).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	/** Delivers a fix, then again every scan span (if at least 1000 ms) while started. */
	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			deliver(false);
			if (option.scanSpan >= 1000) {
				mainHandler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		mainHandler.removeCallbacks(scan);
		mainHandler.post(scan);
	}

	public void stop() {
		started = false;
		mainHandler.removeCallbacks(scan);
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for a fix now: 0, or 1 when the client is not started. */
	public int requestLocation() {
		return post(false);
	}

	/** Asks for the nearby places now: 0, or 1 when the client is not started. */
	public int requestPoi() {
		return post(true);
	}

	private int post(final boolean poi) {
		if (!started) {
			return 1;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					deliver(poi);
				}
			}
		});
		return 0;
	}

	private void deliver(boolean poi) {
		BDLocation location = fix();
		if (poi) {
			location.poi = nearby(location.latitude, location.longitude);
		}
		for (BDLocationListener listener : listeners) {
			if (poi) {
				listener.onReceivePoi(location);
			} else {
				listener.onReceiveLocation(location);
			}
		}
	}

	private static BDLocation fix() {
		BDLocation location = new BDLocation();
		location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		location.locType = BDLocation.TypeNetWorkLocation;
		location.latitude = Double.parseDouble(System.getProperty("stub.location.lat", "31.2304"));
		location.longitude = Double.parseDouble(System.getProperty("stub.location.lng", "121.4737"));
		location.radius = 30f;
		location.addrStr = System.getProperty("stub.location.addr", "上海市黄浦区人民大道");
		location.province = System.getProperty("stub.location.province", "上海市");
		location.city = System.getProperty("stub.location.city", "上海市");
		location.district = System.getProperty("stub.location.district", "黄浦区");
		return location;
	}

	/** The places within the POI distance, nearest first, at most the POI number; null if none. */
	private String nearby(double lat, double lng) {
		List<String[]> places = new ArrayList<String[]>();
		for (String[] place : readPlaces()) {
			double dis = distance(lat, lng, Double.parseDouble(place[2]), Double.parseDouble(place[3]));
			if (dis <= option.poiDistance) {
				places.add(new String[] { place[0], place[1], place[2], place[3], place[4],
						String.valueOf(Math.round(dis)) });
			}
		}
		Collections.sort(places, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				return Long.compare(Long.parseLong(a[5]), Long.parseLong(b[5]));
			}
		});
		int count = Math.min(places.size(), Math.max(option.poiNumber, 0));
		if (count == 0) {
			return null;
		}
		try {
			JSONArray array = new JSONArray();
			for (String[] place : places.subList(0, count)) {
				array.put(new JSONObject().put("name", place[0]).put("addr", place[1])
						.put("dis", place[5]).put("x", place[3]).put("y", place[2])
						.put("tel", place[4]));
			}
			return new JSONObject().put("p", array).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Rows of name, address, latitude, longitude, tel. */
	private static List<String[]> readPlaces() {
		List<String[]> rows = new ArrayList<String[]>();
		String file = System.getProperty("stub.location.pois");
		try {
			InputStream in = file != null ? new FileInputStream(file)
					: LocationClient.class.getResourceAsStream("pois.txt");
			if (in == null) {
				return rows;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.trim().length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] cols = line.split("\t", -1);
					if (cols.length >= 5) {
						rows.add(new String[] { cols[0].trim(), cols[1].trim(), cols[2].trim(),
								cols[3].trim(), cols[4].trim() });
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rows;
	}

	/** Great-circle distance in metres (haversine). */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
