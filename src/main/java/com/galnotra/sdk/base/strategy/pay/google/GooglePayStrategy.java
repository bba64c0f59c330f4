/*
 * Runs a Google Play in-app purchase as a pay strategy: doPay checks the server fields, builds a
 * GoogleOrder and asks GooglePayManager for product details. The shared billingUpdateListener then
 * gets each later stage (details found, purchase flow launched, purchase updated, server
 * confirmation) and makes the next manager call. Outcomes end in notifyPayFinish, which queues a
 * mapped error message on the main thread and forwards to the base class. mPayLocalInfo is the
 * state shared across these steps: filled in doPay, added to on success and passed to each finish
 * call. Static helpers log store callbacks and send telemetry through PaymentReporter, catching
 * any reporting error and only logging it.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.billing.SimpleBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.model.DisposableGoods;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.model.SubPurchasedGoods;
import com.galnotra.sdk.base.strategy.pay.google.model.SubscriptionCombineItem;
import com.galnotra.sdk.base.strategy.pay.google.model.SubscriptionGoods;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayError;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.EncryptUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ViewUtils;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.payment.iap.StorePaymentCallbackInfo;
import com.galnotra.sdk.payment.report.PaymentReporter;
import com.galnotra.sdk.payment.report.ProductQueryResult;
import com.galnotra.sdk.plugin_pay.pay_google.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Google支付的策略
 *
 */
public class GooglePayStrategy extends BasePayStrategy {
    private static final String TAG = "GooglePayStrategy";
    /**
     * Looked up once in the constructor and may be null; doPay checks it and fails with 10036106
     * rather than starting a query.
     */
    private final GooglePayManager mGooglePayManager;
    /**
     * Pay details shared by doPay and every listener callback, and passed to each notifyPayFinish
     * call, so success data such as quantity and value are added here before the finish call.
     */
    private final Map<String, String> mPayLocalInfo = new HashMap<>();

    /**
     * The manager comes from the component registry at slot 0 and is cast without a type check, so
     * a different component there throws ClassCastException at construction.
     */
    protected GooglePayStrategy(
            SDKContext hostContext,
            Activity activity,
            PayType payType,
            PayListener listener) {
        super(hostContext, activity, payType, listener);
        LLog.d(TAG, "GooglePayStrategy >>> 调用");
        mGooglePayManager = (GooglePayManager) ManagerCenter.getInstance().getComponent(0);
    }

