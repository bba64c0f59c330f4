/*
 * Builds SLS Log records for cp events and game logs on top of the common body from
 * ReportSpliceParamUtil. Each public method rejects an empty name or tag on the caller's thread,
 * reads the UTC time there, and queues the body assembly through SLSReportStrategy.INSTANCE.send.
 * Event reports go to upLoadCPExpeditedLogInfo and game logs go to upLoadGameLogInfo. The two
 * deprecated overloads both lead into the private cpReportLog.
 */
package com.galnotra.sdk.logalihelper;

import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.helper.SLSReportStrategy;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;
import com.galnotra.sdk.logalihelper.utils.ReportSpliceParamUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * SLS cp 上报
 */
public class AliLogerCPManager {

    private static final String TAG = "AliLogerCPManager";

    /**
     * Marked volatile and set once inside the synchronized double check in getInstance.
     */
    private static volatile AliLogerCPManager sInstance;

    public static AliLogerCPManager getInstance() {
        if (sInstance == null) {
            synchronized (AliLogerCPManager.class) {
                if (sInstance == null) {
                    sInstance = new AliLogerCPManager();
                }
            }
        }
        return sInstance;
    }

    private AliLogerCPManager() {
    }

    @Deprecated
    public void cpReportLog(String eventName, String customContent) {
        // Passes a null map, so customContent is used exactly as given.
        cpReportLog(eventName, customContent, null);
    }

    @Deprecated
    public void cpReportLog(String eventName, HashMap<String, String> paramMap) {
        // Passes null content, so the map is turned into JSON whenever it is not null.
        cpReportLog(eventName, null, paramMap);
    }

    /**
     * <p> 用于上报统计事件(custom content)，最多取前5个
     *
     * @param eventName
     * @param eventInfos List<String>
     */
    public void cpReportEvents(String eventName, List<String> eventInfos) {
        if (TextUtils.isEmpty(eventName)) {
            LLog.d(TAG, "cpReportEvents: eventName is null");
            return;
        }
        String currentTime = LoggerAppUtils.getUTCTimeStr();
        SLSReportStrategy.INSTANCE.send(() -> {
            try {
                Log logBody = ReportSpliceParamUtil.getInstance().getCommonLogBody();
                logBody.putContent("event_name", LoggerAppUtils.replaceChar(eventName));
                logBody.putContent("event_time", currentTime);

                // seq_id is fetched when the queued task runs, not at call time.
                logBody.putContent("seq_id", LoggerAppUtils.getSLSLogSeqId());
                // A null or empty list adds no custom_content field at all.
                if (null != eventInfos && !eventInfos.isEmpty()) {
                    HashMap<String, String> sLSParam = new HashMap<String, String>();
                    //  自定义事件个数，最多5个
                    int len = eventInfos.size();
                    // Keeps only the first five entries. For example, a list of 7 gives info1 to
                    // info5, and a list of 2 gives info1 and info2, with the loop breaking at
                    // index 2.
                    int fragmentCount = 5;
                    for (int index = 0; index < fragmentCount; index++) {
                        if (len > index) { //自定义参数
                            //这个key，e.g. info1, 是为了避免相同的key覆盖map，导致丢自定义内容
                            sLSParam.put(String.format(Locale.US, "info%d", index + 1), eventInfos.get(index));
                        } else {
                            break;
                        }
                    }
                    logBody.putContent("custom_content", LoggerAppUtils.replaceCharSpaces(LoggerAppUtils.hashMapToJson(sLSParam)));
                }
                AliLogerLocalParmsCenter.getInstance().upLoadCPExpeditedLogInfo(logBody);
            } catch (Exception e) {
                LLog.e(TAG, "cpReportEvents error", e);
            }
        });
    }

    private void cpReportLog(String eventName, String customContent, HashMap<String, String> paramMap) {
        if (TextUtils.isEmpty(eventName)) {
            LLog.d(TAG, "cpReportLog: eventName is null");
            return;
        }
        String currentTime = LoggerAppUtils.getUTCTimeStr();
        SLSReportStrategy.INSTANCE.send(() -> {
            try {
                Log logBody = ReportSpliceParamUtil.getInstance().getCommonLogBody();

                logBody.putContent("event_name", LoggerAppUtils.replaceChar(eventName));
                logBody.putContent("event_time", currentTime);
                // The map is used only when it is not null and customContent is empty. When both
                // are given, customContent wins and the map is ignored.
                if (null != paramMap && TextUtils.isEmpty(customContent)) {
                    String customContent1 = LoggerAppUtils.hashMapToJson(paramMap);
                    logBody.putContent("custom_content", LoggerAppUtils.replaceCharSpaces(customContent1));
                } else {
                    logBody.putContent("custom_content", LoggerAppUtils.replaceCharSpaces(customContent));
                }

                AliLogerLocalParmsCenter.getInstance().upLoadCPExpeditedLogInfo(logBody);
            } catch (Exception e) {
                LLog.e(TAG, "cpReportLog error", e);
            }
        });
    }

    /**
     * CP 游戏日志上报
     *
     * @param tag
     * @param message
     * @param level
     */
    public void gameCpReportLog(String tag, String message, int level) {
        LLog.d(TAG, "gameCpReportLog tag = " + tag);
        // Only the tag is checked. A null message and any level value are still sent.
        if (TextUtils.isEmpty(tag)) {
            LLog.d(TAG, "gameCpReportLog: tag is null");
            return;
        }
        String currentTime = LoggerAppUtils.getUTCTimeStr();
        SLSReportStrategy.INSTANCE.send(() -> {
            try {
                Log logBody = ReportSpliceParamUtil.getInstance().getCommonLogBody();
                logBody.putContent("log_tag", LoggerAppUtils.replaceChar(tag));
                logBody.putContent("event_time", currentTime);
                logBody.putContent("seq_id", LoggerAppUtils.getSLSLogSeqId());
                logBody.putContent("log_message", message);
                // The int level is stored as its decimal string, for example 2 becomes "2".
                logBody.putContent("log_level", level + "");
                // Game logs use their own upload path, separate from the cp event reports above.
                AliLogerLocalParmsCenter.getInstance().upLoadGameLogInfo(logBody);
            } catch (Exception e) {
                LLog.e(TAG, "gameCpReportLog error", e);
            }
        });
    }

}
