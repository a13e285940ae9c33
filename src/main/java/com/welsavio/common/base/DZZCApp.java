/*
 * Application subclass that sets up process-wide services at startup and exposes itself through a
 * static accessor. onCreate starts a background thread that loads the sound effects into a
 * SoundPool, then initializes the map SDK, the crash handler and a cached image fetcher. The
 * playback methods do nothing until the loading thread sets mSoundInitComplete; playSound also
 * honours the sound switch stored in Preferences, while playMustSound ignores it. Configuration
 * changes recompute the window scale and rotation.
 */
package com.welsavio.common.base;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseIntArray;

import com.baidu.mapapi.SDKInitializer;
import com.welsavio.dzzc.R;
import com.welsavio.common.cache.ImageCache;
import com.welsavio.common.cache.ImageFetcher;
import com.welsavio.common.config.Preferences;
import com.welsavio.common.handler.CrashHandler;
import com.welsavio.common.util.LogUtil;
import com.welsavio.common.util.Utils;
import com.welsavio.common.util.WindowUtil;

public class DZZCApp extends Application {
	/**
	 * Assigned near the end of onCreate, so getInstance returns null before then and isDebugMode
	 * would fail.
	 */
	private static DZZCApp mApp;
	private ImageFetcher mImageFetcher;
	private SoundPool mSoundPool;
	private static final String IMAGE_CACHE_DIR = "images";
	/**
	 * Volatile, so once a caller reads true it also sees the mSoundPool and mSounds writes made by
	 * the loading thread before the flag was set.
	 */
	private volatile boolean mSoundInitComplete = false;

	/**
	 * Maps each raw resource id to the sample id that SoundPool.load returned for it.
	 */
	private SparseIntArray mSounds = new SparseIntArray();

	/**
	 * Created once per Application object and started only from onCreate.
	 */
	private Thread mSoundInitThread = new Thread() {
		@Override
		public void run() {
			initSounds();
			mSoundInitComplete = true;
		}
	};

	public static DZZCApp getInstance() {
		return mApp;
	}

	public static boolean isDebugMode() {
		// Reads the debuggable flag from the manifest rather than LogUtil's debug setting.
		return (getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The flag is reset before the thread starts, so playback stays off until loading has run.
		mSoundInitComplete = false;
		mSoundInitThread.start();
		// 初始化地图服务
		SDKInitializer.initialize(this);
		CrashHandler.getInstance();
		initImageFetcher();
		mApp = this;
		// Debug logging is switched on unconditionally, independent of isDebugMode.
		LogUtil.setDebugMode(true);
		Log.i("DZZCApp", "onCreate *****");

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 必须要做的
		WindowUtil.computeScaleRatio();
		WindowUtil.computeWindowRotation();
	}

	public ImageFetcher getmImageFetcher() {
		return mImageFetcher;
	}

	private void initImageFetcher() {
		// The longest display side is passed to the fetcher as its target image size.
		int width = Utils.getLongestDisplay(this);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.20f); // Set memory cache to 20% of
													// mem class
		mImageFetcher = new ImageFetcher(this, width);
		mImageFetcher.addImageCache(cacheParams);
		mImageFetcher.setImageFadeIn(false);
	}

	public float getVolume() {
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The int volume is cast to float before dividing, so a volume of 5 out of 15 gives about
		// 0.333 instead of 0.
		return (float) am.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 播放自定义声音
	 * 
	 * @param sound
	 */
	public void playMustSound(int sound) {
		if (mSoundInitComplete) {
			float volume = getVolume();
			// An id not registered in initSounds maps to 0, the SparseIntArray default; the other
			// arguments are priority 1, no loop and normal rate.
			mSoundPool.play(mSounds.get(sound), volume, volume, 1, 0, 1.0f);
		}
	}

	/**
	 * 播放自定义声音
	 * 
	 * @param sound
	 */
	public void playSound(int sound) {

		if (mApp != null && mSoundInitComplete) {
			// The switch defaults to true when never set, so sounds play until the user turns them
			// off.
			boolean switchState = Preferences.getInstance().getSoundsSwtich();
			if (switchState) {
				float volume = getVolume();
				mSoundPool.play(mSounds.get(sound), volume, volume, 1, 0, 1.0f);
			}
		}
	}

	public void releaseImageFetcher() {
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
	}

	public void initSounds() {

		// At most two streams play at once; load is asynchronous, so the completion flag marks
		// that loading was requested, not that every sample is decoded.
		mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		// init all of sounds here
		mSounds.put(
				R.raw.sfx_click,
				mSoundPool.load(getApplicationContext(), R.raw.sfx_click, 1));

		mSounds.put(
				R.raw.sfx_tone_1,
				mSoundPool.load(getApplicationContext(), R.raw.sfx_tone_1, 1));

		mSounds.put(
				R.raw.sfx_tone_2,
				mSoundPool.load(getApplicationContext(), R.raw.sfx_tone_2,
						1));

		mSounds.put(
				R.raw.sfx_tone_3,
				mSoundPool.load(getApplicationContext(),
						R.raw.sfx_tone_3, 1));

		mSounds.put(
				R.raw.sfx_tone_4,
				mSoundPool.load(getApplicationContext(),
						R.raw.sfx_tone_4, 1));

		mSounds.put(com.welsavio.dzzc.R.raw.sfx_success,
				mSoundPool.load(getApplicationContext(), com.welsavio.dzzc.R.raw.sfx_success, 1));

		mSounds.put(com.welsavio.dzzc.R.raw.sfx_tips_1_1,
				mSoundPool.load(getApplicationContext(), com.welsavio.dzzc.R.raw.sfx_tips_1_1, 1));

		mSounds.put(com.welsavio.dzzc.R.raw.sfx_tips_1_2,
				mSoundPool.load(getApplicationContext(), com.welsavio.dzzc.R.raw.sfx_tips_1_2, 1));

		mSounds.put(com.welsavio.dzzc.R.raw.sfx_tips_1_3,
				mSoundPool.load(getApplicationContext(), com.welsavio.dzzc.R.raw.sfx_tips_1_3, 1));

		mSounds.put(com.welsavio.dzzc.R.raw.sfx_tips_1_4,
				mSoundPool.load(getApplicationContext(), com.welsavio.dzzc.R.raw.sfx_tips_1_4, 1));

		mSounds.put(com.welsavio.dzzc.R.raw.sfx_star_1,
				mSoundPool.load(getApplicationContext(), com.welsavio.dzzc.R.raw.sfx_star_1, 1));

		mSounds.put(com.welsavio.dzzc.R.raw.sfx_star_2,
				mSoundPool.load(getApplicationContext(), com.welsavio.dzzc.R.raw.sfx_star_2, 1));

		mSounds.put(com.welsavio.dzzc.R.raw.sfx_star_3,
				mSoundPool.load(getApplicationContext(), com.welsavio.dzzc.R.raw.sfx_star_3, 1));

		mSounds.put(com.welsavio.dzzc.R.raw.sfx_star_4,
				mSoundPool.load(getApplicationContext(), com.welsavio.dzzc.R.raw.sfx_star_4, 1));

		mSounds.put(com.welsavio.dzzc.R.raw.sfx_star_5,
				mSoundPool.load(getApplicationContext(), com.welsavio.dzzc.R.raw.sfx_star_5, 1));

		// Each entry is keyed by its resource id, which is the value callers pass to playSound and
		// playMustSound.
		mSounds.put(
				R.raw.sfx_tone_5,
				mSoundPool.load(getApplicationContext(), R.raw.sfx_tone_5, 1));

	}

}