    @Override
    protected void doPay(Map<String, String> localInfo, Map<String, String> remoteInfo) {
        // The map is replaced only when localInfo is given; with null, entries from an earlier
        // doPay call stay and are overwritten key by key below.
        if (localInfo != null) {
            mPayLocalInfo.clear();
            mPayLocalInfo.putAll(localInfo);
        }

        GoogleOrder order = new GoogleOrder();

        // With no remote info at all the payment fails at once with 10036100, before any order
        // field is set.
        if (remoteInfo != null) {
            // The three required fields are checked in order: product id, then product type, then
            // context. The first one missing decides the error code (10036111, 10036113, 10036112)
            // and stops the payment.
            if (remoteInfo.containsKey("pay_item_id")) {
                String productId = remoteInfo.get("pay_item_id");
                order.setProductId(productId);
                mPayLocalInfo.put("pay_item_id", productId);
            } else {
                notifyPayFinish(false, 10036111, mPayLocalInfo);
                return;
            }

            if (remoteInfo.containsKey("pay_item_type")) {
                String productType = remoteInfo.get("pay_item_type");
                order.setProductType(productType);
                mPayLocalInfo.put("pay_item_type", productType);
            } else {
                notifyPayFinish(false, 10036113, mPayLocalInfo);
                return;
            }

            if (remoteInfo.containsKey("context")) {
                String ext = remoteInfo.get("context");
                order.setExt(ext);
                mPayLocalInfo.put("context", ext);
            } else {
                notifyPayFinish(false, 10036112, mPayLocalInfo);
                return;
            }

            //通知
            if (remoteInfo.containsKey("notify_area")) {
                String notifyArea = remoteInfo.get("notify_area");
                mPayLocalInfo.put("notify_area", notifyArea);
                order.setNotifyArea(notifyArea);
            }

            // 放入paymentTraceId
            if (remoteInfo.containsKey("payment_trace_id")) {
                String paymentTraceId = remoteInfo.get("payment_trace_id");
                mPayLocalInfo.put("payment_trace_id", paymentTraceId);
                order.setPaymentTraceId(paymentTraceId);
            }

            // 放入bonus
            try{
                order.setBonusName(remoteInfo.get("bonus_name"));
                order.setBonusQuantity(remoteInfo.get("bonus_quantity"));
            }catch (Throwable ignored){}

            //appId
            String appId = SDKConfig.INSTANCE.getConfigParams().getAppId();
            order.setAppId(appId);

            // With no account service or no logged-in user, the order goes on without appUid and
            // openId.
            final User currentUser = currentUser();
            if (currentUser != null) {
                String appUid = String.valueOf(currentUser.getAppUid());
                // The open id is the MD5 of appId, a dash and the user id; for appId "100" and uid
                // 42 it is MD5("100-42").
                String openid = EncryptUtils.encryptMD5(appId + "-" + appUid);
                order.setAppUid(appUid);
                order.setOpenId(openid);
            }
            // The query-start report is sent before the async query so that its timestamp comes
            // before the finished report in onPurchaseQueryProductDetailSuccess or
            // onQueryProductDetailFailure.
            if (null != mGooglePayManager) {
                // 准备查询商品详情
                reportProductQueryStart(getInitInfo(), System.currentTimeMillis());
                //google支付，通过appId, appUid, appExtString, productId
                mGooglePayManager.querySkuDetailAsync(order, billingUpdateListener);
            } else {
                notifyPayFinish(false, 10036106, mPayLocalInfo);
            }
        } else {
            notifyPayFinish(false, 10036100, mPayLocalInfo);
        }
    }

