/*
 * Base for image loading. loadImage and loadImageCallback first try the memory cache, which exists
 * only after addImageCache. On a miss they call the subclass's processBitmap with a callback that
 * stores the result and then delivers it. Without addImageCache, every request goes to
 * processBitmap and nothing is cached.
 */
package com.welsavio.common.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.welsavio.common.helper.ImageFetcher;

/**
 * 图片加载基类：先查内存缓存，未命中时交给子类加载，加载结果（主线程回调）放入缓存
 */
public abstract class ImageWorker {
	private ImageCache mImageCache;

	public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	/**
	 * 唯一的调用（DZZCApp）关闭渐显，图片总是直接显示
	 */
	public void setImageFadeIn(boolean fadeIn) {
	}

	/**
	 * 加载图片到 ImageView。ImageView 的 tag 记录最后一次请求的地址，过期的结果不再显示。
	 */
	public void loadImage(final String url, final ImageView imageView) {
		if (url == null || imageView == null) {
			return;
		}
		Bitmap cached = getBitmapFromCache(url);
		// The tag is set before both the cache hit and the load. A later request for another URL
		// on the same view replaces it, so the older callback then sees a different tag and does
		// not display.
		imageView.setTag(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		processBitmap(url, new ImageFetcher.ImageloadCallback() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				// A failed load leaves the view showing whatever it had before.
				if (bitmap == null) {
					return;
				}
				addBitmapToCache(url, bitmap);
				if (url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	/**
	 * 加载图片，结果（失败为 null）在主线程回调
	 */
	public void loadImageCallback(final String url, final ImageloadCallback callback) {
		// Unlike loadImage, this method does not reject a null url: the cache returns null for it,
		// so processBitmap is called with null.
		Bitmap cached = getBitmapFromCache(url);
		if (cached != null) {
			if (callback != null) {
				callback.onSuccess(cached);
			}
			return;
		}
		processBitmap(url, new ImageFetcher.ImageloadCallback() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				// A null bitmap is not cached, because ImageCache skips it, but it is still passed
				// to the callback as a failure.
				addBitmapToCache(url, bitmap);
				if (callback != null) {
					callback.onSuccess(bitmap);
				}
			}
		});
	}

	public void closeCache() {
		if (mImageCache != null) {
			// Only memory is emptied; the worker stays usable and later loads fill the cache
			// again.
			mImageCache.clearCache();
		}
	}

	private Bitmap getBitmapFromCache(String url) {
		return mImageCache == null ? null : mImageCache.getBitmapFromMemCache(url);
	}

	private void addBitmapToCache(String url, Bitmap bitmap) {
		if (mImageCache != null) {
			mImageCache.addBitmapToCache(url, bitmap);
		}
	}

	/**
	 * 子类实现实际的加载，结果在主线程通过 callback 返回（失败为 null）
	 */
	protected abstract void processBitmap(String url, ImageFetcher.ImageloadCallback callback);

	public interface ImageloadCallback {
		public void onSuccess(Bitmap bitmap);
	}
}
