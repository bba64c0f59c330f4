/*
 * Base for account operations. It holds the activity and the typed callback of the current
 * operation until they are replaced. Both start null.
 */
package com.galnotra.sdk.withoutui.interfaces.impl;

import android.app.Activity;

/**
 * 保存一次账号操作的界面与回调
 */
public abstract class BaseAccountImpl<C> {

    private Activity mActivity;
    private C mCallback;

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public C getCallback() {
        return mCallback;
    }

    public void setCallback(C callback) {
        mCallback = callback;
    }
}
