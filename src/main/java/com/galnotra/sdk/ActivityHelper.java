/*
 * Applies the screen orientation stored in BaseActivity to a newly created activity, if one has
 * been set.
 */
package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.base.BaseActivity;

/**
 * 页面初始化：使用游戏设置给 SDK 的屏幕方向
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static void init(Activity activity) {
        if (activity == null) {
            return;
        }
        // -1 means no orientation was set, so the activity keeps its own.
        int orientation = BaseActivity.getOrientation();
        if (orientation != -1) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
