/*
 * Every method here asks CheckAccountHandler whether an account exists; none of them sends a code.
 * The handler is fetched from HandlerFactory, and account and type pass through every alias
 * unchanged.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.account.base.handler.CheckAccountHandler;
import com.galnotra.sdk.base.handler.HandlerFactory;

/**
 * 旧版查询账号是否存在（SDKRuntime 的 handler 15），结果由 {@link AccountCheckCallback} 接收。
 * 各界面用不同的方法名发起同一个请求。
 *
 * @see CheckAccountHandler#checkAccount(String, int)
 */
public class EmailCodeHandler {

    /**
     * @param type 账号类型：0 邮箱，1 手机号
     */
    public void check(String account, int type) {
        // The handler is looked up on every call, so this object holds none.
        HandlerFactory.get(CheckAccountHandler.class).checkAccount(account, type);
    }

    public void checkAccount(String account, int type) {
        check(account, type);
    }

    public void request(String account, int type) {
        check(account, type);
    }

    public void requestCode(String account, int type) {
        check(account, type);
    }

    public void sendCode(String account, int type) {
        check(account, type);
    }
}
