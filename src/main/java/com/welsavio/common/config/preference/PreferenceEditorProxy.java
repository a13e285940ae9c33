/*
 * Singleton write side of the preference layer. Each put updates the shared map first and then the
 * Editor, so reads from the map see the value before it reaches the file. Nothing reaches the file
 * until commit (apply, asynchronous) or commitImmediately (commit, synchronous). setEditor must be
 * called before any put or commit. A missing map only means values are not cached.
 */
package com.welsavio.common.config.preference;

import android.content.SharedPreferences;

import java.util.concurrent.ConcurrentHashMap;

/**
 * SP编辑代理类，与 PreferenceProxy 共用同一个内存缓存：每次写入同时更新缓存和 Editor，
 * 读取端因此总能拿到最新值。map 和 editor 由 PreferenceProxy 的构造方法设置。
 */
public class PreferenceEditorProxy {

	private static PreferenceEditorProxy instance;

	private ConcurrentHashMap<String, Object> map;
	private SharedPreferences.Editor editor;

	private PreferenceEditorProxy() {
	}

	public static PreferenceEditorProxy getInstance() {
		if (instance == null) {
			instance = new PreferenceEditorProxy();
		}
		return instance;
	}

	public void setMap(ConcurrentHashMap<String, Object> map) {
		this.map = map;
	}

	public void setEditor(SharedPreferences.Editor editor) {
		this.editor = editor;
	}

	public void putString(String key, String value) {
		cache(key, value);
		editor.putString(key, value);
	}

	public void putBoolean(String key, boolean value) {
		cache(key, value);
		editor.putBoolean(key, value);
	}

	public void putInt(String key, int value) {
		cache(key, value);
		editor.putInt(key, value);
	}

	/**
	 * 提交（异步写入文件）
	 */
	public void commit() {
		editor.apply();
	}

	/**
	 * 清空缓存和文件中的所有设置，并立即写入
	 */
	public void clear() {
		if (map != null) {
			// The map is cleared first, so readers stop seeing old values even before the file is
			// rewritten.
			map.clear();
		}
		editor.clear();
		// commit rather than apply, so the file is already empty when clear returns.
		editor.commit();
	}

	/**
	 * 立即（同步）写入文件
	 */
	public void commitImmediately() {
		commitImmediately(null);
	}

	/**
	 * 立即（同步）写入文件，完成后在调用线程上回调 onCommit
	 */
	public void commitImmediately(PerferenceListener listener) {
		// The listener still runs when no editor is set and nothing was written.
		if (editor != null) {
			editor.commit();
		}
		if (listener != null) {
			listener.onCommit();
		}
	}

	/**
	 * ConcurrentHashMap 不接受 null，null 值即删除该项
	 */
	private void cache(String key, Object value) {
		if (map == null) {
			return;
		}
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
	}

	public interface PerferenceListener {
		void onCommit();
	}
}
