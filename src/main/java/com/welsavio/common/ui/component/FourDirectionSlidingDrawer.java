/*
 * ViewGroup that lays its handle and content end to end along one axis and shows or hides the
 * content by translating every child. onMeasure sums the children's sizes along the axis and takes
 * the largest across it. onLayout places them back to back from 0. applyProgress then shifts all
 * children by (1 - mProgress) times the content size, toward the edge the content hides behind.
 * open jumps straight to progress 1, while animateClose brings progress down to 0 over
 * ANIMATION_DURATION ms.
 */
package com.welsavio.common.ui.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A drawer like SlidingDrawer that opens in one of four directions. In XML it holds two children,
 * the handle first and the content second (a single child is the content, with no handle). The
 * direction comes from android:tag ("up", "down", "left" or "right") and is "down" without one:
 * the content then slides down from the top edge and the handle sits below it. Closed, only the
 * handle shows; a click on the handle opens or closes the drawer.
 */
public class FourDirectionSlidingDrawer extends ViewGroup {
	public static final String DIRECTION_UP = "up";
	public static final String DIRECTION_DOWN = "down";
	public static final String DIRECTION_LEFT = "left";
	public static final String DIRECTION_RIGHT = "right";

	private static final int ANIMATION_DURATION = 300;

	private String mDirection = DIRECTION_DOWN;
	/**
	 * Both start closed: false here and mProgress 0, so the content is hidden from the first
	 * layout on.
	 */
	private boolean mOpened;
	// 0 closed, 1 open
	private float mProgress;
	private ValueAnimator mAnimator;
	private OnDrawerOpenListener mOnDrawerOpenListener;

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public FourDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The tag is read once, in the constructor, from the XML attributes, so setting a tag
		// later does not change the direction. Any other string makes the drawer horizontal with
		// the handle first, because isVertical and isContentFirst are then both false.
		if (getTag() instanceof String) {
			mDirection = (String) getTag();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the XML children are added, so getHandle sees both; a handle added later in
		// code gets no click listener.
		View handle = getHandle();
		if (handle != null) {
			handle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opening is instant but closing is animated, so the two directions of the
					// toggle feel different.
					if (mOpened) {
						animateClose();
					} else {
						open();
					}
				}
			});
		}
	}

	private View getHandle() {
		// Index 0 is the handle only when there are at least two children; with one child there is
		// no handle.
		return getChildCount() > 1 ? getChildAt(0) : null;
	}

	private View getContent() {
		// The last child is always the content, so with a single child it is the content and there
		// is no handle.
		return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
	}

	private boolean isVertical() {
		return DIRECTION_UP.equals(mDirection) || DIRECTION_DOWN.equals(mDirection);
	}

	// down and right: the content comes first and the handle follows it
	private boolean isContentFirst() {
		return DIRECTION_DOWN.equals(mDirection) || DIRECTION_RIGHT.equals(mDirection);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// GONE children add no size, which matches layoutChild, which skips them too.
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			if (isVertical()) {
				width = Math.max(width, child.getMeasuredWidth());
				// Example, vertical with a 40 px handle and 200 px content: height 240, and width
				// the wider of the two.
				height += child.getMeasuredHeight();
			} else {
				width += child.getMeasuredWidth();
				height = Math.max(height, child.getMeasuredHeight());
			}
		}
		// resolveSize keeps the summed size unless the parent's spec is exact, or is an upper
		// limit smaller than the sum.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View first = isContentFirst() ? getContent() : getHandle();
		View second = isContentFirst() ? getHandle() : getContent();
		// The first child's end is the second child's start. For "down": content from 0 to 200,
		// then handle from 200 to 240.
		layoutChild(second, layoutChild(first, 0));
		// The content size may have changed with this layout, so the offset is worked out again.
		applyProgress();
	}

	private int layoutChild(View child, int position) {
		if (child == null || child.getVisibility() == GONE) {
			return position;
		}
		if (isVertical()) {
			child.layout(0, position, child.getMeasuredWidth(), position + child.getMeasuredHeight());
			return position + child.getMeasuredHeight();
		}
		child.layout(position, 0, position + child.getMeasuredWidth(), child.getMeasuredHeight());
		return position + child.getMeasuredWidth();
	}

	/**
	 * Moves handle and content together; closed, the content lies outside the drawer's bounds and
	 * is clipped away.
	 */
	private void applyProgress() {
		View content = getContent();
		if (content == null) {
			return;
		}
		// Uses the laid-out size, so before the first layout the size is 0 and so is the offset.
		int size = isVertical() ? content.getHeight() : content.getWidth();
		// Trace for "down", content 200 tall, closed: offset = (1 - 0) * 200 * -1 = -200. The
		// content moves to -200..0, outside the bounds, and the handle to 0..40. At progress 0.5
		// the offset is -100. For "up" the sign is positive, so the handle moves to the bottom
		// edge instead.
		float offset = (1 - mProgress) * size * (isContentFirst() ? -1 : 1);
		// Every child moves by the same amount, handle included, so the handle stays against the
		// content's edge.
		for (int i = 0; i < getChildCount(); i++) {
			if (isVertical()) {
				getChildAt(i).setTranslationY(offset);
			} else {
				getChildAt(i).setTranslationX(offset);
			}
		}
	}

	public boolean isOpened() {
		return mOpened;
	}

	/**
	 * 立即打开, without animation
	 */
	public void open() {
		if (mAnimator != null) {
			// Cancelling a running close stops its updates from overwriting progress 1.
			mAnimator.cancel();
		}
		mOpened = true;
		mProgress = 1;
		applyProgress();
		// The listener fires on every open call, including when the drawer is already open.
		if (mOnDrawerOpenListener != null) {
			mOnDrawerOpenListener.onDrawerOpened();
		}
	}

	public void animateClose() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// mOpened turns false at once, so a click during the close animation calls open and jumps
		// back to fully open.
		mOpened = false;
		// Starts from the current progress, so a close begun half open covers only the remaining
		// distance, still over the full duration.
		mAnimator = ValueAnimator.ofFloat(mProgress, 0);
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mProgress = (Float) animation.getAnimatedValue();
				applyProgress();
			}
		});
		mAnimator.start();
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
		mOnDrawerOpenListener = onDrawerOpenListener;
	}
}
