/*
 * Stores the app's settings in one private SharedPreferences file behind a lazily created
 * singleton that holds only the application context. Missing values read as "", false or 0, and
 * every write is committed right away.
 */
package com.galredor.vchuang.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存（单例，一个 SharedPreferences 文件，持有 Application Context）
 */
public class SharePreferce {
	private static final String FILE_NAME = "vchuang_cache";
	private static SharePreferce instance;
	private final Context context;
	private final SharedPreferences preferences;

	private SharePreferce(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** 应用（Application）换了（如一个进程里先后跑多个测试）时重新取 */
	public static synchronized SharePreferce getInstance(Context context) {
		// Holding the application context keeps the singleton from retaining an Activity. The
		// plain context is used only when getApplicationContext returns null.
		Context app = context.getApplicationContext();
		app = app != null ? app : context;
		// The instance is rebuilt only when the application context differs from the one it holds.
		if (instance == null || instance.context != app) {
			instance = new SharePreferce(app);
		}
		return instance;
	}

	/** 没有时返回 "" */
	public String getString(String key) {
		String value = preferences.getString(key, "");
		return value == null ? "" : value;
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	/** value 为 null 时删除该项（读回 ""） */
	public void setCache(String key, String value) {
		// commit writes synchronously, so the value is already stored when setCache returns.
		preferences.edit().putString(key, value).commit();
	}

	public void setCache(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public void setCache(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void clearCache() {
		// Clears every key in the file, including login and version values.
		preferences.edit().clear().commit();
	}
}
