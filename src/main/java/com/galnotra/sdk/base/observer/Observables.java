/*
 * Holds two process-wide notification centers created once at class load; each getter returns the
 * same instance on every call, so registrations made through either getter are shared
 * process-wide.
 */
package com.galnotra.sdk.base.observer;

/**
 * SDK 的两个通知中心：
 * public 面向游戏（SDKObserver），internal 面向 SDK 内部模块。
 */
public final class Observables {

    private static final BaseObservable<BaseObserver> sPublic = new BaseObservable<>();

    private static final BaseObservable<BaseObserver> sInternal = new BaseObservable<>();

    private Observables() {
    }

    public static BaseObservable<BaseObserver> getPublic() {
        return sPublic;
    }

    public static BaseObservable<BaseObserver> getInternal() {
        return sInternal;
    }
}