    /**
     * One listener instance is handed to every manager call in this class, so all stages of one
     * payment come back to these methods and share mPayLocalInfo.
     */
    public BaseBillingUpdateListener billingUpdateListener = new SimpleBillingUpdateListener() {
        @Override
        public void onPurchasesUpdated(
                BillingResult billingResult,
                List<Purchase> purchases,
                GoogleOrder googlePayOrder) {
            // Only the first purchase is logged; a missing list gives empty strings in the log
            // line.
            Purchase firstPurchase = GooglePayUtils.isPurchaseNotEmpty(purchases) ? purchases.get(0) : null;
            AccountIdentifiers accountIdentifiers = firstPurchase == null ? null : firstPurchase.getAccountIdentifiers();
            logStore(
                    "google.purchase",
                    billingResult.getResponseCode(),
                    billingResult.getOnPurchasesUpdatedSubResponseCode(),
                    firstPurchase == null ? "" : firstPurchase.getPurchaseState(),
                    accountIdentifiers == null ? "" : accountIdentifiers.getObfuscatedProfileId(),
                    firstPurchase == null ? "" : firstPurchase.getProducts(),
                    billingResult.getDebugMessage());
            reportCallback(
                    getInitInfo(),
                    getType(),
                    buildPurchaseCallbackInfo(billingResult, purchases, googlePayOrder, System.currentTimeMillis()));
            // A purchase is confirmed only when both a purchase list and the order exist and
            // GooglePayUtils accepts the list against the order; otherwise the payment fails with
            // 10036151 or 10036107.
            if (GooglePayUtils.isPurchaseNotEmpty(purchases) && googlePayOrder != null) {
                //有订单，封装成lilithOrder的集合来验证
                if (GooglePayUtils.updatePayGoogleOrder(purchases, googlePayOrder)) {
                    //状态OK，继续凭证验证
                    mGooglePayManager.sendDoPayPurchases(
                            purchases, googlePayOrder, billingUpdateListener, GooglePayUtils.TYPE_BUY_CONFIRM);
                } else {
                    notifyPayFinish(false, 10036151, mPayLocalInfo);
                }
            } else {
                notifyPayFinish(false, 10036107, mPayLocalInfo);
                LLog.re("Pay failed", "errorCode = 10036107");
            }
        }

        @Override
        public void onPurchasesCancel(List<Purchase> purchaseList) {
            LLog.i(TAG, "取消支付");
            // Code 1 is the cancel code; notifyPayFinish maps it to 10036114 with the user-cancel
            // message.
            notifyPayFinish(false, 1, mPayLocalInfo);
        }

        @Override
        public void onStorePurchasesCancel(BillingResult result, List<Purchase> purchaseList) {
            logStore(
                    "google.purchase",
                    result.getResponseCode(),
                    result.getOnPurchasesUpdatedSubResponseCode(),
                    "",
                    "",
                    "",
                    result.getDebugMessage());
            reportCallback(
                    getInitInfo(),
                    getType(),
                    buildCancelCallbackInfo(result, System.currentTimeMillis()));
            onPurchasesCancel(purchaseList);
        }

        // Unlike onStorePurchasesFailure, this route neither logs the store callback nor sends a
        // callback report before handling the failure.
        @Override
        public void onPurchasesFailure(
                BillingResult billingResult,
                List<Purchase> purchaseList,
                List<ProductDetails> skuDetailsList) {
            handlePurchasesFailure(billingResult, mPayLocalInfo);
        }

        @Override
        public void onStorePurchasesFailure(
                BillingResult result, List<Purchase> purchases, List<ProductDetails> details) {
            logStore(
                    "google.purchase",
                    result.getResponseCode(),
                    result.getOnPurchasesUpdatedSubResponseCode(),
                    "",
                    "",
                    "",
                    result.getDebugMessage());
            reportCallback(
                    getInitInfo(),
                    getType(),
                    buildFailureCallbackInfo(result, System.currentTimeMillis()));
            handlePurchasesFailure(result, mPayLocalInfo);
        }

        // The store response code becomes the pay error code. For code 7 a refresh of unhandled
        // purchases is also started when the manager exists, and the finish code stays 7.
        private void handlePurchasesFailure(BillingResult billingResult, Map<String, String> errorInfo) {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();

            LLog.reportThirdErrorLog(
                    "pay_google",
                    String.valueOf(responseCode),
                    "purchase "+ debugMessage);

            if (shouldRefreshUnHandledPurchase(responseCode)) {
                if (mGooglePayManager != null) {
                    LLog.re("onPurchasesFailure", "发起补单");
                    mGooglePayManager.refreshUnHandledPurchase();
                }
                notifyPayFinish(false, 7, errorInfo);
            } else {
                notifyPayFinish(false, responseCode, errorInfo);
            }
        }

        /*** 查询商品详情成功 */
        @Override
        public void onPurchaseQueryProductDetailSuccess(GoogleOrder order,
                                                        List<ProductDetails> details) {
            long timeStamp = System.currentTimeMillis();
            // A null order or empty detail list is reported as a failed query with code 10036100
            // and ends the payment.
            if (details == null || details.isEmpty() || order == null) {
                reportProductQueryFinished(
                        getInitInfo(),
                        timeStamp,
                        false,
                        String.valueOf(10036100),
                        "",
                        null,
                        null);
                notifyPayFinish(false, 10036100, mPayLocalInfo);
                return;
            }

            String productId = order.getProductId();

            if (TextUtils.isEmpty(productId)) {
                reportProductQueryFinished(
                        getInitInfo(),
                        timeStamp,
                        false,
                        String.valueOf(10036100),
                        "",
                        null,
                        null);
                notifyPayFinish(false, 10036100, mPayLocalInfo);
                return;
            }

            // 查询商品详情成功
            reportProductQueryFinished(
                    getInitInfo(),
                    timeStamp,
                    true,
                    null,
                    null,
                    priceMicrosOf(order),
                    currencyOf(order));
            // For this one fixed product id the purchase flow is launched right away; every other
            // product first goes through getLilithOrderId with the current activity and init info.
            if (productId.contentEquals("com.lilithgame.wrapper.t2.rew")) {
                mGooglePayManager.launchPurchaseFlow(getActivity(), order, details, billingUpdateListener);
                return;
            }
            mGooglePayManager.getLilithOrderId(
                    getActivity(), 1, order, details, billingUpdateListener, getInitInfo());
        }

        @Override
        public void onLaunchBillingFlowResult(int responseCode) {
            logStore("google.launch", responseCode, "", "", "", "", "");
            // A response code of 0 is reported as a successful launch; any other code is sent as
            // the error, e.g. 3 becomes "3".
            reportLaunch(getInitInfo(), responseCode, System.currentTimeMillis());
        }


        @Override
        public void onQueryProductDetailFailure(int responseCode, String details, int errorCode) {
            reportProductQueryFinished(
                    getInitInfo(),
                    System.currentTimeMillis(),
                    false,
                    String.valueOf(errorCode),
                    details,
                    null,
                    null);
            onQueryProductDetailFailure(responseCode, details);
        }

        @Override
        public void onQueryProductDetailFailure(int responseCode, String details) {
            // The store response code is passed straight through, so notifyPayFinish picks its
            // message by that code.
            notifyPayFinish(false, responseCode, mPayLocalInfo);
            LLog.reportThirdErrorLog(
                    "pay_google",
                    String.valueOf(responseCode),
                    "query "+ details);
        }

        @Override
        public void onPurchasesConfirmSuccess(
                List<GoogleOrder> lilithOrderList, int type) {
            // Confirmations of any other type are ignored here and do not end the payment.
            if (type == GooglePayUtils.TYPE_BUY_CONFIRM) {
                //支付验证
                //处理订单状态，判断是否是到账的状态
                if (GooglePayUtils.isNotEmpty(lilithOrderList)) {
                    // notifyPayFinish is called once for each order in the list, each time with
                    // the same shared map.
                    for (GoogleOrder order : lilithOrderList) {
                        // Status 0 counts as credited. Product type 1 reads quantity and price
                        // from the disposable goods, any other type from the subscription purchase
                        // goods; if those goods are null, success is still reported without these
                        // two entries.
                        if (order.getLilithOrderStatus() == 0) {
                            if (order.getProductTypeValue() == 1){//消耗型管理
                                DisposableGoods temp = order.getDisposableGoods();
                                if (temp != null){
                                    mPayLocalInfo.put("pay_item_quantity",
                                            String.valueOf(temp.getQuantity()));
                                    mPayLocalInfo.put("pay_value",
                                            temp.getPrice());
                                }
                                notifyPayFinish(true, 0, mPayLocalInfo);
                            }else{
                                SubPurchasedGoods temp = order.getSubPurchaseGoods();
                                if (temp != null){
                                    mPayLocalInfo.put("pay_item_quantity",
                                            String.valueOf(temp.getQuantity()));
                                    mPayLocalInfo.put("pay_value",
                                            temp.getPrice());
                                }
                                notifyPayFinish(true, 0, mPayLocalInfo);
                            }

                        } else {
                            //订单状态错误
                            notifyPayFinish(false, 10036126, mPayLocalInfo);
                        }
                    }
                } else {
                    //验证订单成功，但是返回的lilithOrder是null
                    notifyPayFinish(false, 10036100, mPayLocalInfo);
                }
            }
        }

        @Override
        public void onQueryProductIdFailure(int responseCode, String details) {
            // For 13024 the payment is not finished here; the dialog ends it when the user
            // confirms or cancels. Any other code finishes the payment directly.
            if (responseCode == 13024){
                //不安全的设备
                if (null != getActivity()){
                    // The dialog must be built and shown on the UI thread, as this callback may
                    // arrive on another thread.
                    getActivity().runOnUiThread(()-> showNoSafeDeviceAlertDialog());
                }
            }else{
                notifyPayFinish(false, responseCode, mPayLocalInfo);
            }
        }

    };

