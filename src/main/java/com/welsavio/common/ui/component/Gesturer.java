/*
 * Turns vertical flings on a view into a single up-or-down callback. A Gesturer is registered as
 * the view's touch listener; onTouch hands every event to an internal GestureDetector, which calls
 * back into this class, and only onFling reports anything, through the GestureListener given at
 * construction.
 */
package com.welsavio.common.ui.component;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class Gesturer implements View.OnTouchListener, GestureDetector.OnGestureListener {

    // 移动的最小距离
    private static final int MOVE_DISTANCE = 20;
    // 移动的最小速度:0表示无限灵敏
    private static final int MIN_VELOCITY = 0;
    private GestureDetector mGestureDetector;
    private GestureListener mListener;

    public Gesturer(GestureListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(this);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Both conditions use the same 20-pixel threshold on opposite differences, so at most one
        // fires per fling. Example: a press at y=300 flung to y=250 gives 50 > 20, so
        // onGesture(false) means up. Because MIN_VELOCITY is 0, any nonzero vertical velocity
        // passes.
        if (e1 != null && e2 != null) {
            // Y轴滑动
            // 按下时Y坐标大于滑动之后Y坐标，表示向上滑动
            if (e1.getY() - e2.getY() > MOVE_DISTANCE && Math.abs(velocityY) > MIN_VELOCITY) {
                // Up
                mListener.onGesture(false);
            }
            // 滑动之后Y坐标大于按下时Y坐标，表示向下滑动
            if (e2.getY() - e1.getY() > MOVE_DISTANCE && Math.abs(velocityY) > MIN_VELOCITY) {
                // Down
                mListener.onGesture(true);
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The return value tells the view whether the event was consumed. It is whatever the
        // detector reports from the callbacks above.
        return mGestureDetector.onTouchEvent(event);
    }

    public interface GestureListener {
        public void onGesture(boolean down);
    }
}
