/*
 * An edit text that adds a custom content-valid drawable state. State-list drawables and
 * backgrounds can then change look when setContentValid flips the flag.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.galnotra.sdk.R;

public class ContentStateDrawableEditText extends DrawableEditText {
    public static final int[] contentValidState = new int[]{R.attr.state_content_valid};

    public boolean contentValid;

    public ContentStateDrawableEditText(Context context) {
        super(context);
        init(context);
    }

    public ContentStateDrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContentStateDrawableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        contentValid = false;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (contentValid) {
            // One extra slot is reserved in the array returned by super, and mergeDrawableStates
            // writes the custom state into it.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, contentValidState);
            return drawableState;
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    public void setContentValid(boolean isValid) {
        // Refreshes only on a real change, so setting the same value again does nothing.
        if (contentValid != isValid) {
            contentValid = isValid;
            refreshDrawableState();
        }
    }
}
