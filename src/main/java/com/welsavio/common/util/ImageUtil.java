/*
 * Static bitmap helpers for height-based scaling, resource decoding and rounded-corner masking
 * drawn onto a new ARGB_8888 canvas. A recycle flag frees the source only after the result has
 * been built.
 */
package com.welsavio.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * 图片处理工具类
 */
public class ImageUtil {

	/**
	 * 缩放图片到指定高度，保持原图宽高比（宽度随高度而定，width 不参与计算）
	 *
	 * @param recycleSrc 是否回收原图
	 */
	public static Bitmap scale(Bitmap src, float width, float height, ImageView.ScaleType scaleType, boolean recycleSrc) {
		if (src == null) {
			return null;
		}
		// Width follows the source aspect ratio, so a 400x200 source scaled to height 100 gives
		// 200x100.
		Bitmap result = Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * height / src.getHeight()),
				Math.round(height), true);
		// createScaledBitmap may return the source itself when the size is unchanged, so recycling
		// it in that case would destroy the result.
		if (recycleSrc && result != src) {
			src.recycle();
		}
		return result;
	}

	/**
	 * 从图片资源生成 Bitmap
	 */
	public static Bitmap createBitmap(Context context, int drawableRes) {
		return BitmapFactory.decodeResource(context.getResources(), drawableRes);
	}

	/**
	 * 圆角图片，大小不变
	 */
	public static Bitmap round(Bitmap src, int radius, boolean recycle) {
		return round(src, src.getWidth(), src.getHeight(), radius, recycle);
	}

	/**
	 * 把图片缩放到 width*height 并切成圆角；radius 为宽的一半时即为圆形
	 */
	public static Bitmap round(Bitmap src, int width, int height, int radius, boolean recycle) {
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rectF = new RectF(0, 0, width, height);
		// The rounded rectangle is drawn first as the mask; with SRC_IN, the bitmap drawn next
		// keeps its pixels only where the mask is, so this order matters.
		canvas.drawRoundRect(rectF, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0, width, height), paint);
		if (recycle) {
			src.recycle();
		}
		return output;
	}
}
