/*
 * Draws a two-state switch that follows the finger and settles on release. Touch events update
 * switchMoveDeltX, the signed drag offset from the resting position, and switchOn. onDraw turns
 * these into a source window on the background and a destination for the button. Inside one
 * translucent layer, the background is cut to the mask's shape and the button is then painted over
 * it. Taps, or drags past half the travel, flip the state and notify the listener; setEnabled
 * fades the view and makes it ignore input.
 */
package com.welsavio.common.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welsavio.common.util.ImageUtil;
import com.welsavio.common.util.WindowUtil;
import com.welsavio.dzzc.R;

/**
 * Toggle drawn from three bitmaps scaled to one height. The background slides under the mask, and
 * the button rides on top of it.
 */
public class SwitchBar extends View {
    /**
     * Full opacity for the layer; disabled views use half of it, 255 / 2 = 127.
     */
    private final int MAX_ALPHA = 0xFF;
    private Paint switchBarPaint;

    private Bitmap switchBarMask;
    private Bitmap switchBarButton;
    private Bitmap switchBarBackground;

    private Rect switchBarButtonSrc;
    private Rect switchBarButtonDest;

    private Rect switchBarBackgroundSrc;
    private Rect switchBarBackgroundDest;
    private RectF switchBarBackgroundRectF;

    // 总的滚动长度
    private int switchMoveLength;
    private boolean switchOn = true;
    private boolean switchEnabled = true;

    /**
     * Set once a drag passes 10 px. It tells ACTION_UP whether to treat the gesture as a tap or as
     * a drag.
     */
    private boolean switchIsScrolled = false;
    /**
     * Set when the finger moves the way the switch cannot travel, right while on or left while
     * off. In that case the offset is held at 0.
     */
    private boolean switchFlag = false;

    private float switchLastX = 0;
    private float switchCurrentX = 0;

    // 手指滑动的距离,开关在移动中的位置x坐标
    private int switchMoveDeltX = 0;
    private int switchAlpha = MAX_ALPHA;

    private OnSwitchBarChangedListener switchBarChangedListener;

    public SwitchBar(Context context) {
        super(context);
        init();
    }

    public SwitchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        switchBarMask = BitmapFactory.decodeResource(getResources(), R.drawable.switch_bar_mask);
        switchBarButton = BitmapFactory.decodeResource(getResources(),
                R.drawable.switch_bar_button);
        switchBarBackground = BitmapFactory.decodeResource(getResources(),
                R.drawable.switch_bar_background);
        float width = WindowUtil.computeDimen(R.dimen.switch_bar_width);
        float height = WindowUtil.computeDimen(R.dimen.switch_bar_height);
        switchBarMask = ImageUtil.scale(switchBarMask, width, height,
                ImageView.ScaleType.FIT_XY, true);
        switchBarButton = ImageUtil.scale(switchBarButton, width, height,
                ImageView.ScaleType.FIT_XY, true);
        switchBarBackground = ImageUtil.scale(switchBarBackground, width, height,
                ImageView.ScaleType.FIT_XY, true);
        // Travel distance is the background's extra width over the mask, less 2 dp. Example:
        // background 120 px, mask 70 px, 2 dp = 4 px gives 46.
        switchMoveLength = switchBarBackground.getWidth() - switchBarMask.getWidth()
                - WindowUtil.dip2pxInteger(2);
        switchBarButtonSrc = new Rect(0, 0, switchBarButton.getWidth(), switchBarButton.getHeight());
        switchBarButtonDest = new Rect();
        switchBarBackgroundSrc = new Rect();
        // Destination is the mask's own area at the origin, and its float copy bounds the
        // offscreen layer in onDraw.
        switchBarBackgroundDest = new Rect(0, 0, switchBarMask.getWidth(), switchBarMask.getHeight());
        switchBarBackgroundRectF = new RectF(switchBarBackgroundDest);

        switchBarPaint = new Paint();
        switchBarPaint.setAntiAlias(true);
        switchBarPaint.setAlpha(MAX_ALPHA);
        // DST_IN keeps the pixels already in the layer, here the background, only where the mask
        // is opaque, scaled by the mask's alpha.
        switchBarPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 开关移动坐标的更新
        if (switchMoveDeltX < 0 || (switchMoveDeltX == 0 && switchOn)) {
            if (switchBarBackgroundSrc != null) {
                switchBarBackgroundSrc.set(-switchMoveDeltX, 0, switchBarMask.getWidth() - switchMoveDeltX,
                        switchBarMask.getHeight());
                switchBarButtonDest.set(switchBarMask.getWidth() - switchBarButton.getWidth() + switchMoveDeltX, 0,
                        switchBarMask.getWidth() + switchMoveDeltX, switchBarButton.getHeight());
            }
        } else if (switchMoveDeltX > 0 || (switchMoveDeltX == 0 && !switchOn)) {
            if (switchBarBackgroundSrc != null) {
                switchBarBackgroundSrc.set(switchMoveLength - switchMoveDeltX, 0, switchBarBackground.getWidth() - switchMoveDeltX,
                        switchBarMask.getHeight());
                switchBarButtonDest.set(switchMoveDeltX, 0, switchBarButton.getWidth() + switchMoveDeltX,
                        switchBarButton.getHeight());
            }
        }

