/*
 * Static helpers for everyday view chores. They switch visibility with null checks, show short
 * toasts, load a rounded default avatar, stop touches from passing through a container, show or
 * hide a label by its text, and size a ListView so it shows every row at once. The helpers keep no
 * state of their own except one shared touch listener.
 */
package com.welsavio.common.ui.component;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welsavio.dzzc.R;
import com.welsavio.common.base.DZZCApp;
import com.welsavio.common.helper.ToastHelper;
import com.welsavio.common.util.ImageUtil;
import com.welsavio.common.util.TextUtil;

public class UiHelper {
    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike hide, which uses GONE, INVISIBLE keeps the view's space in the layout.
     */
    public static void invisible(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public static void showTip(int resId) {
        ToastHelper.showShortInfo(resId);
    }

    public static void showTip(String message) {
        ToastHelper.showShortInfo(message);
    }

    public static Bitmap loadDefaultAvatar() {
        return ImageUtil.round(ImageUtil.createBitmap(DZZCApp.getInstance(),
                R.drawable.default_avatar), 5, true);
    }

    /**
     * One listener instance is shared by every shielded container. Returning true consumes each
     * touch so it goes no further.
     */
    private static final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Touches on the container that its children do not consume stop here instead of reaching
     * views behind it.
     */
    public static void shieldTouchEvent(View container) {
        if (container != null) {
            container.setOnTouchListener(onTouchListener);
        }
    }

    public static void showOrHide(TextView tv, String text) {
        if (tv != null) {
            // Empty text, as judged by TextUtil.isEmpty, hides the view rather than showing a
            // blank label.
            if (TextUtil.isEmpty(text)) {
                hide(tv);
            } else {
                tv.setText(text);
                show(tv);
            }
        }
    }

    /**
     * 根据子项高度设置ListView的高度
     *
     * @param myListView 目标ListView
     */
    public static void setListViewHeightBasedOnChildren(ListView myListView) {
        ListAdapter listAdapter = myListView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                // Passing null as convertView makes the adapter build every row fresh rather than
                // reuse a recycled one.
                View listItem = listAdapter.getView(i, null, myListView);
                // A MeasureSpec of 0 is UNSPECIFIED, so each row reports its natural height with
                // no limit.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = myListView.getLayoutParams();
            // Adds one divider between each pair of rows. Example: 3 rows of 48 px with a 1 px
            // divider give 144 + 2 = 146. An empty adapter gives 0 because max(-1, 0) = 0.
            params.height = totalHeight
                    + (myListView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
            myListView.setLayoutParams(params);
        }
    }
}
