/*
 * Declares one entry for both login and registration, taking any account params; success yields
 * the User and failure an ExtraInfo with extra data.
 */
package com.galnotra.sdk.account.interfaces.account;

import android.app.Activity;

import com.galnotra.sdk.account.interfaces.bean.ExtraInfo;
import com.galnotra.sdk.account.interfaces.bean.IAccountParams;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.core.async.Task;

/**
 * 登录或注册
 */
public interface ILogin {

    Task loginOrRegister(Activity activity, IAccountParams params, ResultCallback<User, ExtraInfo> callback);
}
