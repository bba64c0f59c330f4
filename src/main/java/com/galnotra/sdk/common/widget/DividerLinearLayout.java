package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnotra.sdk.R;

import java.lang.reflect.Method;

/**
 * Adds a gap between visible children by setting a margin on each child except the first visible
 * one. GONE children are skipped, so they never add a gap.
 */
public class DividerLinearLayout extends LinearLayout {
    public int dividerWidth;
    public int dividerHeight;

    public DividerLinearLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public DividerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Counts the non-GONE siblings before the child. For example, with children A (GONE), B, C,
     * the result for C is 1. It returns -1 if the child is not in this layout.
     */
    private int getVisibleChildIndex(View child) {
        int childCount = getChildCount();
        int count = 0;
        for (int i = 0; i < childCount; ++i) {
            View view = getChildAt(i);
            if (view == child) {
                return count;
            } else if (view != null && view.getVisibility() != View.GONE) {
                ++count;
            }
        }
        return -1;
    }

    /**
     * The TypedArray is not recycled here. Without attrs, both sizes stay 0.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DividerLinearLayout);
            dividerWidth = attributes.getDimensionPixelSize(R.styleable.DividerLinearLayout_linearlayout_divider_width, 0);
            dividerHeight = attributes.getDimensionPixelSize(R.styleable.DividerLinearLayout_linearlayout_divider_height, 0);
        }
    }

    /**
     * Reads the hidden isLayoutRtl through reflection. Any failure is treated as left-to-right.
     */
    private boolean isRtl() {
        boolean rtl = false;
        try {
            Method method = ViewGroup.class.getDeclaredMethod("isLayoutRtl");
            method.setAccessible(true);
            rtl = (Boolean) method.invoke(this);
        } catch (Exception e) {
        }

        return rtl;
    }

    /**
     * set divider size
     * @param width value in pixels
     * @param height value in pixels
     */
    public void setDividerSize(int width, int height) {
        dividerWidth = width;
        dividerHeight = height;
    }

    public int getDividerHeight() {
        return dividerHeight;
    }

    @Override
    public int getDividerWidth() {
        return dividerWidth;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child != null && child.getVisibility() != View.GONE &&
                    getVisibleChildIndex(child) > 0) {
                // The margin is written before super.onMeasure so the layout includes it. The same
                // margin would stay on a child that later becomes the first visible one.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)child.getLayoutParams();
                if (params != null) {
                    switch (getOrientation()) {
                        case VERTICAL:
                            params.topMargin = dividerHeight;
                            break;
                        case HORIZONTAL:
                            if (isRtl()) {
                                params.rightMargin = dividerWidth;
                            } else {
                                params.leftMargin = dividerWidth;
                            }
                            break;
                    }
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
