/*
 * An EditText that turns taps on its compound drawables into listener callbacks. A touch counts as
 * on a drawable when it falls in the strip reaching inward from that edge by padding, drawable
 * intrinsic size and drawable padding. Only directions enabled through setDirectionEnable are
 * tested. With a listener set, a down on such a strip is consumed and an up on one is passed to
 * the listener, whose result becomes the touch result; other events get normal EditText handling.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.HashSet;
import java.util.Set;

public class DrawableEditText extends EditText {
    /**
     * These indices match the order of getCompoundDrawables: left, top, right, bottom.
     */
    public static final int DRAWABLE_LEFT = 0;
    public static final int DRAWABLE_TOP = 1;
    public static final int DRAWABLE_RIGHT = 2;
    public static final int DRAWABLE_BOTTOM = 3;

    /**
     * Empty by default, so no drawable reacts until directions are enabled; the set ignores
     * duplicates.
     */
    public final Set<Integer> enabledDirections = new HashSet<>();
    public DrawableClickListener drawableClickListener;

    public DrawableEditText(Context context) {
        super(context);
    }

    public DrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds the strip in view coordinates from the measured size, so it is only meaningful after
     * measure, and returns null when index has no drawable. Example: width 300, paddingRight 10,
     * drawable width 24 and drawable padding 6 give a right strip spanning x 260 to 300.
     */
    public Rect getDrawableRect(int index) {
        Drawable drawable = getCompoundDrawables()[index];
        if (drawable == null)
            return null;

        Rect rect = null;

        switch (index) {
            case DRAWABLE_LEFT:
                rect = new Rect(0, 0, getPaddingLeft() + drawable.getIntrinsicWidth() + getCompoundDrawablePadding(), getMeasuredHeight());
                break;
            case DRAWABLE_TOP:
                rect = new Rect(0, 0, getMeasuredWidth(), getPaddingTop() + drawable.getIntrinsicHeight() + getCompoundDrawablePadding());
                break;
            case DRAWABLE_RIGHT:
                rect = new Rect(getMeasuredWidth() - getPaddingRight() - drawable.getIntrinsicWidth() - getCompoundDrawablePadding(), 0, getMeasuredWidth(), getMeasuredHeight());
                break;
            case DRAWABLE_BOTTOM:
                rect = new Rect(0, getMeasuredHeight() - getPaddingBottom() - drawable.getIntrinsicHeight() - getCompoundDrawablePadding(), getMeasuredWidth(), getMeasuredHeight());
                break;
        }

        return rect;
    }

    /**
     * Uses the same strips as getDrawableRect with edges included, but is also false for a
     * direction not enabled.
     */
    public boolean isTouchOnDrawable(float x, float y, int index, Drawable drawable) {
        if (drawable == null || !enabledDirections.contains(index))
            return false;

        switch (index) {
            case DRAWABLE_LEFT:
                return x >= 0 && x <= getPaddingLeft() + drawable.getIntrinsicWidth() + getCompoundDrawablePadding() &&
                        y >= 0 && y <= getMeasuredHeight();
            case DRAWABLE_TOP:
                return x >= 0 && x <= getMeasuredWidth() &&
                        y >= 0 && y <= getPaddingTop() + drawable.getIntrinsicHeight() + getCompoundDrawablePadding();
            case DRAWABLE_RIGHT:
                return x >= getMeasuredWidth() - getPaddingRight() - drawable.getIntrinsicWidth() - getCompoundDrawablePadding() && x <= getMeasuredWidth() &&
                        y >= 0 && y <= getMeasuredHeight();
            case DRAWABLE_BOTTOM:
                return x >= 0 && x <= getMeasuredWidth() &&
                        y >= getMeasuredHeight() - getPaddingBottom() - drawable.getIntrinsicHeight() - getCompoundDrawablePadding() && y <= getMeasuredHeight();
        }

        return false;
    }

    /**
     * Shifts the local strip by the left and top of getGlobalVisibleRect; returns null when index
     * has no drawable.
     */
    public Rect getDrawableScreenRect(int index) {
        Rect rect = getDrawableRect(index);
        if (rect == null)
            return null;

        Rect thisView = new Rect();
        getGlobalVisibleRect(thisView);

        Rect screenRect = new Rect(thisView.left + rect.left, thisView.top + rect.top, thisView.left + rect.right, thisView.top + rect.bottom);
        return screenRect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawableClickListener != null && event != null) {
            int action = event.getAction();
            float x = event.getX();
            float y = event.getY();
            if (action == MotionEvent.ACTION_DOWN) {
                // Returning true on the down claims the gesture without passing the event to the
                // EditText.
                for (int i = 0; i <= 3; ++i) {
                    if (isTouchOnDrawable(x, y, i, getCompoundDrawables()[i])) {
                        return true;
                    }
                }
            } else if (action == MotionEvent.ACTION_UP) {
                // Strips are checked left, top, right, bottom, and the first match wins. A gesture
                // that started elsewhere but ends on a strip still triggers the listener.
                for (int i = 0; i <= 3; ++i) {
                    if (isTouchOnDrawable(x, y, i, getCompoundDrawables()[i])) {
                        return drawableClickListener.onDrawableClick(this, i, getCompoundDrawables()[i]);
                    }
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Adds to the enabled set; directions enabled earlier stay enabled and a null array is
     * ignored.
     */
    public void setDirectionEnable(int... direction) {
        if (direction == null) {
            return;
        }
        for (int dir : direction) {
            enabledDirections.add(dir);
        }
    }

    public void setDrawableClickListener(DrawableClickListener drawableClickListener) {
        this.drawableClickListener = drawableClickListener;
    }

    public static interface DrawableClickListener {
        boolean onDrawableClick(View view, int index, Drawable drawable);
    }
}
