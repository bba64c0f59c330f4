/*
 * Turns command 608 replies into onSuccess or onFail calls. It reads the flag at slot 0, the
 * params at slot 1, and the response or error code at slot 3.
 */
package com.galnotra.sdk.payment.tpp.internal.observer;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 支付订单状态上报--回调
 */
public class PayOrderStatusObserver extends BaseObserver {

    @Override
    public void onUpdate(int cmd, Object[] obj) {
        if (obj == null || obj.length < 3) {
            return;
        }
        if (cmd != 608) {
            return;
        }

        boolean isSuccess = (boolean) obj[0];
        // Cast failures and exceptions thrown by a subclass hook are caught and logged, so they
        // never reach the caller of onUpdate.
        try {
            if (isSuccess) {
                onSuccess((Map<String, String>) obj[1], (JSONObject) obj[3]);
            } else {
                onFail((Map<String, String>) obj[1], (int) obj[3]);
            }
        } catch (Exception e) {
            LLog.re("PayOrderStatusObserver", e.toString());
        }
    }

    protected void onSuccess(Map<String, String> info, JSONObject resp) {
    }

    protected void onFail(Map<String, String> info, int errCode) {
    }
}
