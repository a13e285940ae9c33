/*
 * Concrete ImageWorker whose processBitmap passes the URL and callback to the helper
 * ImageFetcher's static fetch. Cache lookup and stale-result checks stay in ImageWorker.
 */
package com.welsavio.common.cache;

import android.content.Context;

/**
 * 网络图片加载：通过 helper.ImageFetcher 的线程池下载。
 * 注意不能调用 helper.ImageFetcher.fetch(url, ImageView)，那个方法会转回本类的 loadImage。
 */
public class ImageFetcher extends ImageWorker {

	/**
	 * @param imageSize 图片显示的最大边长（图片按原尺寸加载）
	 */
	public ImageFetcher(Context context, int imageSize) {
	}

	@Override
	protected void processBitmap(String url, com.welsavio.common.helper.ImageFetcher.ImageloadCallback callback) {
		com.welsavio.common.helper.ImageFetcher.fetch(url, callback);
	}
}
