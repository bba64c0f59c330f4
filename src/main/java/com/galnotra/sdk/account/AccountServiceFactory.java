/*
 * Looks up the AccountService through ServiceManager.require on each call, so the instance
 * returned depends on what ServiceManager holds.
 */
package com.galnotra.sdk.account;

import com.galnotra.sdk.base.spi.ServiceManager;

/**
 * 取得账号服务（未注册其他实现时为 {@link AccountServiceImpl}）
 */
public final class AccountServiceFactory {

    private AccountServiceFactory() {
    }

    public static AccountService getInstance() {
        return ServiceManager.getInstance().require(AccountService.class);
    }
}
