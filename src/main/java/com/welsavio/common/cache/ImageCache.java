/*
 * Wraps an LruCache whose capacity and sizeOf are both in KB, so memCacheSize, read once at
 * construction, bounds the total bitmap memory.
 */
package com.welsavio.common.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存（LRU，按 KB 计算大小）
 */
public class ImageCache {
	private LruCache<String, Bitmap> mMemoryCache;

	public ImageCache(ImageCacheParams cacheParams) {
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Rounded down to whole KB but at least 1: a 500-byte bitmap counts as 1 and a
				// 2,500-byte bitmap as 2.
				return Math.max(bitmap.getByteCount() / 1024, 1);
			}
		};
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		// Null keys or bitmaps are skipped, since LruCache.put rejects null.
		if (key != null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : mMemoryCache.get(key);
	}

	public void clearCache() {
		mMemoryCache.evictAll();
	}

	/**
	 * 缓存参数
	 */
	public static class ImageCacheParams {
		/** 内存缓存大小（KB），默认 5MB */
		private int memCacheSize = 1024 * 5;

		/**
		 * @param uniqueName 缓存目录名（只有内存缓存，不写磁盘）
		 */
		public ImageCacheParams(Context context, String uniqueName) {
		}

		/**
		 * 按可用内存的比例设置内存缓存大小
		 *
		 * @param percent 0.01 ~ 0.8
		 */
		public void setMemCacheSizePercent(float percent) {
			// Example with a 64 MB heap and percent 0.25: 0.25 * 67108864 / 1024 = 16384 KB. The
			// value must be set before ImageCache is built from these params.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
