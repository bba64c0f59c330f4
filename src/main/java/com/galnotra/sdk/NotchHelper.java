/*
 * Reports an activity's display cutout size and status bar height in pixels. requestNotchHeight
 * posts the measurement onto the decor view, so the callback runs later on the main thread, and
 * notchHeight does the reading. Listener forwards onNotchHeight to onNotchHeightChanged for older
 * callers.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * 刘海屏高度与状态栏高度
 */
public final class NotchHelper {

    /**
     * 刘海高度回调（像素，没有刘海时为 0）
     */
    public interface NotchHeightCallback {
        void onNotchHeight(int height);
    }

    /**
     * 刘海高度变化回调（旧接口名）
     */
    public interface Listener extends NotchHeightCallback {
        void onNotchHeightChanged(int height);

        @Override
        default void onNotchHeight(int height) {
            onNotchHeightChanged(height);
        }
    }

    private NotchHelper() {
    }

    /**
     * 页面窗口附加后取刘海（display cutout）高度，在主线程回调
     */
    public static void requestNotchHeight(final Activity activity, final NotchHeightCallback callback) {
        if (activity == null || callback == null || activity.getWindow() == null) {
            return;
        }
        final View decor = activity.getWindow().getDecorView();
        // Posting defers the read to the view's queue; getRootWindowInsets returns null while the
        // view is unattached, which would give 0.
        decor.post(() -> callback.onNotchHeight(notchHeight(decor)));
    }

    private static int notchHeight(View decor) {
        // Display cutouts exist only from API 28, so older devices report 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        WindowInsets insets = decor.getRootWindowInsets();
        if (insets == null) {
            return 0;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout == null) {
            return 0;
        }
        // Takes the largest safe inset on any edge; top 80 and the others 0 gives 80.
        return Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
    }

    /**
     * 状态栏高度（像素）
     */
    public static int getStatusBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        // An id of 0 means the framework dimen was not found, so the result is 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