        // The offscreen layer confines the mask's DST_IN to the background just drawn inside it.
        // The layer's alpha fades the whole switch when disabled.
        canvas.saveLayerAlpha(switchBarBackgroundRectF, switchAlpha,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        // Order matters: the background is drawn and then cut by the mask. The button comes last
        // so the mask never clips it.
        canvas.drawBitmap(switchBarBackground, switchBarBackgroundSrc, switchBarBackgroundDest, null);
        canvas.drawBitmap(switchBarMask, 0, 0, switchBarPaint);
        canvas.drawBitmap(switchBarButton, switchBarButtonSrc, switchBarButtonDest, null);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, events are still consumed and the view still redraws, but no state
        // changes.
        if (switchEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    switchLastX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    switchCurrentX = event.getX();
                    // The offset is measured from the down position, so it is the total drag and
                    // not the step since the last move.
                    switchMoveDeltX = (int) (switchCurrentX - switchLastX);

                    if (Math.abs(switchMoveDeltX) > 10) {
                        switchIsScrolled = true;
                    }

                    // && binds tighter than ||, so this reads (on and moving right) or (off and
                    // moving left).
                    if (switchOn && switchMoveDeltX > 0 || (!switchOn && switchMoveDeltX < 0)) {
                        switchFlag = true;
                        switchMoveDeltX = 0;
                    }

                    // Clamps the offset to ±switchMoveLength so the background window stays inside
                    // the bitmap.
                    if (Math.abs(switchMoveDeltX) >= switchMoveLength) {
                        switchMoveDeltX = switchMoveDeltX > 0 ? switchMoveLength : -switchMoveLength;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A release with no drag over 10 px counts as a tap and toggles. Any small
                    // offset is discarded.
                    if (!switchIsScrolled) {// 如果滚动距离大于10像素，认为是滚动；如果小于，认为是点击
                        switchMoveDeltX = 0;
                        switchOn = !(switchOn);
                        Log.d("switchOn", switchOn ? "true" : "false");
                        if (switchBarChangedListener != null) {
                            switchBarChangedListener.onSwitchChange(this, switchOn);
                        }
                        break;
                    }

                    switchIsScrolled = false;

                    // switchMoveLength / 2 is integer division. With length 46 the half is 23: an
                    // offset of -15 snaps back, while -30 flips the state.
                    if (Math.abs(switchMoveDeltX) > 0 &&
                            Math.abs(switchMoveDeltX) <= switchMoveLength / 2) {// 移动距离小于移动总距离的一半，回到起始点
                        switchMoveDeltX = 0;
                    } else if (Math.abs(switchMoveDeltX) > switchMoveLength / 2
                            && Math.abs(switchMoveDeltX) <= switchMoveLength) {// 移动距离大于移动总距离的一半，改变所在状态
                        switchMoveDeltX = 0;
                        switchOn = !(switchOn);
                        Log.d("switchOn", switchOn ? "true" : "false");
                        if (switchBarChangedListener != null) {
                            switchBarChangedListener.onSwitchChange(this, switchOn);
                        }
                    } else if (switchMoveDeltX == 0 && switchFlag) {
                        switchMoveDeltX = 0;
                        switchFlag = false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A parent took the gesture: the drag is dropped and the switch stays as it was.
                    switchMoveDeltX = 0;
                    switchIsScrolled = false;
                    switchFlag = false;
                    break;
                default:
                    break;
            }
        }
        invalidate();
        // Returning true claims the whole gesture, so MOVE and UP keep arriving after DOWN.
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        switchEnabled = enabled;
        switchAlpha = enabled ? MAX_ALPHA : MAX_ALPHA / 2; // 设置透明度
        Log.d("enabled", enabled ? "true" : "false");
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and always sizes the view to the scaled mask.
        setMeasuredDimension(switchBarMask.getWidth(), switchBarMask.getHeight());
    }

    /**
     * Changes the state without calling the listener and without touching any drag offset.
     */
    public void setSwitchBarState(boolean state) {
        switchOn = state;
        invalidate();
    }

    public void setOnSwitchBarChangedListener(OnSwitchBarChangedListener listener) {
        switchBarChangedListener = listener;
    }

    public interface OnSwitchBarChangedListener {
        public void onSwitchChange(SwitchBar switchBar, boolean newState);
    }
}
