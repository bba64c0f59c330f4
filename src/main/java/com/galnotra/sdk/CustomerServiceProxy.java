/*
 * Abstract base for customer service adapters. Every hook has an empty default, so an
 * implementation overrides only what its service supports. The three-argument setup drops region
 * and calls the two-argument form, unless it is overridden.
 */
package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.base.model.RoleInfo;

import java.util.Locale;

/**
 * 客服服务的基类，各实现只覆写支持的部分，其余为空操作
 */
public abstract class CustomerServiceProxy {

    public void onCreate(Context context) {
    }

    public void onDestroy() {
    }

    public void setCustomerServiceDebug(boolean isDebug) {
    }

    public void setUseRoleInfo(RoleInfo roleInfo) {
    }

    public void setLocale(Locale locale) {
    }

    public void setUpCustomerService(String serviceKey, CustomerServiceInterface.CustomerServiceListener listener) {
    }

    /**
     * 默认只用第一个参数，交给两参数的版本
     */
    public void setUpCustomerService(String appId, String region, CustomerServiceInterface.CustomerServiceListener listener) {
        // An implementation that overrides only the two-argument form still receives calls made
        // with a region.
        setUpCustomerService(appId, listener);
    }

    public void showCustomerServicePage(String extInfo) {
    }
}
