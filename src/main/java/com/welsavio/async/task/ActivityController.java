/*
 * Keeps a registry of activities keyed by their hashCode and held through soft references, so that
 * a caller can finish every registered activity in one call. Activities are added and removed one
 * at a time; clearActivity finishes each one still reachable and then empties the map, after which
 * isClear reports true. A shared instance is created lazily by getInstance, but the public
 * constructor also allows separate registries.
 */
package com.welsavio.async.task;

import android.app.Activity;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Title: ActivityController.java
 * @Description: Activity管理类
 */
public class ActivityController {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static ActivityController controller;
	/**
	 * Keyed by Activity.hashCode(), so adding the same activity twice replaces its entry; soft
	 * references let the collector reclaim an activity under memory pressure, after which get()
	 * returns null.
	 */
	private ConcurrentHashMap<Integer, SoftReference<Activity>> actMap;

	public ActivityController() {
		actMap = new ConcurrentHashMap<Integer, SoftReference<Activity>>();
	}

	public static ActivityController getInstance() {
		if (null == controller) {
			controller = new ActivityController();
		}
		return controller;
	}

	/**
	 * 添加acitivity
	 * @param activity
	 */
	public void addAcitivty(Activity activity) {
		if (null == actMap || null == activity) {
			return;
		}
		// Null activities are ignored rather than stored.
		actMap.put(activity.hashCode(), new SoftReference<Activity>(activity));
	}

	/**
	 * 清楚所有Activity
	 */
	public void clearActivity() {
		Iterator<SoftReference<Activity>> inters = actMap.values().iterator();
		while (inters.hasNext()) {
			SoftReference<Activity> ref = inters.next();
			if (null != ref) {
				// A reclaimed activity yields null here and is skipped rather than finished.
				Activity activity = ref.get();
				if (null != activity)
					activity.finish();
			}
		}
		// Clearing after the loop also drops entries whose activity was already reclaimed.
		actMap.clear();
	}

	/**
	 * 是否清空
	 * @return 如果actMap为空则返回true，否则返回false
	 */
	public boolean isClear() {
		return (null == actMap || actMap.size() == 0) ? true : false;
	}

	/**
	 * 从actMap移除acitivty
	 * @param activity
	 */
	public void removeActivity(Activity activity) {
		if (null == actMap || null == activity) {
			return;
		}
		// Removal uses the same hashCode key as addAcitivty, so it drops only the entry that
		// activity itself added.
		actMap.remove(activity.hashCode());
	}

}
