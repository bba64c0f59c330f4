/*
 * Login observer that drops any result once its activity is gone or finishing. Otherwise it
 * forwards the result to one of two empty hooks that subclasses override.
 */
package com.galnotra.sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * 旧版自动登录页观察登录结果所用：页面还在时把结果交给两个钩子
 */
public class AutoLoginObserver extends LoginObserver {

    /**
     * Held weakly so that a pending login result does not keep a closed activity in memory.
     */
    private final WeakReference<Activity> mActivity;

    public AutoLoginObserver(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    /**
     * False both once the reference has been cleared and while the activity is finishing.
     */
    private boolean activityAlive() {
        Activity activity = mActivity.get();
        return activity != null && !activity.isFinishing();
    }

    @Override
    public void onSuccess(int code, Map<String, String> params, JSONObject result) {
        if (activityAlive()) {
            onSuccessAndMaintCheckPassed(code, params, result);
        }
    }

    @Override
    public void onFail(int code, Map<String, String> params, JSONObject result) {
        if (activityAlive()) {
            onFailAndMaintCheckPassed(code, params, result);
        }
    }

    /**
     * Empty by default. It is reached only while the activity is still alive.
     */
    public void onSuccessAndMaintCheckPassed(int reqCode, Map<String, String> params, JSONObject extra) {
    }

    public void onFailAndMaintCheckPassed(int errCode, Map<String, String> params, JSONObject extra) {
    }
}
