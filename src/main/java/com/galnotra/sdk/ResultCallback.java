/*
 * Observer that unpacks command 300 results from an argument array and routes them to onSuccess or
 * onFail, which do nothing unless overridden.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

/**
 * 旧版结果观察者（实名提交，cmd 300）：参数为 success, code, params
 */
public class ResultCallback extends BaseObserver {
    private static final String TAG = "ResultCallback";

    @Override
    @SuppressWarnings("unchecked")
    public void onUpdate(int cmd, Object[] args) {
        // Updates for any other command are ignored.
        if (cmd != RealNameHandler.CMD_REAL_NAME) {
            return;
        }
        try {
            // args must be success, code, params. A wrong type or a short array throws and is
            // caught below.
            boolean success = (Boolean) args[0];
            int code = (Integer) args[1];
            Map<String, String> params = (Map<String, String>) args[2];
            if (success) {
                onSuccess(cmd, code, params);
            } else {
                onFail(cmd, code, params);
            }
        } catch (Exception e) {
            LLog.e(TAG, "onUpdate error", e);
        }
    }

    public void onSuccess(int requestCode, int resultCode, Map<String, String> data) {
    }

    public void onFail(int requestCode, int errorCode, Map<String, String> data) {
    }
}
