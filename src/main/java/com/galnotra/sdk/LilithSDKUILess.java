/*
 * Implements the login, account-binding and payment entry points of the SDK without a host UI
 * layer, mostly by delegating to AccountNavigator screens, the account service and the IAP proxy.
 * Outcomes of email binding and code sending go back to the caller as broadcasts through
 * CommSendBroadcast, not as return values. Login and profile entry points open a reporting session
 * by uploading an account_session_start log that carries a fresh session id. Payment calls are
 * funnelled into a single startPay that rejects anything but product parameters and throttles
 * repeated taps using static timing state shared by every instance.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.os.SystemClock;

import com.galnotra.sdk.abroad.payment.IapPaymentProxy;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.account.interfaces.account.BindFailResult;
import com.galnotra.sdk.account.interfaces.account.SendCodeResult;
import com.galnotra.sdk.account.report.LoginUiFunnel;
import com.galnotra.sdk.account.ui.AccountNavigator;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.SendCodeScene;
import com.galnotra.sdk.common.constant.SendCodeType;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.payment.LLHPayParams;
import com.galnotra.sdk.payment.LLHPayWay;
import com.galnotra.sdk.payment.LLHProductPayParams;
import com.galnotra.sdk.payment.cashier.CashierProductInfo;
import com.galnotra.sdk.payment.cashier.CashierService;
import com.galnotra.sdk.payment.cashier.LLHStoreKitCashierConfig;
import com.galnotra.sdk.payment.iap.IapProductType;
import com.galnotra.sdk.payment.report.PaymentReporter;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

public class LilithSDKUILess extends LilithSDK {
    private static final String TAG = "LilithUILess";
    /**
     * Elapsed-realtime timestamp of the last startPay call with product parameters, updated even
     * when that call was throttled; it starts at 0, so the first tap passes once the device has
     * been up longer than the interval.
     */
    private static long mLastClick;
    /**
     * Throttle window in milliseconds for startPay; a call pays only when strictly more than this
     * has passed since the previous call.
     */
    private static long mClickInterval = 1000L;


    @Override
    public void startLogin(Activity activity) {
        // The funnel step is recorded before the null check, so it is counted even when no login
        // screen is shown.
        LoginUiFunnel.callLogin();
        if (activity==null) {
            return;
        }
        // Each call draws a new session id, which is attached to the uploaded log so later account
        // events can be grouped under it.
        int sessionId = CommonReportUtils.getNewSessionId();
        HashMap<String, String> properties = new HashMap<>();
        properties.put("session_id", String.valueOf(sessionId));
        properties.put("api_calling", "llh_startLogin");
        com.galnotra.sdk.common.util.LLog.uploadLogWithRootNewFormat("account_session_start", "info", "Account", properties);
        AccountNavigator.INSTANCE.showAutoLogin(activity);
    }

    @Override
    public void startLogin(Activity activity, int requestID) {
        LoginUiFunnel.callLogin();
        if (activity==null) {
            return ;
        }
        int sessionId = CommonReportUtils.getNewSessionId();
        HashMap<String, String> properties = new HashMap<>();
        properties.put("session_id", String.valueOf(sessionId));
        properties.put("api_calling", "llh_startLogin");
        com.galnotra.sdk.common.util.LLog.uploadLogWithRootNewFormat("account_session_start", "info", "Account", properties);
        AccountNavigator.INSTANCE.showAutoLogin(activity);
    }


    /**
     * @deprecated 此接口只是接口占位
     */
    @Override
    public void startSwitchAccount(Activity activity) {
        android.util.Log.e(TAG, "startSwitchAccount: Deprecated");
    }

    @Override
    public void startBindEmailUseSDK(Activity activity) {
        LLog.d(TAG, "startBindEmailUseSDK");

        if (activity==null){
            return ;
        }

        // Binding needs a signed-in user; with no current user, nothing is shown and no broadcast
        // is sent.
        User user = UserManager.getInstance().getCurrentUser();
        if (user==null){
            return ;
        }

        // 已绑定邮箱时直接回调失败
        if (user.userInfo.containsLoginType(LoginType.parseValue(1, 0))) {
            // The failure is reported through the application context from SDKConfig rather than
            // through the activity, with the fixed code 10020201.
            CommSendBroadcast.getInstance().sendBindEmailFailBroadcast(SDKConfig.INSTANCE.getContext(), 10020201);
        }else{
            AccountNavigator.INSTANCE.showBindEmail(activity, null, false);
        }
    }


    @Override
    public void startBindEmail(final Activity activity, String email, String verifyCode) {
        LLog.d(TAG, "startBindEmail");
        if (activity == null) {
            LLog.e(TAG, "startBindEmail activity is null");
            return;
        }
        // The null checks must run before trim(), which would otherwise throw; the request is
        // dropped without any broadcast.
        if (email == null || verifyCode == null) {
            LLog.e(TAG, "startBindEmail email or verifyCode is null");
            return;
        }
        EmailLoginParams domainParams = new EmailLoginParams();
        domainParams.setAccount(email.trim());
        domainParams.setCode(verifyCode.trim());
        AccountServiceFactory.getInstance().bind(activity, domainParams, new SimpleResultCallback<Unit, BindFailResult>() {
            @Override
            public void onSuccess(Unit data) {
                LLog.i(TAG, "startBindEmail success");
                // The success broadcast uses the captured activity as its context, which is why
                // the parameter is final.
                CommSendBroadcast.getInstance().sendBindEmailSuccessBroadcast(activity);
            }

            @Override
            public void onError(int code, String message, BindFailResult errorData) {
                LLog.e(TAG, "startBindEmail error errCode = " + code + " errMsg = " + message);
                // The service's error code is forwarded unchanged, so callers see the same code
                // the bind request produced.
                CommSendBroadcast.getInstance().sendBindEmailFailBroadcast(activity, code);
            }
        });
    }

    @Override
    public void startSendEmailCode(final Activity activity, String email) {
        if (activity == null) {
            LLog.e(TAG, "startSendEmailCode activity is null");
            return;
        }
        // The code is requested for the BIND scene, so it pairs with a later startBindEmail call
        // rather than with login.
        AccountServiceFactory.getInstance().sendCode(email, SendCodeType.EMAIL, SendCodeScene.BIND, new SimpleResultCallback<SendCodeResult, SendCodeResult>() {
            @Override
            public void onSuccess(SendCodeResult data) {
                LLog.i(TAG, "startSendEmailCode success");
                CommSendBroadcast.getInstance().sendEmailCodeSuccessBroadcast(activity);
            }

            @Override
            public void onError(int code, String message, SendCodeResult errorData) {
                LLog.e(TAG, "startSendEmailCode error errCode = " + code + " errMsg = " + message);
                CommSendBroadcast.getInstance().sendEmailCodeFailBroadcast(activity, code);
            }
        });
    }


    /**
     * @deprecated
     */
    @Override
    public void startBindAccount(Activity activity) {
        android.util.Log.e(TAG, "startBindAccount: Deprecated");
        // Despite the deprecation, this still opens the bind screen, unlike the other deprecated
        // methods here, which only log.
        AccountNavigator.INSTANCE.showBind(activity, false);
    }

    /**
     * @deprecated 转到 {@link #showSwitchAccount(Activity)}
     */
    @Override
    public void startSwitchAccount(Activity activity, LoginType type) {
        android.util.Log.e(TAG, "startSwitchAccount: Deprecated");
        // The LoginType argument is not used; the call is redirected to the generic switch-account
        // screen.
        showSwitchAccount(activity);
    }

    /**
     * @deprecated
     */
    @Override
    public void bindLogin(Activity activity, LoginType type) {
        android.util.Log.e(TAG, "bindLogin: Deprecated");
    }


    @Override
    public void switchOrLinkAccount(Activity activity) {
        LLog.d(TAG, "switchOrLinkAccount");
        // Both an activity and a signed-in user are required; the log prints only the activity, so
        // a null activity shows up as "null" there.
        if (activity==null || UserManager.getInstance().getCurrentUser() == null) {
            LLog.d(TAG, "switchOrLinkAccount: activity = " + activity );
            return;
        }
        // Here the profile screen opens before the session log is uploaded, the reverse of
        // startLogin.
        AccountNavigator.INSTANCE.showProfile(activity);
        int sessionId = CommonReportUtils.getNewSessionId();
        HashMap<String, String> properties = new HashMap<>();
        properties.put("session_id", String.valueOf(sessionId));
        properties.put("api_calling", "llh_switchOrLinkAccount");
        com.galnotra.sdk.common.util.LLog.uploadLogWithRootNewFormat("account_session_start", "info", "Account", properties);
    }

    /**
     * @deprecated
     */
    @Override
    public void startCodeTest(Activity activity, String code) {
        android.util.Log.e(TAG, "startCodeTest: Deprecated");
    }

    @Override
    public void showSwitchAccount(Activity activity) {
        // Unlike the other entry points, this passes the activity on without a null check.
        AccountNavigator.INSTANCE.showSwitchAccount(activity, new AccountNavigator.SwitchAccountOptions(false, true, true,true,true));
    }


    @Override
    public void startCancelAccount(Activity activity) {
        if(activity==null || UserManager.getInstance().getCurrentUser()==null){
            LLog.d("startCancelAccount", "activity = " + activity );
            return;
        }
        // The fixed source tag "ingame" is passed along with the activity to the delete-account
        // screen.
        AccountNavigator.INSTANCE.showDeleteAccount(activity,"ingame");
    }

    @Override
    public LLHPayWay getActivePayWay() {
        // Payments in this implementation always go through in-app purchase, regardless of
        // configuration.
        return LLHPayWay.Iap;
    }

    @Override
    public void startPay(Activity activity, String productId, String orderInfo) {
        // An empty string stands in for userInfo, so both overloads build the same parameters.
        startPay(activity, productId, orderInfo, "");
    }

    @Override
    public void startPay(Activity activity, String productId, String orderInfo, String userInfo) {
        LLHProductPayParams productPayParams = new LLHProductPayParams(productId, IapProductType.INAPP, orderInfo, userInfo);
        // Cashier options are cleared explicitly, so a plain product purchase never carries
        // cashier settings.
        productPayParams.setCashierOptionParams(null);
        // The boolean result is discarded; it is always true here because the parameters are
        // LLHProductPayParams.
        startPay(activity, productPayParams);
    }

    /**
     * 启动订阅接口
     */
    @Override
    public void startPaySubscription(Activity activity, String productId, String orderInfo) {
        startPaySubscription(activity, productId, orderInfo, "");
    }

    /**
     * 启动订阅接口
     */
    @Override
    public void startPaySubscription(Activity activity, String productId, String orderInfo, String userInfo) {
        LLHProductPayParams productPayParams = new LLHProductPayParams(productId, IapProductType.SUBS, orderInfo, userInfo);
        // Same path as startPay, differing only in the SUBS product type.
        productPayParams.setCashierOptionParams(null);
        startPay(activity, productPayParams);
    }

    @Override
    public boolean startPay(Activity activity, LLHPayParams payParams) {
        LLog.d(TAG, "startPay: payParams = " + payParams);
        if (payParams instanceof LLHProductPayParams) {
            // The call is reported before throttling, so suppressed taps are reported too.
            PaymentReporter.reportPaymentCall(payParams);
            // 防止短时间内重复点击发起支付
            long nowClick = SystemClock.elapsedRealtime();
            // Example with interval 1000: taps at 5000, 5500 and 6300 ms pay at 5000 only, since
            // 500 and 800 are not above 1000 after each tap resets mLastClick; a tap at 7400 pays.
            if (nowClick - mLastClick > mClickInterval) {
                IapPaymentProxy.getInstance().doPay(activity, payParams);
            }
            mLastClick = nowClick;
            // True means the parameters were accepted, not that doPay actually ran.
            return true;
        }
        LLog.w(TAG, "startPay: payParams is not LLHProductPayParams");
        // Non-product parameter types are rejected without being reported or paid.
        return false;
    }

    /**
     * When CashierService is not registered, the callback completes with an error, as in
     * getCashierProductInfo.
     */
    @Override
    public void getCashierConfig(
            ResultCallback<LLHStoreKitCashierConfig, Unit> callback
    ) {
        // The cashier service is looked up on every call, so it can be registered after this
        // object is created.
        CashierService cashierService = ServiceManager.getInstance().get(CashierService.class);
        if (cashierService != null) {
            cashierService.getCashierConfig(callback);
        } else {
            LLog.d(TAG, "getCashierConfig cashierService is null");
            if (callback != null) {
                // A missing service yields error code -13 with an empty message; a null callback
                // means the failure is silently dropped.
                callback.onComplete(new CallResult.Error<>(-13,"",null));
            }
        }
    }

    @Override
    public void getCashierProductInfo(
            List<String> productIDList,
            ResultCallback<List<CashierProductInfo>, Unit> callback
    ) {
        CashierService cashierService = ServiceManager.getInstance().get(CashierService.class);
        if (cashierService != null) {
            // The product id list is handed to the service as is; its handling of empty or null
            // lists is left to the service.
            cashierService.getCashierProductInfo(productIDList, callback);
        } else {
            LLog.d(TAG, "getCashierProductInfo cashierService is null");
            if (callback != null) {
                // Same -13 error as getCashierConfig, so callers can treat both lookups the same
                // way.
                callback.onComplete(new CallResult.Error<>(-13,"",null));
            }
        }
    }

}
