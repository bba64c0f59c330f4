/*
 * Callbacks through which the Google Play billing flow reports each stage to a listener: product
 * detail lookups, launching the purchase screen, purchase results and cancels, server confirmation
 * of orders and queries of purchases already made. Every method is abstract, so an implementer
 * must supply all of them; SimpleBillingUpdateListener gives empty bodies for that.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;

import java.util.List;

/**
 * Google支付各阶段的回调：商品查询、拉起支付、支付结果、服务器确认、补单查询
 */
public interface BaseBillingUpdateListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases, GoogleOrder order);

    void onPurchasesCancel(List<Purchase> purchases);

    void onStorePurchasesCancel(BillingResult billingResult, List<Purchase> purchases);

    void onPurchasesFailure(BillingResult billingResult, List<Purchase> purchases, List<ProductDetails> details);

    void onStorePurchasesFailure(BillingResult billingResult, List<Purchase> purchases, List<ProductDetails> details);

    void onPurchaseQueryProductDetailSuccess(GoogleOrder order, List<ProductDetails> details);

    void onQueryProductsDetailSuccess(int from, List<GoogleOrder> orders, List<ProductDetails> details);

    void onQueryAgainProductSuccess(String skuType, List<GoogleOrder> orders, List<Purchase> purchases);

    void onLaunchBillingFlowResult(int responseCode);

    /**
     * Two overloads report this failure, one with an extra subCode; a caller may use either, so a
     * listener may need to handle both.
     */
    void onQueryProductDetailFailure(int responseCode, String message, int subCode);

    void onQueryProductDetailFailure(int responseCode, String message);

    void onPurchasesConfirmSuccess(List<GoogleOrder> orders, int type);

    void onQueryProductIdFailure(int responseCode, String message);

    /**
     * The in-app and subscription purchase lists arrive together in one call, with the response
     * code of the query.
     */
    void onQueryPurchaseFinish(int responseCode, List<Purchase> inAppPurchases, List<Purchase> subPurchases);
}
