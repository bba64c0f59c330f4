/*
 * A single shared factory whose createLog returns the log body carrying the common parameters, as
 * built by the ReportSpliceParamUtil instance on every call.
 */
package com.galnotra.sdk.logalihelper;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.logalihelper.utils.ReportSpliceParamUtil;

/**
 * 新建带公共参数的日志
 */
public class LogRecordFactory {
    private static final LogRecordFactory INSTANCE = new LogRecordFactory();

    public static LogRecordFactory getInstance() {
        return INSTANCE;
    }

    public Log createLog() {
        return ReportSpliceParamUtil.getInstance().getCommonLogBody();
    }
}
