/*
 * Base class for reporters whose hooks all do nothing by default, so a subclass overrides only the
 * events it sends. buildEventParams gives subclasses the shared event_value mapping through
 * ReportUtil.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.ReportUtil;

import java.util.Map;

/**
 * 旧版上报器的基类：各上报方法默认不做事，子类覆盖所需的
 */
public abstract class BaseReporter {

    public void onCreate() {
    }

    public void report(String eventName, String logInfoJson) {
    }

    public void report(String eventName, String logInfoJson, Map<String, String> params) {
    }

    public void reportGameDebugLog(String tag, String msg, int level) {
    }

    public void reportRegister(User user) {
    }

    /**
     * 事件值依次放入 event_value1、event_value2……（ReportUtil 的规则）
     */
    protected Map<String, String> buildEventParams(String[] values) {
        return ReportUtil.INSTANCE.createParameterMapFromArray(values);
    }
}
