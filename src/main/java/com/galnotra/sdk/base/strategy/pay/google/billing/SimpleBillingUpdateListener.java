/*
 * Gives an empty body for every callback of BaseBillingUpdateListener, so a subclass overrides
 * only the stages it reacts to. Any callback it does not override is received and silently
 * dropped.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;

import java.util.List;

/**
 * 所有回调都是空实现，子类只覆盖需要的回调
 */
public class SimpleBillingUpdateListener implements BaseBillingUpdateListener {

    /**
     * Empty here, so purchase results are lost unless a subclass overrides this.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases, GoogleOrder order) {
    }

    @Override
    public void onPurchasesCancel(List<Purchase> purchases) {
    }

    @Override
    public void onStorePurchasesCancel(BillingResult billingResult, List<Purchase> purchases) {
    }

    @Override
    public void onPurchasesFailure(BillingResult billingResult, List<Purchase> purchases, List<ProductDetails> details) {
    }

    @Override
    public void onStorePurchasesFailure(BillingResult billingResult, List<Purchase> purchases, List<ProductDetails> details) {
    }

    @Override
    public void onPurchaseQueryProductDetailSuccess(GoogleOrder order, List<ProductDetails> details) {
    }

    @Override
    public void onQueryProductsDetailSuccess(int from, List<GoogleOrder> orders, List<ProductDetails> details) {
    }

    @Override
    public void onQueryAgainProductSuccess(String skuType, List<GoogleOrder> orders, List<Purchase> purchases) {
    }

    /**
     * Empty, so the response code from launching the purchase screen, failure codes included, goes
     * unhandled unless overridden.
     */
    @Override
    public void onLaunchBillingFlowResult(int responseCode) {
    }

    /**
     * The two overloads of onQueryProductDetailFailure are separate methods; overriding only one
     * leaves failures reported through the other ignored.
     */
    @Override
    public void onQueryProductDetailFailure(int responseCode, String message, int subCode) {
    }

    @Override
    public void onQueryProductDetailFailure(int responseCode, String message) {
    }

    /**
     * Empty here, so server confirmation of orders is not acted on unless a subclass overrides
     * this.
     */
    @Override
    public void onPurchasesConfirmSuccess(List<GoogleOrder> orders, int type) {
    }

    @Override
    public void onQueryProductIdFailure(int responseCode, String message) {
    }

    @Override
    public void onQueryPurchaseFinish(int responseCode, List<Purchase> inAppPurchases, List<Purchase> subPurchases) {
    }
}
