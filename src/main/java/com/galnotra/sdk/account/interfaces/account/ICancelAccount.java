/*
 * Declares account cancellation using a name and an id; both success and failure carry Unit.
 */
package com.galnotra.sdk.account.interfaces.account;

import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.core.async.Task;

import kotlin.Unit;

/**
 * 注销账号
 */
public interface ICancelAccount {

    Task cancelAccount(String name, String id, ResultCallback<Unit, Unit> callback);
}
