/*
 * Declares the three password operations, each run against an activity and returning a task.
 */
package com.galnotra.sdk.account.interfaces.account;

import android.app.Activity;

import com.galnotra.sdk.account.abroad.bean.ChangePassParams;
import com.galnotra.sdk.account.abroad.bean.PassParams;
import com.galnotra.sdk.account.abroad.bean.PassResult;
import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.core.async.Task;

import kotlin.Unit;

/**
 * 密码：修改、设置、找回
 */
public interface IPassword {

    /**
     * Changing takes ChangePassParams and reports only Unit, unlike setting and resetting.
     */
    Task changePwd(Activity activity, ChangePassParams params, ResultCallback<Unit, Unit> callback);

    /**
     * Setting and resetting share PassParams and both return a PassResult.
     */
    Task setPwd(Activity activity, PassParams params, ResultCallback<PassResult, Unit> callback);

    Task forgetPwd(Activity activity, PassParams params, ResultCallback<PassResult, Unit> callback);
}
