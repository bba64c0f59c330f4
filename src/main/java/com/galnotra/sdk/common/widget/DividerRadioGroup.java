package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.galnotra.sdk.R;

import java.lang.reflect.Method;

/**
 * The same visible-child spacing as DividerLinearLayout, applied to a RadioGroup.
 */
public class DividerRadioGroup extends RadioGroup {
    public int dividerWidth;
    public int dividerHeight;

    public DividerRadioGroup(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public DividerRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Counts the non-GONE siblings before the child. It returns -1 if the child is not found.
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
     * Without attrs, both divider sizes stay 0.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DividerRadioGroup);
            dividerWidth = attributes.getDimensionPixelSize(R.styleable.DividerRadioGroup_radiogroup_divider_width, 0);
            dividerHeight = attributes.getDimensionPixelSize(R.styleable.DividerRadioGroup_radiogroup_divider_height, 0);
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

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child != null && child.getVisibility() != View.GONE &&
                    getVisibleChildIndex(child) > 0) {
                // The margin must be set before super.onMeasure so this pass uses it.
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
