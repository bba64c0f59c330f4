/*
 * A SwipeRefreshLayout that declines to intercept touches while its first child is scrolled down
 * (scrollY above 0). The child then keeps the gesture instead of starting a refresh. With no
 * children, or the first child at scrollY 0, the normal interception applies.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CompatSwipeRefreshLayout extends SwipeRefreshLayout {
    public CompatSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CompatSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            if (child != null && child.getScrollY() > 0)
                return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