    /**
     * Builds the callback report for a purchase update: a success record from the first purchase
     * when the list is not empty, otherwise a failure record from the billing result. Any
     * exception yields null, which reportCallback then skips.
     */
    static StorePaymentCallbackInfo buildPurchaseCallbackInfo(
            BillingResult billingResult,
            List<Purchase> purchases,
            GoogleOrder googlePayOrder,
            long timestamp) {
        try {
            boolean purchaseNotEmpty = GooglePayUtils.isPurchaseNotEmpty(purchases);
            if (purchaseNotEmpty) {
                Purchase purchase = purchases.get(0);
                AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                String iapOrderId =
                        accountIdentifiers == null
                                ? null
                                : accountIdentifiers.getObfuscatedProfileId();
                List<String> products = purchase.getProducts();
                String productId =
                        products == null || products.isEmpty() ? null : products.get(0);
                String paymentTraceId =
                        googlePayOrder == null ? null : googlePayOrder.getPaymentTraceId();
                // Subscription is true for product type value 2, false for other types, and null
                // when there is no order.
                Boolean subscription =
                        googlePayOrder == null
                                ? null
                                : googlePayOrder.getProductTypeValue() == 2;
                return new StorePaymentCallbackInfo(
                        "payment_success",
                        timestamp,
                        String.valueOf(purchase.getPurchaseState()),
                        null,
                        subResponseCodeOf(billingResult),
                        null,
                        purchase.getQuantity(),
                        priceMicrosOf(googlePayOrder),
                        currencyOf(googlePayOrder),
                        iapOrderId,
                        productId,
                        paymentTraceId,
                        subscription,
                        googlePayOrder == null ? null : googlePayOrder.getBonusName(),
                        googlePayOrder == null ? null : googlePayOrder.getBonusQuantity());
            }

            // With a null billing result the failure record carries response code "0" and null sub
            // code and message.
            return new StorePaymentCallbackInfo(
                    "payment_fail",
                    timestamp,
                    null,
                    String.valueOf(billingResult == null ? 0 : billingResult.getResponseCode()),
                    subResponseCodeOf(billingResult),
                    billingResult == null ? null : billingResult.getDebugMessage(),
                    null,
                    priceMicrosOf(googlePayOrder),
                    currencyOf(googlePayOrder),
                    null);
        } catch (Throwable t) {
            LLog.e(TAG, "buildPurchaseCallbackInfo failed", t);
            return null;
        }
    }

