/*
 * A single shared handler that is called when a diagnostic log send fails. It looks up the SLS
 * token service registered under the name "biz_sls" and asks it for a passive token refresh.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;

import com.galnotra.sdk.base.sls.SlsTokenService;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.sls.RefreshType;

/**
 * 诊断日志发送失败（凭证失效或参数无效）时，请求重新获取 SLS 凭证
 */
public class LogFallbackHandler {
    private static final String TAG = "LogFallbackHandler";
    private static final LogFallbackHandler INSTANCE = new LogFallbackHandler();

    public static LogFallbackHandler getInstance() {
        return INSTANCE;
    }

    public void handleFailure(Context context) {
        // The context argument is not used here. A null service is only logged, and no refresh is
        // requested in that case.
        SlsTokenService service = ServiceManager.getInstance().get(SlsTokenService.class, "biz_sls");
        LLog.w(TAG, "handleFailure: refresh sls token, service = " + service);
        if (service != null) {
            service.requestSlsToken(RefreshType.PASSIVE_REFRESH);
        }
    }
}
