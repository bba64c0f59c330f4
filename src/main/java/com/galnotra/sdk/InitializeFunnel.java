/*
 * Wraps a game's init callback so each outcome is first reported as an init_result action in the
 * init_funnel module through FunnelTrace. The outcome is then forwarded unchanged. Each call to
 * wrapCallback builds a new wrapper around the given callback.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.report.FunnelTrace;
import com.galnotra.sdk.common.callback.ParkInitCallback;

/**
 * 初始化漏斗：记录 initSDKConfig 的结果（init_funnel / init_result），再交给游戏的回调
 */
public final class InitializeFunnel {

    private static final String MODULE = "init_funnel";

    private InitializeFunnel() {
    }

    /**
     * @return 上报结果后转发给 callback 的回调；callback 为 null 时只上报
     */
    public static ParkInitCallback wrapCallback(final ParkInitCallback callback) {
        return new ParkInitCallback() {
            @Override
            public void initSuccess() {
                // The report is sent before forwarding, so the event still goes out if the game's
                // callback throws.
                FunnelTrace.INSTANCE.newAction(MODULE, "init_result")
                        .putAttribute("result", "1")
                        .report();
                if (callback != null) {
                    callback.initSuccess();
                }
            }

            @Override
            public void initFail(String errCode) {
                // A failure carries result "2" plus the code, sent as an empty string when the
                // code is null. Success uses "1" and adds no code attribute.
                FunnelTrace.INSTANCE.newAction(MODULE, "init_result")
                        .putAttribute("result", "2")
                        .putAttribute("code", errCode != null ? errCode : "")
                        .report();
                if (callback != null) {
                    callback.initFail(errCode);
                }
            }
        };
    }
}
