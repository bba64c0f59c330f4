/*
 * Singleton facade that forwards strategy creation to the login and payment plugin managers and
 * answers feature-flag queries. create, getLoginStrategy and createLoginStrategy are aliases that
 * all end in createStrategy. isEnabled reads a flag's common switch when it has one and otherwise
 * the boolean under its config key.
 */
package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.base.config.CommonSwitchManager;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.LoginPluginManager;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.payment.PaymentPluginManager;

/**
 * 旧版入口：登录/支付策略的创建与功能开关，转交 {@link LoginPluginManager}、{@link PaymentPluginManager}
 * 和 {@link CommonSwitchManager}
 */
public class LoginStrategyFactory {

    private static final LoginStrategyFactory INSTANCE = new LoginStrategyFactory();

    public static LoginStrategyFactory getInstance() {
        return INSTANCE;
    }

    private LoginStrategyFactory() {
    }

    /**
     * 登录方式不可用、未注册或 SDK 未创建时返回 null
     */
    public BaseLoginStrategy createStrategy(Activity activity, LoginType type, BaseLoginStrategy.PreLoginListener listener) {
        return LoginPluginManager.getInstance().getLoginStrategy(activity, type, listener);
    }

    public BaseLoginStrategy create(Activity activity, LoginType type, BaseLoginStrategy.PreLoginListener listener) {
        return createStrategy(activity, type, listener);
    }

    public BaseLoginStrategy getLoginStrategy(Activity activity, LoginType type, BaseLoginStrategy.PreLoginListener listener) {
        return createStrategy(activity, type, listener);
    }

    public BaseLoginStrategy createLoginStrategy(Activity activity, LoginType type, BaseLoginStrategy.PreLoginListener listener) {
        return createStrategy(activity, type, listener);
    }

    public BasePayStrategy getPayStrategy(Activity activity, PayType type, BasePayStrategy.PayListener listener) {
        // Returns whatever PaymentPluginManager gives for the pay type, with no extra handling
        // here.
        return PaymentPluginManager.getInstance().getPayStrategy(activity, type, listener);
    }

    public boolean isEnabled(FeatureFlag flag) {
        // The switch takes precedence. FeatureFlag sets exactly one of the two fields per
        // constant, so the config branch always has a key. Example: TYPE_SHOW_DIAGNOSE has no
        // switch, so it reads "lilith_sdk_diagnose_network" from the read-only config bundle and
        // gives false when the key is absent.
        if (flag.switchType != null) {
            return CommonSwitchManager.commonSwitchValid(flag.switchType);
        }
        return SDKConfig.INSTANCE.getReadOnlyConfigBundle().getBoolean(flag.configKey, false);
    }

    public boolean isFeatureEnabled(FeatureFlag flag) {
        // Same answer as isEnabled for every flag.
        return isEnabled(flag);
    }

    /**
     * 登录方式的实现类是否已注册
     */
    public boolean isLoginTypeSupported(LoginType type) {
        return LoginPluginManager.getInstance().isModuleValid(type);
    }

    /**
     * 登录方式是否被配置开启
     */
    public boolean isLoginTypeEnabled(LoginType type) {
        return LoginPluginManager.getInstance().isLoginEnabled(type);
    }
}
