package com.galnotra.sdk.base.strategy.pay.google.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.strategy.pay.google.billing.task.BaseTask;
import com.galnotra.sdk.base.strategy.pay.google.billing.task.QuerySkuDetailTask;
import com.galnotra.sdk.base.strategy.pay.google.billing.task.QueryUnHandledPurchaseTask;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.core.async.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wraps the Google Play BillingClient: connection, purchase flow and queries.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public static final int FROM_AGAIN_ITEM = 3;
    public static final int FROM_DO_PAY = 1;
    public static final int FROM_QUERY_ITEM = 2;

    private static final String TAG = "BillingManager";

    private final SDKContext sdkContext;

    /**
     * Static, so every BillingManager shares it. Its purchases listener is the instance that built
     * it, so onPurchasesUpdated runs on that instance and uses that instance's
     * billingUpdatesListener.
     */
    private static BillingClient mBillingClient;

    /**
     * Maps a server order id to its order. startPayBill adds entries and onPurchasesUpdated reads
     * them back.
     */
    private static Map<String, GoogleOrder> orderMap = new ConcurrentHashMap<>();

    public BillingManager(SDKContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    /**
     * Init BillingClient
     */
    private void initBillingClient() {
        // Builds only once per client lifetime, with pending one-time purchases and automatic
        // service reconnection enabled.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(SDKConfig.INSTANCE.getApplication())
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .enableAutoServiceReconnection()
                    .setListener(this).build();

        }
    }

    /**
     * Catches any Throwable from logging so that it cannot escape a billing callback.
     */
    private static void logConnect(boolean err, String message) {
        try {
            if (err) {
                LLog.re(TAG, message);
            } else {
                LLog.i(TAG, message);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Start a set up conn to Google Play Billing services
     */
    public void startServiceConnection(final BaseTask baseTask) {
        initBillingClient();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    logConnect(false, "STORE_CB src=google.connect " + "code=" + billingResult.getResponseCode()
                            + " sub=" + " state=" + " order=" + " product="
                            + " msg=" + billingResult.getDebugMessage());

                    // The store region is refreshed on every successful connect, before the
                    // waiting task is queued.
                    queryBillingConfig(null);

                    // The task runs only after an OK setup. With any other code it is dropped and
                    // only logged.
                    if (baseTask != null) {
                        BillingManager.this.sdkContext.getThreadManager().getShortTaskExecutor().execute(baseTask);
                    }
                } else {
                    logConnect(true, "STORE_CB src=google.connect " + "code=" + billingResult.getResponseCode()
                            + " sub=" + " state=" + " order=" + " product="
                            + " msg=" + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged. Reconnecting is left to automatic reconnection or
                // to the next executeServiceRequest.
                logConnect(true, "STORE_CB src=google.connect " + "code=" + -1 + " sub="
                        + " state=" + " order=" + " product=" + " msg=disconnected");
            }
        });
    }


    /**
     * Query product details, connecting to Google Play Billing services first if needed.
     *
     * @param skuType
     * @param listener
     */
    public void querySkuDetailAsync(String skuType, final int requestType,
                                    Map<String, GoogleOrder> orderMap,
                                    List<Purchase> purchases,
                                    BaseBillingUpdateListener listener) {
        // The task gets the static client as it stands when the task is created, before
        // executeServiceRequest may build or connect one.
        executeServiceRequest(new QuerySkuDetailTask(sdkContext,
                mBillingClient, skuType, requestType, orderMap, purchases, listener));
    }

    /**
     * To start purchase flow for ProductDetails.
     *
     * @param activity
     * @param order
     * @param productDetails
     */
    public void startPayBill(final Activity activity, final GoogleOrder order,
                             final List<ProductDetails> productDetails,
                             BaseBillingUpdateListener billingUpdatesListener) {
        // Overwritten by each call, so purchase results and launch codes go to the listener of the
        // latest flow.
        this.billingUpdatesListener = billingUpdatesListener;
        // The flow parameters are built and the flow is launched on the activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<BillingFlowParams.ProductDetailsParams> productDetailsList = new ArrayList<>();
                if (productDetails != null) {
                    for (ProductDetails details : productDetails) {
                        // inapp product
                        if (order.getProductTypeValue() == 1) {
                            //create product details params.
                            BillingFlowParams.ProductDetailsParams detailsParams =
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(details)
                                            .build();
                            productDetailsList.add(detailsParams);
                        }
                        // subscription product
                        if (order.getProductTypeValue() == 2) {
                            // sub products are based on offerToken
                            String needOfferToken = GooglePayUtils.getLeastPricedOfferToken(details.getSubscriptionOfferDetails());
                            LLog.d(TAG, "offer.leaseToken() >> " + needOfferToken);
                            if (!TextUtils.isEmpty(needOfferToken)) {
                                BillingFlowParams.ProductDetailsParams detailsParams =
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(details)
                                                .setOfferToken(needOfferToken)
                                                .build();
                                productDetailsList.add(detailsParams);
                            }
                        }
                    }

                    if (order != null) {
                        BillingFlowParams params = null;
                        String productId = order.getProductId();
                        if (!TextUtils.isEmpty(productId)) {
                            // 不传递 lilithOrderId 作为透传字段
                            if (productId.contentEquals("com.lilithgame.wrapper.t2.rew")) {
                                params = BillingFlowParams.newBuilder()
                                        .setObfuscatedAccountId(order.getOpenId())
                                        .setProductDetailsParamsList(productDetailsList)
                                        .setIsOfferPersonalized(order.isOfferPersonalized())
                                        .build();
                            } else {
                                // The order is recorded and the flow built only when the order has
                                // a server order id. The id goes out as the profile id so the
                                // purchase callback can return it.
                                if (!TextUtils.isEmpty(order.getLilithOrderId())) {
                                    LLog.d(TAG, "google pay set order id, " + order.getLilithOrderId());
                                    orderMap.put(order.getLilithOrderId(), order);

                                    params = BillingFlowParams.newBuilder()
                                            .setObfuscatedAccountId(order.getOpenId())
                                            // 绑定lilith order
                                            .setObfuscatedProfileId(order.getLilithOrderId())
                                            .setProductDetailsParamsList(productDetailsList)
                                            .setIsOfferPersonalized(order.isOfferPersonalized())
                                            .build();
                                }
                            }
                        }
                        //Launch the billing flow
                        BillingResult result = mBillingClient.launchBillingFlow(activity, params);
                        // This code only reports whether the flow could start. The purchase
                        // outcome arrives later in onPurchasesUpdated.
                        int responseCode = result.getResponseCode();

                        LLog.reportTraceLog(TAG, "startPayBill 支付响应码::--->[responseCode:  " + responseCode);
                        if (billingUpdatesListener != null) {
                            billingUpdatesListener.onLaunchBillingFlowResult(responseCode);
                        }
                    }

                }
            }
        });
    }

    /**
     * To query all un finished purchases.
     */
    public void queryAllUnFinishedPurchases(BaseBillingUpdateListener listener) {
        executeServiceRequest(new QueryUnHandledPurchaseTask(mBillingClient, listener));
    }

    BaseBillingUpdateListener billingUpdatesListener;

    /**
     * Routes by response code. OK with a non-null list goes to onPurchasesUpdated, USER_CANCELED
     * goes to the cancel callback, and every other code, including OK with null purchases, goes to
     * the failure callback. Nothing is delivered while billingUpdatesListener is null.
     */
    @Override
    //This is a callback after finishing a launchBillingFlow method call.
    //无论成功还是失败， BillingClient 都会回调这个方法
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LLog.d(TAG, "startPayBill finish 支付响应码 >>  " + billingResult.getResponseCode());

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            if (billingUpdatesListener != null) {
                if (!purchases.isEmpty()) {
                    // Only the first purchase is matched. For example, a flow launched with
                    // profile id "A1" returns "A1" here, and orderMap.get("A1") yields that order.
                    Purchase purchase = purchases.get(0);
                    if (purchase != null && purchase.getAccountIdentifiers() != null) {
                        String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                        LLog.d(TAG, "google callback orderId = " + orderId);
                        // Exceptions from the map lookup or the listener are logged and swallowed,
                        // so the listener may not be called for this purchase.
                        try {
                            GoogleOrder order = orderMap.get(orderId);
                            LLog.d(TAG, "google callback order = " + order);

                            billingUpdatesListener.onPurchasesUpdated(billingResult, purchases, order);
                        } catch (Exception e) {
                            LLog.e(TAG, "onPurchasesUpdated exception", e);
                        }
                    } else {
                        LLog.d(TAG, "purchase or AccountIdentifiers is null");
                        // The listener still receives the purchases, but with a null order.
                        billingUpdatesListener.onPurchasesUpdated(billingResult, purchases, null);
                    }
                } else {
                    LLog.d(TAG, "purchases is empty");
                    billingUpdatesListener.onPurchasesUpdated(billingResult, purchases, null);
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            //Handle an error caused by a user cancelling the purchase flow.
            if (billingUpdatesListener != null) {
                billingUpdatesListener.onStorePurchasesCancel(billingResult, purchases);
            }
        } else {
            //Handle any other error codes.
            if (billingUpdatesListener != null) {
                billingUpdatesListener.onStorePurchasesFailure(billingResult, purchases, null);
            }
        }
    }

    /**
     * A ready client runs the task at once on the short-task executor. Otherwise the task waits
     * for a connect, which runs it only if setup returns OK.
     */
    private void executeServiceRequest(final BaseTask runnable) {
        if (mBillingClient != null && mBillingClient.isReady()) {
            sdkContext.getThreadManager().getShortTaskExecutor().execute(runnable);
        } else {
            LLog.reportTraceLog(TAG, "mBillingClient is null or not ready");
            startServiceConnection(runnable);
        }
    }

    /**
     * Finishes a purchase the server has confirmed: one-time goods are consumed so they can be
     * bought again, subscriptions are acknowledged. The client is read when the task runs, after
     * any pending connect.
     */
    public void finishPurchaseAsync(final String purchaseToken, final boolean consume) {
        executeServiceRequest(new BaseTask(mBillingClient, null) {
            @Override
            public void run() {
                BillingClient client = BillingManager.mBillingClient;
                // With no client or an empty token the task returns silently, and nothing is
                // consumed or acknowledged.
                if (client == null || TextUtils.isEmpty(purchaseToken)) {
                    return;
                }
                if (consume) {
                    // The consume and acknowledge results are only logged. The caller receives no
                    // callback.
                    client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                            (billingResult, token) -> LLog.d(TAG, "consume result " + billingResult.getResponseCode()));
                } else {
                    client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                            billingResult -> LLog.d(TAG, "acknowledge result " + billingResult.getResponseCode()));
                }
            }
        });
    }

    /**
     * Ends the billing connection and releases the client.
     */
    public void destroy() {
        LLog.d(TAG, "Destroying the manager.");
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            // Clearing the static field makes the next initBillingClient build a new client, whose
            // purchases listener becomes the calling instance.
            mBillingClient = null;
        }
    }

    /**
     * 调用 BillingClient getBillingConfigAsync，保存 Play 商店的国家/地区代码
     */
    public void queryBillingConfig(ResultCallback<String, String> callback) {
        GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();
        // Uses the static client without building it, so it expects an existing client, as after a
        // successful connect.
        mBillingClient.getBillingConfigAsync(params, (billingResult, billingConfig) -> {
            // A null config stores an empty region. The callback receives a Success result with
            // whatever region was read, whatever the response code.
            String regionCode = billingConfig == null ? "" : billingConfig.getCountryCode();
            LLog.d(TAG, "queryBillingConfig resultCode: "
                    + billingResult.getResponseCode() + ", countryCode: " + regionCode);

            SDKConfig.INSTANCE.setStoreRegion(regionCode);

            if (callback != null) {
                callback.onComplete(new CallResult.Success<>(regionCode));
            }
        });
    }
}
