/*
 * Converts dp to pixels with the system display metrics, which need no Context.
 */
package com.galnotra.sdk;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * 尺寸换算
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
