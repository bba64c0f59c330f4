/*
 * Pre-creates a dynamic scan payment order of type TYPE_ALI_SCAN or TYPE_WECHAT_SCAN as HTTPS
 * command 607. The outcome goes straight to the caller's PayPreScanListener and not to observers.
 * preCreateScan checks its inputs in order: a null request or an unsupported type fails with
 * 10021002, and a missing AccountService or signed-in user fails with -3; none of these sends
 * anything. Otherwise it lays the order fields over the PAY preset data, passes them through the
 * HttpsEngine request wrapper, and sends them without the handler's common parameters.
 */
package com.galnotra.sdk.payment.tpp.internal.handler;

import android.os.Bundle;

import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.payment.tpp.TppPaymentRequest;
import com.galnotra.sdk.presetdata.LLHLogPresetDataType;
import com.galnotra.sdk.presetdata.PresetDataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 动态码预创建--请求handler
 */

public class PayPreScanHandler extends BaseProtoHandler {

    private static final int CMD_PRE_SCAN = 607;

    @Override
    protected void onReceive(int cmd, Map<String, String> params, Bundle bundle, boolean success, int errorCode, JSONObject resp) {
        //动态扫创建回调已从下列监听器进行转发，这里不需要进行转发
    }


    /**
     * The listener may be null; then every outcome is dropped, though a valid request is still
     * sent. On the early failures the caller's paramsMap is handed back unchanged.
     */
    public void preCreateScan(TppPaymentRequest request, final Map<String, String> paramsMap, final PayPreScanListener listener) {
        if (request == null) {
            if (listener != null) {
                listener.onFail(paramsMap, 10021002);
            }
            return;
        } else {
            // Maps the caller's scan type to the server-side pay_type: TYPE_ALI_SCAN gives 3 and
            // TYPE_WECHAT_SCAN gives 4, and any other type stops here.
            int platType;
            if (request.getType() == PayType.TYPE_ALI_SCAN) {
                platType = 3;
            } else if (request.getType() == PayType.TYPE_WECHAT_SCAN) {
                platType = 4;
            } else {
                if (listener != null) {
                    listener.onFail(paramsMap, 10021002);
                }
                return;
            }

            AccountService accountService = ServiceManager.getInstance().get(AccountService.class);

            // A missing AccountService is treated the same as having no current user, so both end
            // with error -3.
            if ((accountService == null ? null : accountService.getCurrentUser()) == null) {
                LLog.re("PayPreScanHandler", "current user is null");
                if (listener != null) {
                    listener.onFail(paramsMap, -3);
                }
                return;
            }

            LLHLogPresetDataType accountLogType = LLHLogPresetDataType.PAY;
            Map<String, String> presetData = PresetDataManager.INSTANCE.getPresetData(accountLogType);
            HashMap<String, String> commonParams = new HashMap<>(presetData);
            commonParams.put("plat_type", "" + 1);
            commonParams.put("pay_type", String.valueOf(platType));
            // call_pay_type keeps the caller's own PayType code, while pay_type carries the mapped
            // 3 or 4.
            commonParams.put("call_pay_type", String.valueOf(request.getType().getPayType()));
            commonParams.put("trade_type", "NATIVE");
            commonParams.put("quantity", 1 + "");
            commonParams.put("exponent", 2 + "");
            commonParams.put("subject", request.getName());
            commonParams.put("body", request.getDesc());
            // total_fee and unit_price both take the request value because quantity is fixed at 1;
            // a value of 600 sends 600 for both.
            commonParams.put("total_fee", String.valueOf(request.getValue()));
            commonParams.put("unit_price", String.valueOf(request.getValue()));
            commonParams.put("currency", request.getCurrency());
            commonParams.put("notify_area", request.getNotifyArea());
            commonParams.put("context", request.getExt());
            // Applied last, so any key in paramsMap replaces the fixed or request-derived field of
            // the same name, including pay_type.
            if (paramsMap != null) {
                commonParams.putAll(paramsMap);
            }
            this.sendHttpsJsonRequestWithoutCommonParams(CMD_PRE_SCAN,
                    HttpsEngine.getInstance().getRequestParamsWrapper().wrapRequestParams(commonParams),
                    new ProtoResultListener() {
                        @Override
                        public void onComplete(int cmd, Map<String, String> originParams, Bundle credential, boolean success,
                                               int errorCode, JSONObject respParams, JSONObject localParams) {

                            // The listener gets originParams from the network callback rather than
                            // the paramsMap passed to preCreateScan.
                            if (listener != null) {
                                if (success) {
                                    listener.onSuccess(originParams, respParams);
                                } else {
                                    listener.onFail(originParams, errorCode);
                                }
                            }
                        }
                    });

        }
    }


}
