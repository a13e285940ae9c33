/*
 * Loads bitmaps from URLs in three ways. It can hand an ImageView or ImageWorker callback to the
 * app-wide loader from DZZCApp, download on ImageThreadPool and report through ImageloadCallback,
 * or download synchronously on the caller's thread. The private download methods do the HTTP and
 * decoding work. They swallow every exception and return null, so callers see a failure only as a
 * null bitmap.
 */
package com.welsavio.common.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.welsavio.common.base.DZZCApp;
import com.welsavio.common.cache.ImageWorker;
import com.welsavio.common.thread.Job;
import com.welsavio.common.thread.pool.ImageThreadPool;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载类
 */
public class ImageFetcher {

    /**
     * Opens a plain HttpURLConnection and decodes the whole response body at full size. Any
     * failure leaves bitmap null: a malformed URL, an HTTP error that makes getInputStream throw,
     * or data BitmapFactory cannot decode. The finally block disconnects in every case.
     */
    private static Bitmap download(String imageUrl, final ImageloadCallback callback) {
        HttpURLConnection con = null;
        Bitmap bitmap = null;
        try {
            URL url = new URL(imageUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.connect();
            InputStream is = con.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * With options.inSampleSize 2, an 800x600 image decodes to 400x300. With inJustDecodeBounds
     * true, decodeStream returns null and only fills options.outWidth and outHeight.
     */
    private static Bitmap download(String imageUrl, final ImageloadCallback callback, BitmapFactory.Options options) {
        HttpURLConnection con = null;
        Bitmap bitmap = null;
        try {
            URL url = new URL(imageUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.connect();
            InputStream is = con.getInputStream();
            bitmap = BitmapFactory.decodeStream(is, null, options);
            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * 跟imageView关联，交给应用的图片加载器加载
     *
     * @param imageUrl  图片路径URL
     * @param imageView 为某个图片路径指定一个imageView对象
     */
    public static void fetch(final String imageUrl, ImageView imageView) {
        DZZCApp.getInstance().getmImageFetcher().loadImage(imageUrl, imageView);
    }

    /**
     * 回调接口专为单条动态图片服务，结合了图片的线程池、回调 注：网络加载
     *
     * @param imageUrl 图片路径URL
     * @param callback 结果回调
     */
    public static void fetch(final String imageUrl, final ImageloadCallback callback) {

        ImageThreadPool.submit(new Job() {

            // Carries the result produced by run on a pool thread over to onPostRun.
            private Bitmap bitmap = null;

            @Override
            protected void run() {
                bitmap = download(imageUrl, callback);
            }

            @Override
            protected void onPostRun() {
                if (callback != null) {
                    // onSuccess is also the failure path: it receives null when the download or
                    // decode failed.
                    callback.onSuccess(bitmap);
                }
            }

        });
    }

    /**
     * 专为单条动态图片服务，结合了图片的线程池、回调 注：图片大小可以自定义
     *
     * @param imageUrl 图片路径URL
     * @param callback 结果回调
     * @param options  自定义图片大小参数
     */
    public static void fetch(final String imageUrl, final ImageloadCallback callback, final BitmapFactory.Options options) {

        ImageThreadPool.submit(new Job() {

            private Bitmap bitmap = null;

            @Override
            protected void run() {
                bitmap = download(imageUrl, callback, options);
            }

            @Override
            protected void onPostRun() {
                if (callback != null) {
                    callback.onSuccess(bitmap);
                }
            }

        });
    }

    /**
     * 类似于fetch，不结合线程池，方便单独使用，不回调
     *
     * @param imageUrl 图片路径URL
     */
    public static Bitmap fetchBitmap(final String imageUrl) {
        // Blocks on network I/O on the calling thread. On the Android main thread network calls
        // are normally rejected with an exception, which download catches, so the result is null.
        return download(imageUrl, null);
    }

    /**
     * 类似于fetch，但是需要结合ImageWork的loadImageCallback
     *
     * @param imageUrl 图片路径URL
     * @param callback 结果回调
     */
    public static void fetchCallback(String imageUrl, ImageWorker.ImageloadCallback callback) {
        // Unlike fetch with ImageloadCallback, this callback type belongs to ImageWorker and goes
        // through the app-wide loader rather than ImageThreadPool.
        DZZCApp.getInstance().getmImageFetcher().loadImageCallback(imageUrl, callback);
    }

    public interface ImageloadCallback {
        public void onSuccess(Bitmap bitmap);
    }
}
