/*
 * A RadioGroup that puts fixed pixel spacing between its visible children by setting margins on
 * their layout params just before each measure. Vertical groups use the top margin; horizontal
 * groups use the left or right margin depending on layout direction. A weak set tracks the
 * children spaced here, so a child's margin is zeroed only if this class set it.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.galnotra.sdk.R;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class DividerRadioGroup extends RadioGroup {
    public int dividerWidth;
    public int dividerHeight;
    /**
     * Holds the children given spacing by onMeasure. Weak keys drop detached children
     * automatically.
     */
    private final Set<View> spacedChildren = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public DividerRadioGroup(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public DividerRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Position of child among non-GONE children, 0 for the first visible one, or -1 when child is
     * not found.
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
     * Without attrs, as in the one-argument constructor, both sizes stay 0 and no spacing is
     * applied. The TypedArray is recycled after the two reads.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DividerRadioGroup);
            dividerWidth = attributes.getDimensionPixelSize(R.styleable.DividerRadioGroup_radiogroup_divider_width, 0);
            dividerHeight = attributes.getDimensionPixelSize(R.styleable.DividerRadioGroup_radiogroup_divider_height, 0);
            attributes.recycle();
        }
    }

    /**
     * Reflective call to isLayoutRtl. If the method is missing or the call fails, the group is
     * treated as left-to-right.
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

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            int index = (child == null || child.getVisibility() == View.GONE) ? -1 : getVisibleChildIndex(child);
            // Example, horizontal left-to-right with dividerWidth 12: the second and later visible
            // children get leftMargin 12 and join the set. A recorded child that becomes first
            // visible is removed and gets leftMargin 0. A child never spaced here keeps its
            // margin.
            if (index > 0 || (index == 0 && spacedChildren.remove(child))) {
                boolean first = index == 0;
                if (!first) {
                    spacedChildren.add(child);
                }
                // The margin must be set before super.onMeasure so this pass uses it. Only a margin
                // set here is cleared again, so the first child's own margin stays.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)child.getLayoutParams();
                if (params != null) {
                    switch (getOrientation()) {
                        case VERTICAL:
                            params.topMargin = first ? 0 : dividerHeight;
                            break;
                        case HORIZONTAL:
                            if (isRtl()) {
                                params.rightMargin = first ? 0 : dividerWidth;
                            } else {
                                params.leftMargin = first ? 0 : dividerWidth;
                            }
                            break;
                    }
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
