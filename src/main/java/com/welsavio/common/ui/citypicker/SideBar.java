/*
 * Draws a vertical index strip with a star bitmap at the top and the letters A to Z below it. Its
 * height is split into 27 equal rows. A touch's y position is mapped to a row. On touch down, or
 * when the finger moves to a new row, the letter or "star" goes to the listener and the optional
 * dialog TextView, and the letter's index is kept in choose. onDraw reads choose to colour that
 * letter. Lifting the finger resets choose and hides the dialog.
 */
package com.welsavio.common.ui.citypicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsavio.dzzc.R;
import com.welsavio.common.helper.ResourcesHelper;
import com.welsavio.common.util.ImageUtil;

public class SideBar extends View {
	/**
	 * There are 26 letters, and the star takes one more row above them, so row math uses length +
	 * 1.
	 */
	private static final String[] indexLetter = { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z"};

	private TextView mTextDialog;

	/**
	 * Index of the highlighted letter; -1 means none, which holds both on the star row and when no
	 * finger is down.
	 */
	private int choose = -1;

	private Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int beforeChosseIndex = choose;
		final int numbers = indexLetter.length;
		final float nowY = event.getY();
		// Maps the touch to the 27 rows onDraw draws: row 0 is the star's (index -1), row i + 1 is
		// letter i. With a height of 540 and y = 100, 100/540*27 = 5.0, giving index 4, "E".
		final int nowIndex = (int) (nowY / getHeight() * (numbers + 1)) - 1;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Fires when a touch begins or its row changes and a listener is set. Without a
				// listener, choose never moves, so no highlight appears.
				if ((beforeChosseIndex != nowIndex || event.getAction() == MotionEvent.ACTION_DOWN) && nowIndex < numbers && null != onTouchingLetterChangedListener) {
					// The cast truncates toward zero, so a touch in the star row or above the view
					// gives a negative index. For example, y = -50 with height 540 gives (int)
					// -2.5 = -2, then -3, and the star branch is taken. Touches past the last row
					// are already filtered out by nowIndex < numbers.
					if(nowIndex >= 0){
						onTouchingLetterChangedListener.onTouchingLetterChanged(indexLetter[nowIndex]);
						if (null != mTextDialog) {
							mTextDialog.setText(indexLetter[nowIndex]);
							mTextDialog.setVisibility(VISIBLE);
						}
						choose = nowIndex;
					}else{
						// On the star's row the listener receives "star" instead of a letter.
						onTouchingLetterChangedListener.onTouchingLetterChanged("star");
						if (null != mTextDialog) {
							mTextDialog.setVisibility(INVISIBLE);
						}
						choose = -1;
					}
					invalidate();
				}
				break;

			case MotionEvent.ACTION_UP:
				choose = -1;
				if (null != mTextDialog) {
					mTextDialog.setVisibility(INVISIBLE);
				}
				invalidate();
				break;
		}
		// Returning true for every event keeps this view receiving the rest of the gesture after
		// ACTION_DOWN.
		return true;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int totalHeight = getHeight();
		final int swidth = getWidth();
		// Integer division, so leftover pixels are unused. For example, a height of 550 gives 550
		// / 27 = 20.
		final int singleHeight = totalHeight / (indexLetter.length + 1);

		float starWidth = ResourcesHelper.getDimension(R.dimen.sidebar_star_size);
		float starHeight = ResourcesHelper.getDimension(R.dimen.sidebar_star_size);
		// The star is decoded and scaled on every draw, which is the allocation the DrawAllocation
		// lint suppression covers.
		Bitmap star = BitmapFactory.decodeResource(getResources(), R.drawable.sidebar_star);
		Bitmap newstar = ImageUtil.scale(star, starWidth, starHeight, ImageView.ScaleType.FIT_XY, true);
		float left = ResourcesHelper.getDimension(R.dimen.sidebar_star_left);
		float top = ResourcesHelper.getDimension(R.dimen.sidebar_star_top);
		canvas.drawBitmap(newstar, left, top, paint);

		for (int i = 0; i < indexLetter.length; i++) {
			paint.setColor(ResourcesHelper.getColor(R.color.sidebar_letter));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(ResourcesHelper.getDimension(R.dimen.sidebar_letter_size));

			if (i == choose) {
				paint.setColor(ResourcesHelper.getColor(R.color.sidebar_letter_chosen));
				paint.setFakeBoldText(true);
			} 

			// Centres the letter horizontally: half the view width minus half the measured text
			// width.
			float xPos = swidth / 2 - paint.measureText(indexLetter[i]) / 2;
			// The text baseline is the bottom of row i + 1, pushed down by the unscaled star
			// bitmap's height. With singleHeight 20, i = 0 and a 30-pixel star, the baseline is at
			// 50.
			float yPos = singleHeight * i + singleHeight + star.getHeight();
			canvas.drawText(indexLetter[i], xPos, yPos, paint);
			// The reset drops the chosen colour and fake bold, so only the chosen letter keeps
			// them. That is why the loop sets colour, typeface, anti-aliasing and size again for
			// each letter.
			paint.reset();
		}
	}
	public interface OnTouchingLetterChangedListener {
		/**
		 * Receives one letter from A to Z, or "star" for the row above them.
		 */
		void onTouchingLetterChanged(String s);
	}
	
	/**
	 * Optional; every use of it is null-checked, so it may be left unset.
	 */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}
	
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}
}
