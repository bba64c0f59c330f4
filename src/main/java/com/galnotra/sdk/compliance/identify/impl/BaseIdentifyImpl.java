/*
 * Generic holder for one identification flow's callback, of type C, and its activity. Both are
 * plain mutable fields that stay null until they are set.
 */
package com.galnotra.sdk.compliance.identify.impl;

import android.app.Activity;

/**
 * 保存认证流程的回调与界面，供验证码重试时取回
 */
public abstract class BaseIdentifyImpl<C> {

    private C mCallback;
    private Activity mActivity;

    public C getCallback() {
        return mCallback;
    }

    public void setCallback(C callback) {
        mCallback = callback;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }
}
