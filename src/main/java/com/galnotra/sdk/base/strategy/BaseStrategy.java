/*
 * Stores what each strategy needs at construction: a weak reference to the starting Activity, the
 * type and the listener. mType and mListener are protected and not final, so subclasses may read
 * or reassign them.
 */
package com.galnotra.sdk.base.strategy;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 登录、支付、分享策略的基类：绑定发起的 Activity（弱引用，界面销毁后 getActivity 返回 null）、
 * 策略类型与结果回调。
 *
 * @param <L> 回调类型
 * @param <T> 策略类型（LoginType、PayType ...）
 */
public abstract class BaseStrategy<L, T> {
    private final WeakReference<Activity> mActivityRef;
    protected T mType;
    protected L mListener;

    protected BaseStrategy(Activity activity, T type, L listener) {
        mActivityRef = new WeakReference<>(activity);
        mType = type;
        mListener = listener;
    }

    public Activity getActivity() {
        return mActivityRef.get();
    }

    public T getType() {
        return mType;
    }
}
