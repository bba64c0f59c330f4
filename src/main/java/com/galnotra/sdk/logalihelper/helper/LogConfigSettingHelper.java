/*
 * A single shared holder that hands out this process's log session id. It reads the id from
 * DeviceUtils on every call instead of keeping its own copy.
 */
package com.galnotra.sdk.logalihelper.helper;

import com.galnotra.sdk.common.util.DeviceUtils;

/**
 * 日志会话的设置
 */
public class LogConfigSettingHelper {
    private static final LogConfigSettingHelper INSTANCE = new LogConfigSettingHelper();

    public static LogConfigSettingHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 本次进程的日志会话 id（与各条 SLS 日志的 log_session_id 相同）
     */
    public String getLogSessionId() {
        return DeviceUtils.getAliLogSessionId();
    }
}
