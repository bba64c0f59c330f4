/*
 * Drives Google Play purchases on top of a single BillingManager that getBillingManager creates on
 * first use. On the purchase path, the server is first asked for an order (request type 326) and
 * the billing flow is launched with it. The resulting purchase goes to sendDoPayPurchases for
 * server confirmation (request type 327), and only once the server reports the order delivered is
 * the purchase consumed or acknowledged. refreshUnHandledPurchase replays purchases the store
 * still lists as unfinished: GooglePayUtils splits them into orders to reconfirm and out-of-app
 * purchases, which are announced to the game by broadcast. The game later calls consumeGoods,
 * which finishes them through the tokens kept in mOOAPTokens.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.billing.BillingManager;
import com.galnotra.sdk.base.strategy.pay.google.billing.SimpleBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayHandler;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Google支付管理（ManagerCenter id 0）：持有 BillingManager，向服务器下单（326）、确认订单（327），
 * 服务器确认到账后消耗一次性商品或确认订阅，并负责补单（未完成的购买与商店外购买 OOAP）。
 */
public class GooglePayManager extends BaseManager {
    private static final String TAG = "GooglePayManager";

    /**
     * Created on first use by getBillingManager and released in onDestroy.
     */
    private BillingManager mBillingManager;

    /**
     * 游戏通过 setGoogleGoodInfo 告知的商品：true 为礼包（礼品卡）商品，false 为积分商品。
     * OOAP 补单时据此分别广播（19 / 20）。
     */
    private final Map<String, Boolean> mGoodsPackageMap = new ConcurrentHashMap<>();

    /**
     * OOAP 商品 ID 到购买凭证：游戏发放后以商品 ID 调用 consumeGoods
     */
    private final Map<String, String> mOOAPTokens = new ConcurrentHashMap<>();

    @Override
    public void onCreate() {
        // Connect once up front: BillingManager builds its tasks with the client that exists at
        // that moment.
        getBillingManager().startServiceConnection(null);
    }

    @Override
    public void onDestroy() {
        // Skipped when no billing manager was ever created.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
    }

    /**
     * synchronized so that concurrent first calls create a single BillingManager; later calls
     * return the same one.
     */
    private synchronized BillingManager getBillingManager() {
        if (mBillingManager == null) {
            mBillingManager = new BillingManager(getSDKContext());
        }
        return mBillingManager;
    }

    /**
     * Broadcasts use the application context, which outlives any activity.
     */
    private Context getContext() {
        return SDKConfig.INSTANCE.getApplication();
    }

    @Override
    public Object invoke(String funcName, Object... args) {
        // Arguments are cast by position, so a caller passing other types gets a
        // ClassCastException. Unknown names and too-short argument lists fall through to the base
        // class.
        if ("queryItems".equals(funcName) && args != null && args.length >= 3) {
            queryItems((String) args[0], (String[]) args[1], (SDKRemoteCallback) args[2]);
            return null;
        }
        if ("setGoogleGoodInfo".equals(funcName) && args != null && args.length >= 2) {
            setGoogleGoodInfo((String) args[0], (Boolean) args[1]);
            return null;
        }
        if ("refreshUnHandledPurchase".equals(funcName)) {
            refreshUnHandledPurchase();
            return null;
        }
        return super.invoke(funcName, args);
    }

    /**
     * 查询商品详情；结果 Bundle 的 "google_orders" 为 ArrayList&lt;GoogleOrder&gt;
     */
    public void queryItems(final String skuType, String[] productIds, final SDKRemoteCallback callback) {
        // A LinkedHashMap keeps the requested order and collapses duplicate ids into one entry.
        // Empty ids are skipped, and a null array still sends a query with no products.
        Map<String, GoogleOrder> orders = new LinkedHashMap<>();
        if (productIds != null) {
            for (String productId : productIds) {
                if (TextUtils.isEmpty(productId)) {
                    continue;
                }
                GoogleOrder order = new GoogleOrder();
                order.setProductId(productId);
                order.setProductType(skuType);
                orders.put(productId, order);
            }
        }
        getBillingManager().querySkuDetailAsync(skuType, BillingManager.FROM_QUERY_ITEM, orders, null,
                new SimpleBillingUpdateListener() {
                    @Override
                    public void onQueryProductsDetailSuccess(int from, List<GoogleOrder> googleOrders,
                                                             List<ProductDetails> details) {
                        Bundle bundle = new Bundle();
                        // Copied into an ArrayList because putSerializable needs a Serializable,
                        // and the List interface is not one.
                        bundle.putSerializable("google_orders", new ArrayList<>(googleOrders));
                        if (callback != null) {
                            callback.onResult(true, 0, bundle);
                        }
                    }

                    @Override
                    public void onQueryProductDetailFailure(int responseCode, String message, int subCode) {
                        if (callback != null) {
                            // The billing response code is translated into the SDK's error code,
                            // sent with an empty bundle.
                            callback.onResult(false, GooglePayUtils.getGoogleErrorCode(responseCode), new Bundle());
                        }
                    }
                });
    }

