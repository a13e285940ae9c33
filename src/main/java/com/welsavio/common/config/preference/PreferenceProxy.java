/*
 * Keeps preference values from the private "app_preference" SharedPreferences file in a
 * ConcurrentHashMap, so repeated reads skip the store. Each getter checks the map first. On a miss
 * it reads the file only when the key exists there and copies that value into the map; absent keys
 * return the default without caching it. The same map and an editor of the file go to the
 * PreferenceEditorProxy singleton, so that proxy works on this cache and file. Calling getInstance
 * is what builds and links both.
 */
package com.welsavio.common.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.welsavio.common.base.DZZCApp;

import java.util.concurrent.ConcurrentHashMap;

/**
 * SP存储代理类，把常用设置的SP值载入内存，减少SP的频繁存取（SP只在具体使用设置的时候才存取）
 */
public class PreferenceProxy {
	/**
	 * Values are stored as Objects and converted through their string form, so an Integer 5 read
	 * back with getLong gives 5L. ConcurrentHashMap rejects null keys and values, so a null key
	 * throws here.
	 */
	private ConcurrentHashMap<String, Object> map;
	private PreferenceEditorProxy preferenceEditorProxy;

	private static PreferenceProxy instance;

	private PreferenceProxy() {
		map = new ConcurrentHashMap<String, Object>();

		preferenceEditorProxy = PreferenceEditorProxy.getInstance();

		sharedPreferences = DZZCApp.getInstance().getSharedPreferences(
				"app_preference", Context.MODE_PRIVATE);

		// The editor proxy gets this exact map instance, not a copy.
		preferenceEditorProxy.setMap(map);
		preferenceEditorProxy.setEditor(sharedPreferences.edit());
	}

	private SharedPreferences sharedPreferences;

	public static PreferenceProxy getInstance() {
		if (instance == null) {
			instance = new PreferenceProxy();
		}
		return instance;
	}

	public PreferenceEditorProxy getEditor() {
		return preferenceEditorProxy;
	}

	public int getInt(String key, int defValue) {
		int mTemp = defValue;
		Object o = map.get(key);
		if (o != null) {
			// A cached value whose text is not an integer, such as "1.5", throws
			// NumberFormatException.
			return Integer.parseInt(String.valueOf(o));
		} else {
			if (sharedPreferences.contains(key)) {
				mTemp = sharedPreferences.getInt(key, defValue);
				map.put(key, mTemp);
				return mTemp;
			}
		}
		return defValue;
	}

	public long getLong(String key, int defValue) {
		long mTemp = defValue;
		Object o = map.get(key);
		if (o != null) {
			return Long.parseLong(String.valueOf(o));
		} else {
			if (sharedPreferences.contains(key)) {
				mTemp = sharedPreferences.getLong(key, defValue);
				map.put(key, mTemp);
				return mTemp;
			}
		}
		return defValue;
	}

	public long getLong(String key, long defValue) {
		long mTemp = defValue;
		Object o = map.get(key);
		if (o != null) {
			return Long.parseLong(String.valueOf(o));
		} else {
			if (sharedPreferences.contains(key)) {
				mTemp = sharedPreferences.getLong(key, defValue);
				map.put(key, mTemp);
				return mTemp;
			}
		}
		return defValue;
	}

	public float getFloat(String key, int defValue) {
		float mTemp = defValue;
		Object o = map.get(key);
		if (o != null) {
			return Float.parseFloat(String.valueOf(o));
		} else {
			if (sharedPreferences.contains(key)) {
				mTemp = sharedPreferences.getFloat(key, defValue);
				map.put(key, mTemp);
				return mTemp;
			}
		}
		return defValue;
	}

	public boolean getBoolean(String key, boolean defValue) {
		boolean mTemp = defValue;
		Object o = map.get(key);
		if (o != null) {
			// Any cached text other than "true", ignoring case, reads as false instead of
			// throwing.
			return Boolean.parseBoolean(String.valueOf(o));
		} else {
			if (sharedPreferences.contains(key)) {
				mTemp = sharedPreferences.getBoolean(key, defValue);
				map.put(key, mTemp);
				return mTemp;
			}
		}
		return defValue;
	}

	public String getString(String key, String defValue) {
		String mTemp = defValue;
		Object o = map.get(key);
		if (o != null) {
			return String.valueOf(o);
		} else {
			if (sharedPreferences.contains(key)) {
				mTemp = sharedPreferences.getString(key, defValue);
				// The null check keeps put from throwing, since ConcurrentHashMap does not accept
				// null values; a null result falls through to return defValue uncached.
				if (mTemp != null) {
					map.put(key, mTemp);
					return mTemp;
				}
			}
		}
		return defValue;
	}

}
