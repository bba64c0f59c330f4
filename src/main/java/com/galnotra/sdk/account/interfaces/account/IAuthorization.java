/*
 * Declares third-party authorization returning AuthorizationParams on success; the overload adds
 * an action code and a Bundle for the login strategy.
 */
package com.galnotra.sdk.account.interfaces.account;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.core.async.Task;

import kotlin.Unit;

/**
 * 第三方授权
 */
public interface IAuthorization {

    /**
     * Plain authorization for one login type, with no action or extra params.
     */
    Task authorize(Activity activity, LoginType loginType, ResultCallback<AuthorizationParams, Unit> callback);

    /**
     * 带动作的授权（重新授权等），action 与 params 交给登录策略
     */
    Task authorize(Activity activity, LoginType loginType, int action, Bundle params,
                   ResultCallback<AuthorizationParams, Unit> callback);
}