    /**
     * Cancel and failure records differ only in their source label; both carry no price, currency,
     * quantity or order id.
     */
    static StorePaymentCallbackInfo buildCancelCallbackInfo(
            BillingResult billingResult, long timestamp) {
        return buildNonOkCallbackInfo("payment_cancel", billingResult, timestamp);
    }

    static StorePaymentCallbackInfo buildFailureCallbackInfo(
            BillingResult billingResult, long timestamp) {
        return buildNonOkCallbackInfo("payment_fail", billingResult, timestamp);
    }

    private static StorePaymentCallbackInfo buildNonOkCallbackInfo(
            String source, BillingResult billingResult, long timestamp) {
        try {
            return new StorePaymentCallbackInfo(
                    source,
                    timestamp,
                    null,
                    billingResult == null ? null : String.valueOf(billingResult.getResponseCode()),
                    subResponseCodeOf(billingResult),
                    billingResult == null ? null : billingResult.getDebugMessage(),
                    null,
                    null,
                    null,
                    null);
        } catch (Throwable t) {
            LLog.e(TAG, "buildNonOkCallbackInfo failed", t);
            return null;
        }
    }

    /**
     * Returns null rather than a string for a missing result, so the report field stays empty
     * instead of "null".
     */
    private static String subResponseCodeOf(BillingResult billingResult) {
        if (billingResult == null) {
            return null;
        }
        return String.valueOf(billingResult.getOnPurchasesUpdatedSubResponseCode());
    }

