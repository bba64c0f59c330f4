/*
 * Declares a lookup for one account string, answering with a CheckAccountResult and carrying Unit
 * on failure.
 */
package com.galnotra.sdk.account.interfaces.account;

import com.galnotra.sdk.account.abroad.bean.CheckAccountResult;
import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.core.async.Task;

import kotlin.Unit;

/**
 * 检查账号是否已注册、是否设置了密码
 */
public interface ICheckAccount {

    Task checkAccount(String account, ResultCallback<CheckAccountResult, Unit> callback);
}
