/*
 * Makes the strategy that performs one third-party login type for an activity.
 */
package com.galnotra.sdk.withoutui.interfaces.account;

import android.app.Activity;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

/**
 * 第三方登录策略的创建
 */
public interface IThirdParty {

    BaseLoginStrategy getLoginStrategy(Activity activity, LoginType loginType);
}
