/*
 * Forwards game-side events and debug logs to the AliLogerCPManager singleton, and reads its
 * verbosity threshold from the SDK runtime config in onCreate. String events go through
 * cpReportLog, while event-value maps are flattened into an ordered list for cpReportEvents. Every
 * upload call is wrapped so that an exception is printed instead of reaching the caller.
 */
package com.galnotra.sdk.base.report.ali;

import android.text.TextUtils;

import com.galnotra.sdk.BaseReporter;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.AliLogerCPManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AliCpReporter extends BaseReporter {

    /**
     * Stays 0 until onCreate runs, and 0 is below minLogLevel, so debug logs are dropped before
     * then.
     */
    public int logLevel = 0;

    public int minLogLevel = 3;

    @Override
    public void onCreate() {
        logLevel = SDKRuntime.getInstance().getConfigParmsInfo().getSlsLogLevel();
    }

    @Override
    public void report(String eventName, String logInfoJson) {
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(logInfoJson)) {
            LLog.e("AliCpReporter", "eventName or logInfoJson is null");
            return;
        }

        try {
            AliLogerCPManager.getInstance().cpReportLog(eventName, logInfoJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void report(String eventName, String logInfoJson, Map<String, String> params) {
        if(TextUtils.isEmpty(eventName)) {
            return;
        }

        try {
            // Keys event_value1 to event_value5 are read in order and absent ones are skipped, so
            // a map with only event_value1 and event_value3 yields a two-item list; a null map
            // sends an empty list.
            List<String> values = new ArrayList<>();
            if (params != null) {
                if (params.containsKey("event_value1")) {
                    values.add(params.get("event_value1"));
                }

                if (params.containsKey("event_value2")) {
                    values.add(params.get("event_value2"));
                }

                if (params.containsKey("event_value3")) {
                    values.add(params.get("event_value3"));
                }

                if (params.containsKey("event_value4")) {
                    values.add(params.get("event_value4"));
                }

                if (params.containsKey("event_value5")) {
                    values.add(params.get("event_value5"));
                }
            }
            AliLogerCPManager.getInstance().cpReportEvents(eventName, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportGameDebugLog(String tag, String msg, int level) {
        try {
            if (logLevel < minLogLevel) {
                return;
            }
            // Levels 2 to 5 are uploaded; any other level, such as 1 or 6, only goes to the local
            // debug log.
            if (level >= 2 && level <= 5) {
                AliLogerCPManager.getInstance().gameCpReportLog(tag, msg, level);
            } else {
                LLog.d(tag, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportRegister(User user) {
        try {
            // Uses the map overload, which does not check logInfoJson, so the empty string is not
            // rejected here as it would be by the two-argument overload.
            report("NewReg", "", buildEventParams(new String[]{String.valueOf(user.getAppUid())}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