    /**
     * One-time goods win over subscriptions: with disposable goods of 990000 micros the result is
     * "990000"; otherwise the first combine item of the first subscription is used, and null if
     * any step is missing.
     */
    static String priceMicrosOf(GoogleOrder googlePayOrder) {
        if (googlePayOrder == null) {
            return null;
        }
        if (googlePayOrder.getDisposableGoods() != null) {
            return String.valueOf(googlePayOrder.getDisposableGoods().getPriceAmountMicros());
        }
        SubscriptionCombineItem item = firstSubscriptionItem(googlePayOrder);
        return item == null ? null : String.valueOf(item.getPriceAmountMicros());
    }

    /**
     * Picks the currency the same way as priceMicrosOf, so price and currency always come from the
     * same item.
     */
    static String currencyOf(GoogleOrder googlePayOrder) {
        if (googlePayOrder == null) {
            return null;
        }
        if (googlePayOrder.getDisposableGoods() != null) {
            return googlePayOrder.getDisposableGoods().getPriceCurrencyCode();
        }
        SubscriptionCombineItem item = firstSubscriptionItem(googlePayOrder);
        return item == null ? null : item.getPriceCurrencyCode();
    }

    /**
     * Returns null for a null or empty subscription list, a null first entry, or an empty combine
     * list.
     */
    private static SubscriptionCombineItem firstSubscriptionItem(GoogleOrder googlePayOrder) {
        List<SubscriptionGoods> subscriptionGoodsList = googlePayOrder.getSubscriptionGoods();
        if (subscriptionGoodsList == null
                || subscriptionGoodsList.isEmpty()
                || subscriptionGoodsList.get(0) == null) {
            return null;
        }
        List<SubscriptionCombineItem> combineItems = subscriptionGoodsList.get(0).getCombineItems();
        if (combineItems == null || combineItems.isEmpty()) {
            return null;
        }
        return combineItems.get(0);
    }

    /**
     * Arguments are plain objects so callers can pass ints, lists or empty strings; any error
     * while building the log line is swallowed.
     */
    static void logStore(String source, Object code, Object subCode, Object purchaseState,
                         Object paymentId, Object skuId, Object debugMessage) {
        try {
            LLog.i(TAG, "STORE_CB src=" + source + " code=" + code + " sub=" + subCode
                    + " state=" + purchaseState + " order=" + paymentId + " product=" + skuId
                    + " msg=" + debugMessage);
        } catch (Throwable ignored) {
        }
    }


    /**
     * Nothing is sent when init info is missing or the callback info is null, e.g. after a build
     * helper caught an exception.
     */
    static void reportCallback(Map<String, String> initInfo, PayType payType, StorePaymentCallbackInfo callbackInfo) {
        if (initInfo != null && callbackInfo != null) {
            try {
                PaymentReporter.reportPaymentCallback(initInfo, callbackInfo, payType);
            } catch (Throwable t) {
                LLog.e(TAG, "reportCallback failed", t);
            }
        }
    }

    static void reportLaunch(Map<String, String> initInfo, int responseCode, long timestamp) {
        if (initInfo == null) {
            return;
        }
        boolean success = responseCode == 0;
        try {
            PaymentReporter.reportPaymentLaunch(
                    initInfo, timestamp, success, success ? null : String.valueOf(responseCode));
        } catch (Throwable t) {
            LLog.e(TAG, "reportLaunch failed", t);
        }
    }

