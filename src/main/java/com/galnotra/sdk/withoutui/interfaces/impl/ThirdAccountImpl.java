/*
 * Caches one login strategy per LoginType for one activity at a time, creating missing ones
 * through getLoginStrategy. Passing a different activity drops every cached strategy first.
 */
package com.galnotra.sdk.withoutui.interfaces.impl;

import android.app.Activity;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.withoutui.interfaces.account.IThirdParty;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方账号操作：每种登录方式的策略按界面缓存，界面变化时重新创建
 */
public abstract class ThirdAccountImpl<C> extends BaseAccountImpl<C> implements IThirdParty {

    private final Map<LoginType, BaseLoginStrategy> mStrategies = new HashMap<>();
    private Activity mStrategyActivity;

    public BaseLoginStrategy getCacheStrategy(Activity activity, LoginType loginType) {
        // Compared by identity, so a recreated activity gets fresh strategies bound to it.
        if (activity != mStrategyActivity) {
            mStrategies.clear();
            mStrategyActivity = activity;
        }
        BaseLoginStrategy strategy = mStrategies.get(loginType);
        if (strategy == null) {
            strategy = getLoginStrategy(activity, loginType);
            // A null strategy is not cached, so the next call asks getLoginStrategy again.
            if (strategy != null) {
                mStrategies.put(loginType, strategy);
            }
        }
        return strategy;
    }
}
