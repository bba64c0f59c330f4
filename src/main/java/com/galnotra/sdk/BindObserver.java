package com.galnotra.sdk;

/**
 * 旧版绑定结果观察者，同 {@link com.galnotra.sdk.account.base.observer.BindObserver}
 * （绑定 2/7、绑定 Play Games 320、解绑 321）
 */
public class BindObserver extends com.galnotra.sdk.account.base.observer.BindObserver {
}
