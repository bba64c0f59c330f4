/*
 * Adapts the ResetPassObserver callbacks to three-argument forms and drops the JSON result.
 * Success is always reported with code 0. Subclasses override the short forms, which do nothing by
 * default.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.account.base.observer.ResetPassObserver;

import java.util.Map;

import org.json.JSONObject;

/**
 * 旧版改密/重置密码结果观察者（cmd 330/331/335），同 {@link ResetPassObserver}；
 * 结果同时送到两种形式，子类覆盖其中之一
 */
public class VerifyCallback extends ResetPassObserver {

    @Override
    public void onSuccess(int type, Map<String, String> params, JSONObject result) {
        onSuccess(type, 0, params);
    }

    public void onSuccess(int type, int code, Map<String, String> params) {
    }

    @Override
    protected void onFail(int type, int code, Map<String, String> params, JSONObject result) {
        onFail(type, code, params);
    }

    public void onFail(int type, int code, Map<String, String> params) {
    }
}
