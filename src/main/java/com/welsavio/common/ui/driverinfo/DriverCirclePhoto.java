/*
 * Draws its image as a rounded bitmap. On each draw it stretches the current drawable's bitmap to
 * the view's size, passes it through ImageUtil.round and paints it at the top-left corner. With no
 * drawable it falls back to plain ImageView drawing.
 */
package com.welsavio.common.ui.driverinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welsavio.common.util.ImageUtil;

public class DriverCirclePhoto extends ImageView {

	public DriverCirclePhoto(Context context) {
		super(context);
	}

	public DriverCirclePhoto(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DriverCirclePhoto(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Scales each axis on its own to exactly the view size, so the aspect ratio is not kept: a
	 * 200x100 bitmap in a 100x100 view gets factors 0.5 and 1.0 and becomes 100x100.
	 */
	private Bitmap resizeBitmap(Bitmap bm) {
		int newWidth = getWidth();
		int newHeight = getHeight();
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, true);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		Drawable drawable = getDrawable();
		if (drawable == null) {
			super.onDraw(canvas);
		} else {
			Paint mPaint = new Paint();
			// Assumes the drawable is a BitmapDrawable; any other kind fails this cast.
			Bitmap b = ((BitmapDrawable) drawable).getBitmap();
			Bitmap bitmapResized = resizeBitmap(b);
			Bitmap bitmap = ImageUtil.round(bitmapResized, getWidth(),
					getHeight(), getWidth() / 2, false);

			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			mPaint.reset();
			// Source and destination are the same rectangle, so the bitmap is drawn unscaled from
			// the canvas origin.
			canvas.drawBitmap(bitmap, src, src, mPaint);
		}
	}

}
