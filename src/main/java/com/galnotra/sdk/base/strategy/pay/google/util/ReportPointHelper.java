package com.galnotra.sdk.base.strategy.pay.google.util;

import com.galnotra.sdk.common.util.LLog;

/**
 * 支付请求打点
 */
public class ReportPointHelper {

    public static void reportPayRequest(String tag, String productType, boolean success, int cmd,
                                        int from, int payType, String msg) {
        LLog.reportTraceLog("pay_request", "payment",
                "tag=" + tag + ",product_type=" + productType + ",success=" + success + ",cmd=" + cmd
                        + ",from=" + from + ",pay_type=" + payType + ",msg=" + msg);
    }
}