    public void setGoogleGoodInfo(String productId, boolean isPackage) {
        if (!TextUtils.isEmpty(productId)) {
            // A later call for the same product id replaces the earlier flag; an empty id is
            // ignored.
            mGoodsPackageMap.put(productId, isPackage);
        }
    }

    /**
     * 购买前查询单个商品的详情（from = 1）
     */
    public void querySkuDetailAsync(GoogleOrder order, BaseBillingUpdateListener listener) {
        // The single order goes into a map keyed by its product id and is queried with the
        // pay-time source constant.
        Map<String, GoogleOrder> orders = new HashMap<>();
        orders.put(order.getProductId(), order);
        getBillingManager().querySkuDetailAsync(order.getProductType(), BillingManager.FROM_DO_PAY, orders, null, listener);
    }

    /**
     * 向服务器下单（326），拿到订单号后拉起 Google 支付；失败时回调 onQueryProductIdFailure
     */
    public void getLilithOrderId(final Activity activity, int from, final GoogleOrder order,
                                 final List<ProductDetails> details, final BaseBillingUpdateListener listener,
                                 Map<String, String> initInfo) {
        // The required fields are always sent. Optional ones are sent only when set, and
        // notify_url comes from initInfo rather than the order. Price micros and currency come
        // from the GooglePayStrategy helpers and are left out when null.
        Map<String, String> params = new HashMap<>();
        params.put("product_id", order.getProductId());
        params.put("product_type", order.getProductType());
        params.put("context", order.getExt());
        params.put("open_id", order.getOpenId());
        if (order.getNotifyArea() != null) {
            params.put("notify_area", order.getNotifyArea());
        }
        if (!TextUtils.isEmpty(order.getPaymentTraceId())) {
            params.put("payment_trace_id", order.getPaymentTraceId());
        }
        if (order.getBonusName() != null) {
            params.put("bonus_name", order.getBonusName());
        }
        if (order.getBonusQuantity() != null) {
            params.put("bonus_quantity", order.getBonusQuantity());
        }
        if (initInfo != null && initInfo.containsKey("notify_url")) {
            params.put("notify_url", initInfo.get("notify_url"));
        }
        String priceMicros = GooglePayStrategy.priceMicrosOf(order);
        if (priceMicros != null) {
            params.put("price_micros", priceMicros);
        }
        String currency = GooglePayStrategy.currencyOf(order);
        if (currency != null) {
            params.put("currency", currency);
        }
        PayRequestListener requestListener = new PayRequestListener(order, params, 326, order.getProductType()) {
            @Override
            protected void onReceive(int requestType, boolean result, int errorCode, String errMsg,
                                     GoogleOrder googleOrder, List<GoogleOrder> orderList,
                                     Map<String, String> attrs, Bundle bundle) {
                if (result) {
                    // The billing flow is launched with the googleOrder handed to onReceive,
                    // together with the product details fetched earlier.
                    launchPurchaseFlow(activity, googleOrder, details, listener);
                } else if (listener != null) {
                    listener.onQueryProductIdFailure(errorCode, errMsg);
                }
            }
        };
        requestListener.setFrom(from);
        requestListener.setProductDetailsList(details);
        requestListener.setListener(listener);
        // The request goes through the GooglePayHandler obtained from HandlerFactory; the answer
        // comes back in onReceive above.
        HandlerFactory.get(GooglePayHandler.class).getProductOrderId(params, requestListener);
    }

    public void launchPurchaseFlow(Activity activity, GoogleOrder order, List<ProductDetails> details,
                                   BaseBillingUpdateListener listener) {
        // Without an activity the billing flow cannot be shown, so the listener gets a
        // DEVELOPER_ERROR failure carrying the product details.
        if (activity == null) {
            LLog.re(TAG, "launchPurchaseFlow: activity is null");
            if (listener != null) {
                listener.onPurchasesFailure(billingResult(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "activity is null"),
                        null, details);
            }
            return;
        }
        getBillingManager().startPayBill(activity, order, details, listener);
    }

