/*
 * Typed getters and setters over the app's key-value preferences, reached through PreferenceProxy
 * and its editor. Each setter writes through the shared editor and commits at once, so callers
 * need not call commit themselves. getInstance creates one instance lazily; reset rewrites several
 * keys to fixed values and clear resets and then clears the editor.
 */
package com.welsavio.common.config;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welsavio.common.base.DZZCApp;
import com.welsavio.common.config.preference.PreferenceEditorProxy;
import com.welsavio.common.config.preference.PreferenceProxy;
import com.welsavio.common.util.LogUtil;

/**
 * @ClassName: Preferences
 * 
 * @Description: 配置项管理类
 * 
 */
@SuppressLint("CommitPrefEdits")
public class Preferences {

	private PreferenceProxy mPref;
	private PreferenceEditorProxy mEditor;

	private static Preferences instance = null;

	public Preferences(Context context) {
		mPref = PreferenceProxy.getInstance();
		// The editor is fetched once and reused for every write in this class.
		mEditor = mPref.getEditor();
	}

	/**
	 * 获取SharedPreferences管理类实例
	 */
	public static Preferences getInstance() { // 保证类中只有一个实例时用
		// Created on first use and returned on every later call.
		if (instance == null) {
			instance = new Preferences(DZZCApp.getInstance());
		}
		LogUtil.d("getInstance : " + instance);
		return instance;
	}

	public void clear() {
		reset();
		mEditor.clear();
	}

	/**
	 * After reset isFirstBoot returns false, since false is written explicitly although the getter
	 * defaults to true; the phone number and delay time are left as they were.
	 */
	public void reset() {
		setBind("", "");
		setFirstBoot(false);
		setSoundsSwitch(true);
		saveCityListConfig("");
		setUpdateVersion("");
	}

	/**
	 * 提交缓存操作
	 */
	public void commit() {
		if (mEditor != null) {
			mEditor.commit();
		}
	}

	/**
	 * 返回用户是否已绑定（user_token 与 access_token 均不为空）
	 */
	public boolean isBind() {
		String userToken = mPref.getString("user_token", null);
		String accessToken = mPref.getString("access_token", null);
		// Both tokens must be non-null and non-empty, so the empty strings written by reset make
		// this return false.
		return userToken != null && !userToken.equals("") && accessToken != null
				&& !accessToken.equals("");
	}

	/**
	 * 获取 user_token
	 */
	public String getUserToken() {
		return mPref.getString("user_token", null);
	}

	/**
	 * 获取 access_token
	 */
	public String getAccessToken() {
		return mPref.getString("access_token", null);
	}

	/**
	 * 获取用户手机号
	 */
	public String getUserMoible() {
		return mPref.getString("user_moible", null);
	}

	/**
	 * 判断程序是否第一次启动
	 */
	public boolean isFirstBoot() {
		// Returns true when the key has never been written, so a fresh install counts as a first
		// boot until setFirstBoot(false) is called.
		return mPref.getBoolean("is_firstboot", true);
	}

	/**
	 * 获取声音开关状态
	 */
	public boolean getSoundsSwtich() {
		return mPref.getBoolean("switch_state", true);
	}

	/**
	 * 获取城市列表配置项
	 */
	public String getCityListConfig() {
		return mPref.getString("city_list_config", "");
	}

	/**
	 * 获取当前版本
	 */
	public String getUpdateVersion() {
		return mPref.getString("update_ver", "");
	}

	/**
	 * 获取 AppWatcher 延迟时间
	 */
	public int getAppWatcherDelayTime() {
		// Falls back to 5 when no value was stored.
		return mPref.getInt("appwatcher_delaytime", 5);
	}

	public void setBind(String user_token, String access_token) {
		mEditor.putString("user_token", user_token);
		mEditor.putString("access_token", access_token);
		// Both tokens are written before a single commit, so they are saved together.
		mEditor.commit();
	}

	/**
	 * 设置本手机的手机号
	 */
	public void setUserMoible(String moible) {

		mEditor.putString("user_moible", moible);
		mEditor.commit();
	}

	/**
	 * 设置程序是否第一次启动
	 */
	public void setFirstBoot(boolean isFirstBoot) {
		mEditor.putBoolean("is_firstboot", isFirstBoot);
		mEditor.commit();
	}

	/**
	 * 设置声音开关状态
	 */
	public void setSoundsSwitch(boolean state) {
		mEditor.putBoolean("switch_state", state);
		mEditor.commit();
	}

	/**
	 * 保存城市列表配置信息
	 * 
	 * @param config
	 */
	public void saveCityListConfig(String config) {
		mEditor.putString("city_list_config", config);
		mEditor.commit();
	}

	/**
	 * 设置当前版本
	 */
	public void setUpdateVersion(String UpdateVersion) {
		mEditor.putString("update_ver", UpdateVersion);
		mEditor.commit();
	}

	/**
	 * 设置 AppWatcher 延迟时间
	 */
	public void setAppWatcherDelayTime(int delaytime) {
		mEditor.putInt("appwatcher_delaytime", delaytime);
		mEditor.commit();
	}

}
