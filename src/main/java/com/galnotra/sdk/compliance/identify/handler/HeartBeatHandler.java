/*
 * Sends the heartbeat request as command 301 through BaseProtoHandler's HTTPS path. Each reply is
 * handed to observers with the arguments in the order success, errCode, params, data, and
 * HeartBeatObserver reads them back in that order by index.
 */
package com.galnotra.sdk.compliance.identify.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the anti-addiction heartbeat and reports the result to HeartBeatObserver.
 */
public class HeartBeatHandler extends BaseProtoHandler {
    private static final String TAG = "HeartBeatHandler";

    public static final int CMD_HEART_BEAT = 301;

    public void sendAbusePreventionHeartBeat(Map<String, String> params) {
        // The map is copied, so later changes by the caller do not alter the request.
        sendHttpsRequest(CMD_HEART_BEAT, new HashMap<>(params));
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> params, Bundle extra, boolean success, int errCode, JSONObject data) {
        LLog.d(TAG, "onReceive: success = " + success + ", errCode = " + errCode);
        // Replies to other commands are only logged.
        if (cmd == CMD_HEART_BEAT) {
            notifyObservers(cmd, success, errCode, params, data);
        }
    }
}
