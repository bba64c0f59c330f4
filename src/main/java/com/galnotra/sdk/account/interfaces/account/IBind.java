/*
 * Declares binding another login method to the account; success carries Unit, and failure carries
 * a BindFailResult with the server data.
 */
package com.galnotra.sdk.account.interfaces.account;

import android.app.Activity;

import com.galnotra.sdk.account.interfaces.bean.IAccountParams;
import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.core.async.Task;

import kotlin.Unit;

/**
 * 绑定账号
 */
public interface IBind {

    Task bind(Activity activity, IAccountParams params, ResultCallback<Unit, BindFailResult> callback);
}
