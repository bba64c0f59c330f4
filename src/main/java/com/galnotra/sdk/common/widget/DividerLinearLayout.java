/*
 * A LinearLayout that spaces its visible children by writing a margin onto each child's layout
 * params before every measure pass. Vertical layouts get a top margin; horizontal ones get a left
 * or right margin, depending on layout direction. Sizes come from XML attributes or
 * setDividerSize. A weak set remembers which children received a margin here, so only those are
 * reset when they become the first visible child.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnotra.sdk.R;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class DividerLinearLayout extends LinearLayout {
    public int dividerWidth;
    public int dividerHeight;
    /**
     * Weak keys let children removed from the layout be collected without explicit cleanup.
     */
    private final Set<View> spacedChildren = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public DividerLinearLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public DividerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Counts the non-GONE children before child, so the first visible child gets 0. Returns -1 if
     * child is not in this layout.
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
     * The TypedArray is recycled after reading. Without attrs, both sizes stay 0.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DividerLinearLayout);
            dividerWidth = attributes.getDimensionPixelSize(R.styleable.DividerLinearLayout_linearlayout_divider_width, 0);
            dividerHeight = attributes.getDimensionPixelSize(R.styleable.DividerLinearLayout_linearlayout_divider_height, 0);
            attributes.recycle();
        }
    }

    /**
     * isLayoutRtl is looked up by reflection. Any exception leaves the result false, which gives
     * left margins in horizontal layouts.
     */
    private boolean isRtl() {
        boolean rtl = false;
        try {
            Method method = View.class.getDeclaredMethod("isLayoutRtl");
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
        // New sizes take effect on the next measure pass; this setter does not request a layout
        // itself.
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
            int index = (child == null || child.getVisibility() == View.GONE) ? -1 : getVisibleChildIndex(child);
            // Example with dividerHeight 8 in a vertical layout and visible children A, B, C: A
            // gets index 0 and is left alone, while B and C get topMargin 8 and are recorded. If A
            // then goes GONE, B's index drops to 0, B is found in the set, and its topMargin is
            // reset to 0.
            if (index > 0 || (index == 0 && spacedChildren.remove(child))) {
                // The margin is written before super.onMeasure so the layout includes it. A child
                // that later becomes the first visible one has that margin cleared.
                if (index > 0) {
                    spacedChildren.add(child);
                }
                // The cast holds for params created by LinearLayout, whose LayoutParams extend
                // MarginLayoutParams.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)child.getLayoutParams();
                if (params != null) {
                    switch (getOrientation()) {
                        case VERTICAL:
                            params.topMargin = index > 0 ? dividerHeight : 0;
                            break;
                        case HORIZONTAL:
                            if (isRtl()) {
                                params.rightMargin = index > 0 ? dividerWidth : 0;
                            } else {
                                params.leftMargin = index > 0 ? dividerWidth : 0;
                            }
                            break;
                    }
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