    /**
     * The "purchase" label matches the one in reportProductQueryFinished so both reports describe
     * the same query stage.
     */
    static void reportProductQueryStart(Map<String, String> initInfo, long timestamp) {
        if (initInfo == null) {
            return;
        }
        try {
            PaymentReporter.reportProductQueryStart(initInfo, timestamp, "purchase");
        } catch (Throwable t) {
            LLog.e(TAG, "reportProductQueryStart failed", t);
        }
    }

    /**
     * On success only price and currency are reported; on failure only the error code and message
     * are used.
     */
    static void reportProductQueryFinished(
            Map<String, String> initInfo,
            long timestamp,
            boolean success,
            String errorCode,
            String errorMessage,
            String priceMicros,
            String currencyCode) {
        if (initInfo == null) {
            return;
        }
        try {
            ProductQueryResult queryResult = success
                    ? ProductQueryResult.success(priceMicros, currencyCode)
                    : ProductQueryResult.failure(errorCode, errorMessage);
            PaymentReporter.reportProductQueryFinished(
                    initInfo, timestamp, "purchase", queryResult);
        } catch (Throwable t) {
            LLog.e(TAG, "reportProductQueryFinished failed", t);
        }
    }

    @Override
    protected void notifyPayFinish(boolean success, int errorCode, Map<String, String> payInfo) {
        LLog.reportTraceLog(TAG, "notifyPayFinish >>> " + success + "  --errCode: " + errorCode + "  --info--" + payInfo);
        // The error display is queued on the main looper and runs only for failures with both
        // contexts present; super.notifyPayFinish is called right after posting, without waiting
        // for it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            final Context context = SDKConfig.INSTANCE.getContext();
            final SDKContext sdkContext = mSDKContext;
            if (context != null && sdkContext != null && !success) {
                // Some codes keep their own value when passed to the error handler (-45, -2, 3,
                // 905, 11404, 13022, 13023 and the 10036xxx codes) while store codes 1, 2, 4, 5,
                // 6, 8 and -1 are remapped, e.g. 8 becomes 10036124. Unlisted codes get the
                // handler's default message.
                switch (errorCode) {
                    case -45:
                    case -2:
                    case 3:
                        // Codes -45, -2 and 3 share this message.
                        String message = context.getString(R.string.lilith_sdk_err_google_pay_not_valid);
                        sdkContext.getErrorHandler().handleCommonError(errorCode, message, GooglePayError.INSTANCE);
                        break;
                    case 905:
                        sdkContext.getErrorHandler().handleCommonError(errorCode,
                                context.getString(R.string.lilith_sdk_err_google_payment_remote_call_failed),
                                GooglePayError.INSTANCE);
                        break;
                    case 8:
                        sdkContext.getErrorHandler().handleCommonError(10036124,
                                context.getString(R.string.lilith_sdk_err_google_payment_item_not_owned),
                                GooglePayError.INSTANCE);
                        break;
                    case -1:
                        sdkContext.getErrorHandler().handleCommonError(10036117,
                                context.getString(R.string.lilith_sdk_err_google_payment_service_disconnect),
                                GooglePayError.INSTANCE);
                        break;
                    case 6:
                        sdkContext.getErrorHandler().handleCommonError(10036122,
                                context.getString(R.string.lilith_sdk_err_google_payment_error),
                                GooglePayError.INSTANCE);
                        break;
                    case 5:
                        sdkContext.getErrorHandler().handleCommonError(10036121,
                                context.getString(R.string.lilith_sdk_err_google_payment_develop_error),
                                GooglePayError.INSTANCE);
                        break;
                    case 4:
                        sdkContext.getErrorHandler().handleCommonError(10036120,
                                context.getString(R.string.lilith_sdk_err_google_payment_item_unavailable),
                                GooglePayError.INSTANCE);
                        break;
                    case 2:
                        sdkContext.getErrorHandler().handleCommonError(10036118,
                                context.getString(R.string.lilith_sdk_err_google_payment_service_unavailable),
                                GooglePayError.INSTANCE);
                        break;
                    case 1:
                        sdkContext.getErrorHandler().handleCommonError(10036114,
                                context.getString(R.string.lilith_sdk_err_google_payment_user_cancel),
                                GooglePayError.INSTANCE);
                        break;
                    case 11404:
                        sdkContext.getErrorHandler().handleCommonError(errorCode,
                                context.getString(R.string.lilith_sdk_err_google_payment_token_invalid),
                                GooglePayError.INSTANCE);
                        break;
                    case 13022:
                        sdkContext.getErrorHandler().handleCommonError(errorCode,
                                context.getString(R.string.lilith_sdk_err_google_payment_purchase_sign_invalid),
                                GooglePayError.INSTANCE);
                        break;
                    case 13023:
                        sdkContext.getErrorHandler().handleCommonError(errorCode,
                                context.getString(R.string.lilith_sdk_err_google_payment_purchase_state_invalid),
                                GooglePayError.INSTANCE);
                        break;
                    case 10036126:
                        sdkContext.getErrorHandler().handleCommonError(errorCode,
                                context.getString(R.string.lilith_sdk_err_google_payment_purchase_failed),
                                GooglePayError.INSTANCE);
                        break;
                    case 10036100:
                        sdkContext.getErrorHandler().handleCommonError(errorCode,
                                context.getString(R.string.lilith_sdk_err_google_payment_purchase_null),
                                GooglePayError.INSTANCE);
                        break;
                    case 10036106:
                        message = context.getString(R.string.lilith_sdk_err_google_payment_billingmanager_null);
                        sdkContext.getErrorHandler().handleCommonError(errorCode, message, GooglePayError.INSTANCE);
                        break;
                    case 10036107:
                        message = context.getString(R.string.lilith_sdk_err_google_payment_purchase_list_null);
                        sdkContext.getErrorHandler().handleCommonError(errorCode, message, GooglePayError.INSTANCE);
                        break;
                    default:
                        sdkContext.getErrorHandler().handleCommonError(errorCode);
                        break;
                }
            }
        });
        super.notifyPayFinish(success, errorCode, payInfo);
    }

    /**
     * Only response code 7 starts a refresh of unhandled purchases in handlePurchasesFailure.
     */
    static boolean shouldRefreshUnHandledPurchase(int responseCode) {
        return responseCode == 7;
    }

    @Override
    protected View getPayButton() {
        return null;
    }

    /**
     * 提示不安全的设备
     */
    private void showNoSafeDeviceAlertDialog() {
        AlertDialog.Builder builder = ViewUtils.getDeviceAlertBuilder(getActivity());
        // The dialog is cancelable, so back or touching outside runs the cancel listener. Confirm
        // calls dismiss, which does not fire that listener, so each path finishes the payment with
        // 13024 once.
        final android.app.AlertDialog dialog = builder.setCancelable(true)
                .setMessage(R.string.lilith_sdk_err_google_payment_not_safe)
                .setNegativeButton(com.galnotra.sdk.base.ui.R.string.lilith_sdk_abroad_common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        notifyPayFinish(false, 13024, mPayLocalInfo);
                    }
                })
                .setOnCancelListener(dialog1 -> notifyPayFinish(false, 13024, mPayLocalInfo))
                .create();
        ViewUtils.fitImmerseToDialog(dialog, null);
        dialog.show();
    }

    /**
     * Returns null when no AccountService is registered, as well as when the service reports no
     * current user.
     */
    private User currentUser() {
        AccountService accountService = ServiceManager.getInstance().get(AccountService.class);
        if (accountService != null) {
            return accountService.getCurrentUser();
        }
        return null;
    }
}
