/*
 * Singleton facade with two jobs. isEnabled checks a FeatureType's common switch through
 * CommonSwitchManager, and both login-strategy methods hand off to
 * LoginStrategyFactory.createStrategy.
 */
package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.base.config.CommonSwitchManager;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

/**
 * 旧版入口：功能开关与登录策略，同 {@link LoginStrategyFactory}
 */
public class FeatureManager {

    private static final FeatureManager INSTANCE = new FeatureManager();

    public static FeatureManager getInstance() {
        return INSTANCE;
    }

    private FeatureManager() {
    }

    public boolean isEnabled(FeatureType type) {
        // Every FeatureType constant carries a switch type, so unlike FeatureFlag there is no
        // config-key fallback here.
        return CommonSwitchManager.commonSwitchValid(type.switchType);
    }

    public BaseLoginStrategy createLoginStrategy(Activity activity, LoginType type, BaseLoginStrategy.PreLoginListener listener) {
        return LoginStrategyFactory.getInstance().createStrategy(activity, type, listener);
    }

    public BaseLoginStrategy getLoginStrategy(Activity activity, LoginType type, BaseLoginStrategy.PreLoginListener listener) {
        return createLoginStrategy(activity, type, listener);
    }
}
