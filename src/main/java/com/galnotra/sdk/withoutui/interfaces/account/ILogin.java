/*
 * Login or register without a UI. The params select the method, and the result arrives through
 * callback.
 */
package com.galnotra.sdk.withoutui.interfaces.account;

import android.app.Activity;

import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;
import com.galnotra.sdk.withoutui.interfaces.callback.LoginCallback;

/**
 * 无UI登录
 */
public interface ILogin {

    void loginOrRegister(Activity activity, IAccountParams params, LoginCallback callback);
}
