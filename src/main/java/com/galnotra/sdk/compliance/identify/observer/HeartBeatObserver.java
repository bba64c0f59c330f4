/*
 * Turns the generic observer update into a typed heartbeat callback. It filters on command 301,
 * unpacks four positional arguments and calls onRequestCallback.
 */
package com.galnotra.sdk.compliance.identify.observer;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.compliance.identify.handler.HeartBeatHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 * 防沉迷心跳请求结果，参数顺序与 {@link HeartBeatHandler} 通知一致：success, errCode, params, data
 */
public abstract class HeartBeatObserver extends BaseObserver {

    @Override
    public void onUpdate(int cmd, Object[] args) {
        if (cmd == HeartBeatHandler.CMD_HEART_BEAT) {
            // Fewer than four arguments drop the update silently. The casts below rely on the
            // handler's argument types, and a different type throws ClassCastException.
            if (args == null || args.length < 4) return;
            boolean success = (Boolean) args[0];
            // Casting an Object to int casts it to Integer and unboxes it.
            int errCode = (int) args[1];
            @SuppressWarnings("unchecked")
            Map<String, String> params = (Map<String, String>) args[2];
            JSONObject data = (JSONObject) args[3];
            onRequestCallback(success, errCode, params, data);
        }
    }

    protected abstract void onRequestCallback(boolean success, int errCode, Map<String, String> requestAttr, JSONObject response);
}
