/*
 * Abstract Runnable base for Play Billing tasks: it holds the BillingClient and the listener that
 * a subclass's run() uses to send a request and report the outcome. It also offers a shared check
 * for subscription support.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing.task;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.common.util.LLog;

public abstract class  BaseTask implements Runnable{
    protected BillingClient mBillingClient;
    protected BaseBillingUpdateListener mListener;

    public BaseTask(BillingClient billingClient, BaseBillingUpdateListener listener){
        mBillingClient = billingClient;
        mListener = listener;
    }

    /**
     * Returns false when no client is set, or when isFeatureSupported(SUBSCRIPTIONS) gives any
     * code other than OK; a non-OK code is also logged as a warning.
     */
    public boolean areSubscriptionsSupported() {
        if (mBillingClient != null) {
            BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                LLog.w("BillingMang", "areSubscriptionsSupported() got an error response: " + billingResult);
            }
            return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
        }
        return false;
    }
}
