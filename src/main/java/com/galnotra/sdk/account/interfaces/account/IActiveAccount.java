/*
 * Declares account activation; success yields an ActiveAccountResult, and failure carries Unit as
 * its extra.
 */
package com.galnotra.sdk.account.interfaces.account;

import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.core.async.Task;

import kotlin.Unit;

/**
 * 激活账号
 */
public interface IActiveAccount {

    Task activeAccount(ResultCallback<ActiveAccountResult, Unit> callback);
}
