/*
 * Receives SDK events as an integer code plus an Object array and routes each recognized code to
 * one or more overridable callbacks, most of which have empty bodies. onUpdate casts array entries
 * by position to the types each code expects, so the sender and this switch must agree on order
 * and types. Several codes call more than one overload in turn, so a subclass that overrides more
 * of them receives the same event more than once. Some codes wrap their casts in try/catch and
 * report a fallback code; for the rest a wrong entry throws out to the caller, and unlisted codes
 * are ignored.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.model.MobileScoreInfo;
import com.galnotra.sdk.base.model.ThirdSocialUserInfo;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.constant.AttributionSource;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.compliance.abuse.HeartBeatType;
import com.galnotra.sdk.payment.cashier.LLHStoreKitWebCashierPurchaseResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every callback below has a body, so a subclass overrides only the events it needs.
 */
public abstract class SDKObserver extends BaseObserver {

    public SDKObserver() {
    }

    // Dispatches an SDK event code and its parameters to the matching callback.
    @Override
    public void onUpdate(int event, Object[] params) {
        switch (event) {
            case 3:
                // A Boolean false in params[0] marks failure, with params[1] the login type and
                // params[2] the error code; on success params[0] is expected to be the Long user
                // id instead.
                Object isSuccess = params[0];
                if (isSuccess instanceof Boolean) {
                    if (!((Boolean) isSuccess).booleanValue()) {
                        onLoginFailed((LoginType) params[1], (Integer) params[2]);
                        return;
                    }
                }
                // Both overloads fire on success, in this order, so a success array needs at least
                // four entries: the second overload also reads params[3] as the region.
                onLoginFinish(((Long) params[0]).longValue(), (String) params[1], (LoginType) params[2]);
                onLoginFinish(((Long) params[0]).longValue(), (String) params[1], (LoginType) params[2], (String) params[3]);
                return;
            case 4:
                // The four-argument overload always runs; the one with a sub error code runs only
                // when a fifth entry supplies it.
                onBindFinish(((Boolean) params[0]).booleanValue(), ((Long) params[1]).longValue(), (String) params[2], (LoginType) params[3]);
                if (params.length >= 5) {
                    onBindFinish(((Boolean) params[0]).booleanValue(), ((Integer) params[4]).intValue(), ((Long) params[1]).longValue(), (String) params[2], (LoginType) params[3]);
                    return;
                }
                return;
            case 5:
                // Runs outside the try, so a bad cast among params[0..3] here throws to the caller
                // rather than reaching the fallback below.
                onPayFinish(((Boolean) params[0]).booleanValue(), ((Integer) params[1]).intValue(), (String) params[2], (PayType) params[3]);
                try {
                    if (params.length >= 5 && (params[4] instanceof Integer)) {
                        // Passes params[4] as errCode and params[1] as storeKitCode, the reverse
                        // of how params[1] is passed to the four-argument overload above.
                        onPayFinish(((Boolean) params[0]).booleanValue(), ((Integer) params[4]).intValue(), ((Integer) params[1]).intValue(), (String) params[2], (PayType) params[3]);
                    }
                    // The checks are not exclusive: with six entries both this and the overload
                    // above run. With eight entries and params[4] an Integer, all four overloads
                    // fire, in source order.
                    if (params.length >= 6 && (params[4] instanceof Integer)) {
                        onPayFinish(((Boolean) params[0]).booleanValue(), ((Integer) params[4]).intValue(), ((Integer) params[1]).intValue(), (String) params[2], (PayType) params[3], ((Integer) params[5]).intValue());
                    }
                    // Reads params[4] as the pay error code; a String pair in params[6] and
                    // params[7] is wrapped into a purchase result object.
                    if (params.length >= 8 && params[6] != null && (params[6] instanceof String) && params[7] != null && (params[7] instanceof String)) {
                        onPayFinish(((Boolean) params[0]).booleanValue(), ((Integer) params[4]).intValue(), (String) params[2], new LLHStoreKitWebCashierPurchaseResult((String) params[6], (String) params[7]));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    // Any exception in the try, including one thrown by a subclass override, calls
                    // the five-argument overload with -3 as its second argument. It may therefore
                    // run a second time if it already ran above.
                    onPayFinish(((Boolean) params[0]).booleanValue(), -3, ((Integer) params[1]).intValue(), (String) params[2], (PayType) params[3]);
                    e.printStackTrace();
                    return;
                }
            case 6:
                // Same success/failure convention as login (code 3), but only the three-argument
                // finish callback is called.
                Object isSuccess2 = params[0];
                if (isSuccess2 instanceof Boolean) {
                    if (!((Boolean) isSuccess2).booleanValue()) {
                        onSwitchAccountFailed((LoginType) params[1], (Integer) params[2]);
                        return;
                    }
                }
                onSwitchAccountFinish((Long) params[0], (String) params[1], (LoginType) params[2]);
                return;
            case 7:
                onRegionNotified((String) params[0]);
                return;
            case 8:
                onIdentified();
                return;
            case 9:
                onUserForgetAccount();
                return;
            case 10:
                // Only sub-codes 1, 2 and 3 are dispatched, and any other value is ignored. Each
                // is passed params[1] as the user id and params[2] as the amount.
                switch (((Integer) params[0]).intValue()) {
                    case 1:
                        onEarningHalfed(((Long) params[1]).longValue(), ((Long) params[2]).longValue());
                        return;
                    case 2:
                        onEarningCleared(((Long) params[1]).longValue(), ((Long) params[2]).longValue());
                        return;
                    case 3:
                        onEarningReset(((Long) params[1]).longValue(), ((Long) params[2]).longValue());
                        return;
                    default:
                        return;
                }
            case 11:
                onVoucherUpdated((Integer) params[0]);
                return;
            case 12:
                Object isSuccess3 = params[0];
                // Only a Boolean false reaches the failure callback; anything else takes the
                // success branch, where params[0] must still be a Boolean.
                if ((isSuccess3 instanceof Boolean) && !((Boolean) isSuccess3).booleanValue()) {
                    onGoogleGamesConnectFailed(((Boolean) params[0]).booleanValue(), ((Integer) params[1]).intValue(), (String) params[2]);
                    return;
                } else {
                    onGoogleGameConnectSucceed(((Boolean) params[0]).booleanValue());
                    return;
                }
            case 13:
                // true forwards params[1] as the heartbeat type and params[2] as the reset flag;
                // false reports a heartbeat error with no data.
                if (((Boolean) params[0]).booleanValue()) {
                    onAbusePrevention((HeartBeatType) params[1], ((Boolean) params[2]).booleanValue());
                    return;
                } else {
                    onAbusePreventionHeartbeatError();
                    return;
                }
            case 14:
                // The deprecated one-argument overload always runs first. Arrays with fewer than
                // four entries give the second overload null extras, a null error string and a
                // launch reason of -1.
                String url = (String) params[0];
                onLaunchUrlUpdated(url);
                Map<String, Object> extras = null;
                int launchReason = -1;
                String errorInfoStr = null;
                if (params.length >= 4) {
                    // Unchecked cast; the map entries are not type-checked here.
                    extras = (Map) params[1];
                    errorInfoStr = (String) params[2];
                    launchReason = ((Integer) params[3]).intValue();
                }
                onLaunchUrlUpdated(url, extras, errorInfoStr, launchReason);
                return;
            case 15:
                onAliAccountUpdated((String) params[0], (String) params[1]);
                return;
            case 16:
                onMaint();
                return;
            case 17:
                onMobileAssociated((String) params[0]);
                return;
            case 19:
                Object consumeGoods = params[0];
                // Anything other than a String[] in params[0], including null, is dropped without
                // a callback.
                if (consumeGoods instanceof String[]) {
                    onGetConsumeGoods((String[]) consumeGoods);
                    return;
                }
                return;
            case 21:
                onGeeTestVarified(((Boolean) params[0]).booleanValue());
                return;
            // Codes without a case here, such as 1, 2 or 18, do nothing. The position of default
            // does not affect the cases after it, which still match.
            default:
                return;
            case 59:
                onAppTokenInvalid();
                return;
            case 23:
                // Codes 23 and 29 reach the same callback, with false and true respectively.
                userDoInProtocolView(false);
                return;
            case 29:
                userDoInProtocolView(true);
                return;
            case 34:
                onGooglePlayReviewFinish();
                return;
            case 33:
                onBrowserActvitiyClosed();
                return;
            case 44:
                // Only a sub-type of 2 is forwarded, reading params[1] to params[5]; other values
                // are ignored.
                if (2 == ((Integer) params[0]).intValue()) {
                    onGetFacebookTokenFinish(((Boolean) params[1]).booleanValue(), (String) params[2], (String) params[3], (String) params[4], (String) params[5]);
                    return;
                }
                return;
            case 45:
                onSendEmailCode(((Boolean) params[0]).booleanValue(), ((Integer) params[1]).intValue(), (String) params[2]);
                return;
            case 46:
                onBindEmailFinish(((Boolean) params[0]).booleanValue(), ((Integer) params[1]).intValue(), (String) params[2]);
                return;
            case 47:
                try {
                    // Reads params[1], not params[0]. On any exception the trace is printed and no
                    // callback is made.
                    mobileScoreCall((MobileScoreInfo) params[1]);
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
            case 1006:
                try {
                    deviceScoreCall((String) params[1]);
                    return;
                } catch (Exception e10) {
                    e10.printStackTrace();
                    return;
                }
            case 48:
                try {
                    onQueryThirdUserInfo(((Boolean) params[0]).booleanValue(), ((Integer) params[1]).intValue(), (List) params[2]);
                    return;
                } catch (Exception e3) {
                    // Fallback on a bad cast or an exception from the override: failure, -2 and a
                    // null list.
                    onQueryThirdUserInfo(false, -2, null);
                    e3.printStackTrace();
                    return;
                }
            case 49:
                try {
                    onCaptchaResultCallback(((Boolean) params[0]).booleanValue(), ((Integer) params[1]).intValue(), (String) params[2]);
                    return;
                } catch (Exception e4) {
                    // Fallback reports failure with 10990100 and an empty message.
                    onCaptchaResultCallback(false, 10990100, "");
                    e4.printStackTrace();
                    return;
                }
            case 51:
                onInvalidQuickLogin();
                return;
            case 52:
                try {
                    onSaveCustomDataFinish(((Integer) params[0]).intValue());
                    return;
                } catch (Exception e5) {
                    e5.printStackTrace();
                    // Also reached if the override itself throws, in which case the callback runs
                    // a second time with -101.
                    onSaveCustomDataFinish(-101);
                    return;
                }
            case 53:
                try {
                    onLoadCustomDataFinish(((Integer) params[0]).intValue(), (Map) params[1]);
                    return;
                } catch (Exception e6) {
                    e6.printStackTrace();
                    // The failure path passes an empty map rather than null.
                    onLoadCustomDataFinish(-101, new HashMap());
                    return;
                }
            case 54:
                try {
                    onDeleteCustomDataFinish(((Integer) params[0]).intValue());
                    return;
                } catch (Exception e7) {
                    e7.printStackTrace();
                    onDeleteCustomDataFinish(-101);
                    return;
                }
            case 55:
                try {
                    onGetLABDataFinish(((Boolean) params[0]).booleanValue(), ((Integer) params[1]).intValue(), (String) params[2], (String) params[3]);
                    return;
                } catch (Exception e8) {
                    e8.printStackTrace();
                    // Fallback carries a fixed message and an empty inner code.
                    onGetLABDataFinish(false, 10990205, "SDKObserver exception", "");
                    return;
                }
            case 60:
                Object context = params[0];
                // All four entries must have the expected types (null fails instanceof); otherwise
                // the event is dropped silently.
                if ((context instanceof String) && (params[1] instanceof Long) && (params[2] instanceof String) && (params[3] instanceof Integer)) {
                    onAppTokenRefreshed((String) context, ((Long) params[1]).longValue(), (String) params[2], ((Integer) params[3]).intValue());
                    return;
                }
                return;
            case 65:
                onTapTapDlcComplianceCallback(((Integer) params[0]).intValue());
                return;
            case 64:
                try {
                    // Failures are logged with LLog.e and no fallback callback is made.
                    onAttributionCallback((AttributionSource) params[0], (String) params[1]);
                    return;
                } catch (Exception e9) {
                    LLog.e("SDKObserver", "onAttributionCallback error", e9);
                    return;
                }
            case 37:
                onVipGiftBagsUpdate(((Integer) params[0]).intValue());
                return;
            case 31:
                // Expects five entries: success flag, result, reason, Integer status code and
                // message.
                verifyServerCall(((Boolean) params[0]).booleanValue(), (String) params[1], (String) params[2], ((Integer) params[3]).intValue(), (String) params[4]);
                return;
            case 25:
                generateQRCodeCall(((Boolean) params[0]).booleanValue(), (String) params[1]);
                return;
            case 24:
                // An empty array yields "" as the contact; the string overload then the
                // no-argument one both run.
                userForbidden(params.length != 0 ? (String) params[0] : "");
                userForbidden();
                return;
            case 20:
                // Same String[] filter as code 19, feeding the points-goods callback.
                Object consumePointsGoods = params[0];
                if (consumePointsGoods instanceof String[]) {
                    onGetConsumePointsGoods((String[]) consumePointsGoods);
                    return;
                }
                return;
        }
    }

    /**
     * Default logs the url, reason and error, then each extras entry, at debug level; null extras
     * skips the loop. An override that does not call super loses this logging.
     */
    public void onLaunchUrlUpdated(String str, Map<String, Object> extras, String errorInfoStr, int launchReason) {
        LLog.d("", "onLaunchUrlUpdated url = " + str + ", source = " + launchReason + ", errorMessage = " + errorInfoStr);
        if (extras != null) {
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                LLog.d("", "onLaunchUrlUpdated key = " + entry.getKey() + " value = " + entry.getValue());
            }
        }
    }

    protected void onAppTokenInvalid() {
    }

    public void userDoInProtocolView(boolean isImOpt) {
    }

    public void onIdentified() {
    }

    public void onUserForgetAccount() {
    }

    /**
     * Still called for code 14, just before the four-argument overload.
     */
    @Deprecated
    public void onLaunchUrlUpdated(String url) {
    }

    public void onMobileAssociated(String mobile) {
    }

    public void onLoginFinish(long userId, String authToken, LoginType loginType) {
    }

    /**
     * Called right after the three-argument overload for the same login, with params[3] as the
     * region.
     */
    public void onLoginFinish(long userId, String authToken, LoginType loginType, String region) {
    }

    public void onLoginFailed(LoginType loginType, int errCode) {
    }

    public void onTapTapDlcComplianceCallback(int code) {
    }

    @Deprecated
    public void onEarningHalfed(long userId, long curBal) {
    }

    @Deprecated
    public void onEarningCleared(long userId, long directedCleared) {
    }

    @Deprecated
    public void onEarningReset(long userId, long total) {
    }

    public void onBindFinish(boolean result, long userId, String authToken, LoginType loginType) {
    }

    /**
     * Called only when the bind event carries at least five entries, after the four-argument
     * overload.
     */
    public void onBindFinish(boolean result, int subErrCode, long userId, String authToken, LoginType loginType) {
    }

    public void onBindEmailFinish(boolean successFlg, int subErrCode, String msg) {
    }

    public void onSendEmailCode(boolean successFlg, int subErrCode, String msg) {
    }

    public void onPayFinish(boolean result, int errCode, String orderNo, PayType payType) {
    }

    /**
     * As dispatched for code 5, errCode holds params[4] or -3 from the fallback, and storeKitCode
     * holds params[1].
     */
    public void onPayFinish(boolean result, int errCode, int storeKitCode, String orderNo, PayType payType) {
    }

    /**
     * Called only when the pay event has at least six entries and params[4] is an Integer.
     */
    protected void onPayFinish(boolean result, int errCode, int storeKitCode, String orderNo, PayType payType, int nativeRemoteOrderId) {
    }

    /**
     * Called only with eight entries and non-null Strings in params[6] and params[7]; payErrCode
     * is params[4].
     */
    protected void onPayFinish(boolean result, int payErrCode, String orderNo, LLHStoreKitWebCashierPurchaseResult storeKitWebCashierPurchaseResult) {
    }

    public void onSwitchAccountFailed(LoginType loginType, int errCode) {
    }

    public void onSwitchAccountFinish(long userId, String authToken, LoginType loginType) {
    }

    public void onVoucherUpdated(int voucher) {
    }

    /**
     * Called only when params[0] is Boolean false, so isCancelled is always false here.
     */
    @Deprecated
    public void onGoogleGamesConnectFailed(boolean isCancelled, int code, String message) {
    }

    /**
     * Reached only when params[0] is not Boolean false, and the cast then requires Boolean true,
     * so connectResult is true whenever this is called.
     */
    @Deprecated
    public void onGoogleGameConnectSucceed(boolean connectResult) {
    }

    public void onGetConsumeGoods(String[] json) {
    }

    public void onAliAccountUpdated(String loginName, String accountName) {
    }

    @Deprecated
    public void onGeeTestVarified(boolean verified) {
    }

    protected void onAbusePreventionHeartbeatError() {
    }

    protected void onAbusePrevention(HeartBeatType heartBeatType, boolean resetAntiIndulgedState) {
    }

    public void onMaint() {
    }

    public void onGooglePlayReviewFinish() {
    }

    public void onRegionNotified(String regionCode) {
    }

    public void onBrowserActvitiyClosed() {
    }

    public void onGetFacebookTokenFinish(boolean isSuccess, String requestId, String result, String resultMessage, String resoureceId) {
    }

    /**
     * Fed from params[1] of event 1006; cast errors are printed and skip this call.
     */
    @Deprecated
    public void deviceScoreCall(String deviceScore) {
    }

    public void mobileScoreCall(MobileScoreInfo mobileScoreInfo) {
    }

    public void onQueryThirdUserInfo(boolean isSuccess, int code, List<ThirdSocialUserInfo> userList) {
    }

    public void onCaptchaResultCallback(boolean isSuccess, int code, String message) {
    }

    public void onInvalidQuickLogin() {
    }

    public void onSaveCustomDataFinish(int errCode) {
    }

    /**
     * On a dispatch failure errCode is -101 and dataMap is empty.
     */
    public void onLoadCustomDataFinish(int errCode, Map<String, String> dataMap) {
    }

    public void onDeleteCustomDataFinish(int errCode) {
    }

    public void onGetLABDataFinish(boolean isSuccess, int errCode, String errMsg, String innerCode) {
    }

    /**
     * Reached only when all four entries of event 60 pass their type checks.
     */
    protected void onAppTokenRefreshed(String gameToken, long expireTime, String loginType, int source) {
    }

    public void onGetConsumePointsGoods(String[] json) {
    }

    public void onAttributionCallback(AttributionSource source, String data) {
    }

    public void onVipGiftBagsUpdate(int bagsNum) {
    }

    public void verifyServerCall(boolean isSuccess, String result, String reason, int statusCode, String message) {
    }

    public void generateQRCodeCall(boolean isSuccess, String code) {
    }

    /**
     * For event 24 this runs after the string overload.
     */
    public void userForbidden() {
    }

    public void userForbidden(String contact) {
    }
}
