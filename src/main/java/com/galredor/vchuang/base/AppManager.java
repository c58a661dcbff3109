/*
 * Keeps one process-wide list of live activities. BaseActivity registers itself in onCreate and
 * removes itself in onDestroy, and the kill methods finish entries on request. Every method is
 * synchronized on the single instance.
 */
package com.galredor.vchuang.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动界面栈：BaseActivity 创建时加入，销毁时移除
 */
public class AppManager {
	private static AppManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// An activity added twice is stored once.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭并移除该类的所有界面
	 */
	public synchronized void killActivity(Class<?> cls) {
		// Iterating over a copy allows removal from the live list without a
		// ConcurrentModificationException.
		for (Activity a : new ArrayList<Activity>(activities)) {
			// The class must match exactly, so subclasses of cls are left open.
			if (a.getClass().equals(cls)) {
				activities.remove(a);
				if (!a.isFinishing()) {
					a.finish();
				}
			}
		}
	}

	/**
	 * 关闭所有界面
	 */
	public synchronized void killAllActivity() {
		List<Activity> all = new ArrayList<Activity>(activities);
		// The list is cleared first, so the removeActivity calls that the finishing activities
		// later make find nothing to remove.
		activities.clear();
		for (Activity a : all) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
	}
}
