/*
 * Keeps a one-way static ready flag and forwards work to AliLogerLocalParmsCenter and
 * ReportSpliceParamUtil. enableLogReport records the switch for a LogType and then creates or
 * destroys that type's producer client. The two SLS parameter getters return empty maps until
 * loggerSDKInit has been called, and real parameter maps after it.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;

import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.contant.LogType;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;
import com.galnotra.sdk.logalihelper.utils.ReportSpliceParamUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AliLog sdk 类
 */
public class AliLogApplication {
    /**
     * Created lazily by getInstance, which uses double-checked locking on the class object.
     */
    private static AliLogApplication sInstance;
    /**
     * The flag is static, so all callers share it. loggerSDKInit sets it, and the two parameter
     * getters read it. Nothing in this class sets it back to false.
     */
    private static final AtomicBoolean isInit = new AtomicBoolean(false);

    private AliLogApplication() {
    }

    public static AliLogApplication getInstance() {
        if (null == sInstance) {
            synchronized (AliLogApplication.class) {
                if (null == sInstance) {
                    sInstance = new AliLogApplication();
                }
            }
        }
        return sInstance;
    }

    /**
     * 标记初始化完成
     */
    public void loggerSDKInit() {
        isInit.set(true);
    }

    /**
     * 日志开关
     *
     * @param logType 日志类型
     * @param enable  true 开    false 关
     */
    public void enableLogReport(LogType logType, boolean enable) {
        try {
            // The switch is recorded before the client is created or destroyed. Any exception from
            // either step is logged and not rethrown, so a failed create can leave the switch on
            // with no client.
            AliLogerLocalParmsCenter.getInstance().setLogSwitcher(logType, enable);
            if (enable) {
                AliLogerLocalParmsCenter.getInstance().createLogProducerClient(logType);
            } else {
                AliLogerLocalParmsCenter.getInstance().destroyProducerClient(logType);
            }
        } catch (Exception e) {
            LLog.e("AliLogApplication", "enableLogReport error", e);
        }
    }

    /**
     * 判断日志开关是否打开
     *
     * @param logType
     * @return true 打开   false 关闭
     */
    public boolean isLogEnable(LogType logType) {
        return AliLogerLocalParmsCenter.getInstance().isLogEnable(logType);
    }

    /**
     * 获取SLS 需要的TAG 标签参数，未初始化时返回空 map
     *
     * @param context
     * @return
     */
    public Map<String, String> getSLSTagParams(Context context) {
        if (!isInit.get()) {
            // Each call returns a new mutable map, so a caller can add entries without affecting
            // later calls.
            return new HashMap<String, String>();
        }
        return ReportSpliceParamUtil.getInstance().logBaseParam(context);
    }

    /**
     * 获取SLS 公共参数，未初始化时返回空 map
     */
    public Map<String, String> getSLSCommonParam() {
        if (!isInit.get()) {
            return new HashMap<String, String>();
        }
        return ReportSpliceParamUtil.getInstance().getCommonBody();
    }
}
