/*
 * A lazily created singleton that builds a log producer client from the diagnose config in
 * AliLogerLocalParmsCenter and adds diagnostic records through it. AliLogerDiagnoseManagerInit
 * must run first, because uploadInteriorLog sends through the client it creates. Send results
 * arrive in the client's callback, which passes successes to the caller's callback. Failed sends
 * with result codes 6 or 11, and a missing config at init, share one failure counter; each counted
 * failure triggers LogFallbackHandler and the caller's onFailure.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.galnotra.sdk.logalihelper.base.AliLogerInteriorCallBack;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

public class AliLogerDiagnoseManager {

    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully built
     * manager.
     */
    public static volatile AliLogerDiagnoseManager instance;

    public LogProducerConfig diagnoseConfig;

    public LogProducerClient client;
    public int pendingCount = 0;//未使用
    public int failureCount = 0;//发送失败的次数

    public static AliLogerDiagnoseManager getInstance() {
        if (instance == null) {
            synchronized (AliLogerDiagnoseManager.class) {
                if (instance == null) {
                    instance = new AliLogerDiagnoseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Any earlier client is replaced. The given callback is kept by the new client's send callback
     * for every later send result.
     */
    public void AliLogerDiagnoseManagerInit(final Context context, final AliLogerInteriorCallBack callback) throws LogProducerException {
        diagnoseConfig = AliLogerLocalParmsCenter.getInstance().getDiagnoseConfigGlobal();

        if (diagnoseConfig != null) {
            //创建实例
            client = new LogProducerClient(diagnoseConfig, new LogProducerCallback() {
                @Override
                public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {
                    System.out.printf("===== 6 oncall %s %s %s logBytes:%s compressedBytes:%s %n", LogProducerResult.fromInt(resultCode), reqId, errorMessage, logBytes, compressedBytes);
                    // A failed send is counted only for result codes 6 and 11. Any other failure
                    // code produces no callback at all.
                    if (LogProducerResult.fromInt(resultCode).isLogProducerResultOk()) {
                        //通知
                        if (callback != null) {
                            callback.onSuccess();
                        }

                    } else {
                        if (resultCode == 6 || resultCode == 11) {
                            // Counted failures are capped at two. With failureCount at 0 and then
                            // 1 the check passes and the count rises to 1 and then 2. At 2, later
                            // failures return with no fallback and no callback. A missing config
                            // at init adds to this same count.
                            if (getFailureCount() > 1) {
                                return;
                            }
                            failureCount++;
                            LogFallbackHandler.getInstance().handleFailure(context);
                            //通知
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }
                }
            });
        } else {
            // With no config no client is made. This counts as a failure and the fallback runs at
            // once.
            failureCount++;
            LogFallbackHandler.getInstance().handleFailure(context);
            //通知
            if (callback != null) {
                callback.onFailure();
            }
        }
    }


    /**
     * uploadInteriorLog
     *
     * @param eventName      客户端自定义的事件名称
     * @param ruleId         规则 id
     * @param customContent  自定义的上传内容
     */
    public void uploadInteriorLog(String eventName, String ruleId, String customContent) {
        // An empty or null event name drops the record before anything is built.
        if (TextUtils.isEmpty(eventName)) {
            System.out.println("=== eventName is null ===");
            return;
        }
        Log log = null;
        try {
            LogRecordFactory logRecordFactory = LogRecordFactory.getInstance();
            log = logRecordFactory.createLog();

            // Empty or null custom content and rule id are sent as empty strings, so each record
            // carries all four keys.
            log.putContent("custom_content", TextUtils.isEmpty(customContent) ? "" : customContent);
            log.putContent("rule_id", TextUtils.isEmpty(ruleId) ? "" : ruleId);
            log.putContent("event_name", LogUtils.formatEventName(eventName));
            log.putContent("event_time", LogUtils.getEventTime());

            // If init never made a client, addLog throws here; the exception is printed and the
            // record is lost. The outer catch covers failures while building the record.
            try {
                client.addLog(log);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getFailureCount() {
        return failureCount;
    }


}
