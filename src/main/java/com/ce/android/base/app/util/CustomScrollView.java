package com.ce.android.base.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener, on each scroll, whether its content's bottom is in view.
 */
public class CustomScrollView extends ScrollView {

    private OnBottomReachedListener onBottomReachedListener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the listener told after each scroll.
     */
    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Without a listener or a child, nothing is reported.
        if (onBottomReachedListener != null && getChildCount() > 0) {
            View content = getChildAt(getChildCount() - 1);
            // The bottom is in view when the last child's bottom edge is at or above the visible
            // bottom (height plus scroll offset). For example, content bottom 1200, height 800 and
            // scrollY 400 give 0, so true.
            onBottomReachedListener.onBottomReached(content.getBottom() - (getHeight() + getScrollY()) <= 0);
        }
    }

    /**
     * Told after each scroll whether the bottom of the content has been reached.
     */
    public interface OnBottomReachedListener {
        void onBottomReached(boolean isBottom);
    }
}