    /**
     * 把购买凭证交给服务器确认（327）。服务器确认到账后结束这笔购买（消耗或确认），
     * 再回调 onPurchasesConfirmSuccess；请求失败时回调 onPurchasesFailure，错误码为服务器错误码。
     */
    public void sendDoPayPurchases(final List<Purchase> purchases, final GoogleOrder order,
                                   final BaseBillingUpdateListener listener, final int type) {
        // An empty list returns without calling the listener at all.
        if (!GooglePayUtils.isPurchaseNotEmpty(purchases)) {
            return;
        }
        // Only the first purchase is sent and later finished, even when the list holds more.
        Purchase purchase = purchases.get(0);
        Map<String, String> params = new HashMap<>();
        params.put("data", purchase.getOriginalJson());
        params.put("sign", purchase.getSignature());
        params.put("purchase_token", purchase.getPurchaseToken());
        // Without an order, the order id is empty and the product type defaults to in-app.
        params.put("order_id", order == null ? "" : order.getLilithOrderId());
        params.put("product_id", purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0));
        params.put("product_type", order == null ? BillingClient.ProductType.INAPP : order.getProductType());
        params.put("confirm_type", String.valueOf(type));
        final List<GoogleOrder> orderList = order == null
                ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(order));
        PayRequestListener requestListener = new PayRequestListener(order, params, 327, params.get("product_type")) {
            @Override
            protected void onReceive(int requestType, boolean result, int errorCode, String errMsg,
                                     GoogleOrder googleOrder, List<GoogleOrder> orders,
                                     Map<String, String> attrs, Bundle bundle) {
                if (result) {
                    // If the server returns no orders, the order that was sent is used instead;
                    // for a null order that list is empty and nothing is finished.
                    List<GoogleOrder> confirmed = orders == null || orders.isEmpty() ? orderList : orders;
                    // The purchase is finished before the listener is told, so the listener's own
                    // work runs after the consume or acknowledge request has been made.
                    finishDeliveredPurchase(purchases.get(0), confirmed, type);
                    if (listener != null) {
                        listener.onPurchasesConfirmSuccess(confirmed, type);
                    }
                } else if (listener != null) {
                    // The server error code and message are wrapped in a BillingResult, so this
                    // failure reports like a billing failure.
                    listener.onPurchasesFailure(billingResult(errorCode, errMsg), purchases, null);
                }
            }
        };
        requestListener.setPayType(type);
        requestListener.setOrderList(orderList);
        requestListener.setPurchaseList(purchases);
        requestListener.setListener(listener);
        HandlerFactory.get(GooglePayHandler.class).confirmOrder(params, requestListener);
    }

    /**
     * The confirmed purchase (the first one, the one sent) is consumed for one-time goods or
     * acknowledged for subscriptions once the server reports its order delivered (status 0).
     * OOAP purchases stay until the game has handed out the goods and calls consumeGoods.
     */
    private void finishDeliveredPurchase(Purchase purchase, List<GoogleOrder> orders, int type) {
        // Returning early keeps the purchase open for consumeGoods.
        if (type == GooglePayUtils.TYPE_BUY_OOAP) {
            return;
        }
        for (GoogleOrder order : orders) {
            // There is at most one finish request per purchase: the first delivered order decides
            // it. An order whose product type value is 2 is acknowledged rather than consumed.
            if (order != null && order.getLilithOrderStatus() == 0) {
                getBillingManager().finishPurchaseAsync(purchase.getPurchaseToken(), order.getProductTypeValue() != 2);
                return;
            }
        }
    }

    /**
     * 游戏发放完 OOAP 商品后调用：消耗对应的购买
     */
    public void consumeGoods(List<String> purchaseTokens, List<String> orderIds) {
        if (purchaseTokens == null) {
            return;
        }
        for (String goods : purchaseTokens) {
            // The game hands back the goods ids it received; a value that is not one is taken as
            // the purchase token itself.
            String token = mOOAPTokens.remove(goods);
            getBillingManager().finishPurchaseAsync(token != null ? token : goods, true);
        }
        LLog.d(TAG, "consumeGoods orderIds = " + orderIds);
    }

    /**
     * 补单：查询所有未完成的购买。带订单号（profile id）的购买向服务器重新确认（成功/失败都以 5 号广播通知），
     * 不带订单号的是商店外购买（OOAP），确认后按礼包/积分商品以 19/20 号广播交给游戏发放。
     */
    public void refreshUnHandledPurchase() {
        getBillingManager().queryAllUnFinishedPurchases(new SimpleBillingUpdateListener() {
            @Override
            public void onQueryPurchaseFinish(int responseCode, List<Purchase> inAppPurchases, List<Purchase> subPurchases) {
                LLog.d(TAG, "onQueryPurchaseFinish code = " + responseCode);
                // A failed query is only logged; nothing is retried here.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                // The tags 1 and 2 tell GooglePayUtils which list, in-app or subscription, each
                // purchase came from.
                handleUnFinished(inAppPurchases, 1);
                handleUnFinished(subPurchases, 2);
            }
        });
    }

    private void handleUnFinished(List<Purchase> purchases, int infoType) {
        if (!GooglePayUtils.isPurchaseNotEmpty(purchases)) {
            return;
        }
        List<GoogleOrder> finished = new ArrayList<>();
        Map<String, GoogleOrder> unFinishedOrders = new HashMap<>();
        List<Purchase> unFinishedPurchases = new ArrayList<>();
        // Splits the purchases: orders in finished are reconfirmed with the server, and purchases
        // in unFinishedPurchases are handled as out-of-app purchases.
        GooglePayUtils.convertAllFinishedOrReconfirmPurchases(purchases, finished, unFinishedOrders, unFinishedPurchases, infoType);
        for (final GoogleOrder order : finished) {
            Purchase purchase = findPurchase(purchases, order.getPurchaseToken());
            // An order whose purchase token is not in the queried list is skipped.
            if (purchase == null) {
                continue;
            }
            sendDoPayPurchases(Collections.singletonList(purchase), order, new SimpleBillingUpdateListener() {
                @Override
                public void onPurchasesConfirmSuccess(List<GoogleOrder> orders, int type) {
                    // The status is read from the same order object after the server has answered;
                    // a non-zero status is reported as a failed resume.
                    if (order.getLilithOrderStatus() == 0) {
                        GooglePayUtils.sendResumePurchaseSucceedBroadcast(getContext(), order);
                    } else {
                        GooglePayUtils.sendResumePurchaseFailedBroadcast(getContext(), order, null);
                    }
                }

                @Override
                public void onPurchasesFailure(BillingResult billingResult, List<Purchase> list, List<ProductDetails> details) {
                    GooglePayUtils.sendResumePurchaseFailedBroadcast(getContext(), order, null);
                }
            }, GooglePayUtils.TYPE_RECONFIRM);
        }
        for (Purchase purchase : unFinishedPurchases) {
            // An order is built from the purchase and its list tag.
            final GoogleOrder order = GooglePayUtils.newGoogleOrderByPurchase(purchase, infoType);
            sendOOAPPurchase(purchase, order);
        }
    }

    private void sendOOAPPurchase(Purchase purchase, final GoogleOrder order) {
        sendDoPayPurchases(Collections.singletonList(purchase), order, new SimpleBillingUpdateListener() {
            @Override
            public void onPurchasesConfirmSuccess(List<GoogleOrder> orders, int type) {
                // Only a delivered order is announced; otherwise no token is remembered and
                // nothing here finishes the purchase.
                if (order.getLilithOrderStatus() != 0) {
                    return;
                }
                List<String> goods = new ArrayList<>();
                List<String> points = new ArrayList<>();
                String entry = order.getProductId();
                // The token is stored under the product id, which the game passes back to
                // consumeGoods. A second out-of-app purchase of the same product replaces the
                // first token.
                mOOAPTokens.put(entry, order.getPurchaseToken());
                // Only an explicit false marks a points product; true or an unknown id goes to the
                // goods list. Each broadcast carries one entry.
                if (Boolean.FALSE.equals(mGoodsPackageMap.get(order.getProductId()))) {
                    points.add(entry);
                } else {
                    goods.add(entry);
                }
                GooglePayUtils.sendOOAPBroadcast(getContext(), goods, points);
            }
        }, GooglePayUtils.TYPE_BUY_OOAP);
    }

    private static Purchase findPurchase(List<Purchase> purchases, String token) {
        for (Purchase purchase : purchases) {
            // Tokens are compared exactly; null entries in the list are skipped.
            if (purchase != null && purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult billingResult(int code, String message) {
        // A null message becomes an empty debug message.
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message == null ? "" : message).build();
    }

    /**
     * 查询 Play 商店的国家/地区代码（连接成功时也会自动更新到 SDKConfig.storeRegion）
     */
    public void queryStoreCountryCode(com.galnotra.sdk.core.async.ResultCallback<String, String> callback) {
        // A region already cached in SDKConfig is returned at once, without touching billing.
        String region = SDKConfig.INSTANCE.getStoreRegion();
        if (!TextUtils.isEmpty(region)) {
            callback.onComplete(new com.galnotra.sdk.core.async.CallResult.Success<>(region));
            return;
        }
        try {
            // Any exception from the billing config query becomes an error with code -1 and the
            // exception message, which reads null when there is none.
            getBillingManager().queryBillingConfig(callback);
        } catch (Exception e) {
            // No billing client yet (the manager was never created).
            callback.onComplete(new com.galnotra.sdk.core.async.CallResult.Error<>(-1, String.valueOf(e.getMessage()), ""));
        }
    }
}
