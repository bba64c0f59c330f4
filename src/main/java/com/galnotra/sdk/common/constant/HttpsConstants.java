package com.galnotra.sdk.common.constant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK 服务端接口：请求命令号 -> 接口路径
 * <p>
 * The server's real paths are not known. Every command uses the one scheme
 * "/v2/api/sdk/&lt;module&gt;/&lt;action&gt;", named after the handler that sends it; the "/v2/api/" prefix makes
 * JsonResponse read the v2 envelope {"result":{"code","msg"},"data":{...}}. A command missing from this
 * table is not sent.
 */
public final class HttpsConstants {

    public static final Map<Integer, String> CMD_FILE_MAP;

    static {
        Map<Integer, String> map = new HashMap<>();
        // 账号
        map.put(1, "/v2/api/sdk/account/login");                    // LoginObserver
        map.put(8, "/v2/api/sdk/account/auto_login");               // LoginObserver
        map.put(7, "/v2/api/sdk/account/bind");                     // BindHandler.accountBind
        map.put(320, "/v2/api/sdk/account/link_gps");               // BindHandler.linkGPSMap
        map.put(321, "/v2/api/sdk/account/unlink_gps");             // BindHandler.unLinkGPSMap
        map.put(303, "/v2/api/sdk/account/twitter/request_token");  // ThirdAuthHandler.getTwittwerToken
        map.put(304, "/v2/api/sdk/account/twitter/user_id");        // ThirdAuthHandler.getTwitterUserId
        map.put(305, "/v2/api/sdk/account/check");                  // CheckAccountObserver
        map.put(306, "/v2/api/sdk/account/send_code");              // uiless send code
        map.put(307, "/v2/api/sdk/account/verify_code");            // uiless verify code
        map.put(316, "/v2/api/sdk/account/delete");                 // DeleteAccountObserver
        map.put(317, "/v2/api/sdk/account/activate");               // ActivateHandler
        map.put(329, "/v2/api/sdk/account/steam/login_url");        // SteamLoginHandler
        map.put(330, "/v2/api/sdk/account/reset_password/code");    // ResetPassHandler.resetPasswordWithCode
        map.put(331, "/v2/api/sdk/account/reset_password/pass");    // ResetPassHandler.resetPasswordWithPass
        map.put(335, "/v2/api/sdk/account/reset_password/login");   // ResetPassHandler.resetPasswordWithLogin
        map.put(334, "/v2/api/sdk/account/device_registered");      // QueryDeviceRegisterHandler
        map.put(614, "/v2/api/sdk/account/verify_code/send");       // VerifyCodeObserver
        // 合规
        map.put(300, "/v2/api/sdk/compliance/identify");            // IdentifyHandler
        map.put(301, "/v2/api/sdk/compliance/heartbeat");           // HeartBeatHandler
        map.put(610, "/v2/api/sdk/compliance/user_agreement");      // UserAgreementHandler
        // 验证码
        map.put(302, "/v2/api/sdk/captcha/verify");                 // CaptchaVerifyCodeHandler
        map.put(325, "/v2/api/sdk/captcha/id");                     // VerifyCaptchaHandler (captcha host)
        // 支付
        map.put(40, "/v2/api/sdk/pay/sign");                        // PaySignHandler
        map.put(41, "/v2/api/sdk/pay/contract/status");             // PayContractHandler.queryContractStatus
        map.put(42, "/v2/api/sdk/pay/contract/sign");               // PayContractHandler.signContract
        map.put(43, "/v2/api/sdk/pay/contract/unsign");             // PayContractHandler.unSignContract
        map.put(326, "/v2/api/sdk/pay/google/order");               // GooglePayHandler.getProductOrderId
        map.put(327, "/v2/api/sdk/pay/google/confirm");             // GooglePayHandler.confirmOrder
        map.put(328, "/v2/api/sdk/pay/google/product_type");        // GooglePayHandler.getProductType
        map.put(607, "/v2/api/sdk/pay/pre_scan");                   // PayPreScanHandler
        map.put(608, "/v2/api/sdk/pay/order_status");               // PayOrderStatusHandler
        // 设备 / 游戏工具
        map.put(322, "/v2/api/sdk/device/mobile_score");            // MobileScoreHandler
        map.put(324, "/v2/api/sdk/device/ipv6");                    // IPv6Handler (ipv6 host)
        map.put(333, "/v2/api/sdk/gamekit/lab_params");             // LABManager
        CMD_FILE_MAP = Collections.unmodifiableMap(map);
    }

    private HttpsConstants() {
    }
}
