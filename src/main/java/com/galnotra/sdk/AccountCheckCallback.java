package com.galnotra.sdk;

import com.galnotra.sdk.account.base.observer.CheckAccountObserver;

/**
 * 旧版账号是否存在的查询结果（cmd 305），同 {@link CheckAccountObserver}
 */
public class AccountCheckCallback extends CheckAccountObserver {
}
