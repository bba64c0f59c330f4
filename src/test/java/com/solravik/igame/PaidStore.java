/*
 * A BillingClient subclass that answers each billing call at once with OK and fixed data, so the
 * SDK's Google pay path can run without a store. install() reaches into the SDK by reflection: it
 * takes the billing manager held by ManagerCenter component 0 and writes this store into
 * BillingManager's static client field. It must therefore run after the SDK has built those, and
 * before the flow it is meant to serve. launchBillingFlow finds the order to pay in the SDK's
 * static order map and posts the purchase back to that billing manager on the main looper. Tests
 * read consumed and fill outsideApp directly.
 */
package com.solravik.igame;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.*;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;
import com.galnotra.sdk.base.strategy.pay.google.billing.BillingManager;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The tests' billing side that answers paid (there is no Play Store here): it sells "gems_100" at
 * USD 0.99 in country US, pays each launched purchase, holds purchases made outside the app, and
 * records what is consumed. Put in place of the SDK's billing client by install().
 */
final class PaidStore extends BillingClient {
    /**
     * Synchronized because the test thread reads it while the SDK's callbacks add to it.
     */
    final List<String> consumed = Collections.synchronizedList(new ArrayList<>());
    /**
     * queryPurchasesAsync returns a copy, so a later change here does not alter a response already
     * handed out.
     */
    final List<Purchase> outsideApp = new ArrayList<>();
    private final BillingManager billing;
    /**
     * Keys of the SDK's order map already paid. An order still in the map is not paid a second
     * time by a later launch.
     */
    private final Set<String> paidOrders = new HashSet<>();
    /**
     * Numbers the order id, token and signature; it is pre-incremented, so the first purchase gets
     * 1.
     */
    private int purchases;

    private PaidStore(BillingManager billing) {
        this.billing = billing;
    }

    static PaidStore install() throws Exception {
        Object manager = ManagerCenter.getInstance().getComponent(0);
        // The manager's billing manager is read, and this store keeps it so that paid purchases
        // are reported to it.
        BillingManager billing = (BillingManager) field(GooglePayManager.class, "mBillingManager").get(manager);
        PaidStore store = new PaidStore(billing);
        // The target is null because mBillingClient is static, so every use of that field now
        // reaches this store.
        field(BillingManager.class, "mBillingClient").set(null, store);
        return store;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Builds billing objects whose JSON constructor is not public. Any reflection or parse failure
     * becomes an AssertionError, so the test fails instead of going on with a missing object.
     */
    private static <T> T make(Class<T> type, String json) {
        try {
            Constructor<T> c = type.getDeclaredConstructor(String.class);
            c.setAccessible(true);
            return c.newInstance(json);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
    }

    /** A purchase of the product as the store keeps it; profileId is null outside the app. */
    Purchase purchase(String productId, String profileId) {
        String json = "{\"orderId\":\"GPA.0000-" + (++purchases) + "\",\"packageName\":\"com.solravik.igame\","
                + "\"productId\":\"" + productId + "\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":0,\"purchaseToken\":\"token-" + purchases + "\",\"quantity\":1,\"acknowledged\":false"
                + (profileId == null ? "" : ",\"obfuscatedProfileId\":\"" + profileId + "\"") + "}";
        try {
            return new Purchase(json, "signature-" + purchases);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Override public boolean isReady() { return true; }
    @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
    /**
     * Setup is reported as finished synchronously, on the caller's thread, before startConnection
     * returns.
     */
    @Override public void startConnection(BillingClientStateListener listener) { listener.onBillingSetupFinished(ok()); }
    @Override public void endConnection() { }
    @Override public BillingResult isFeatureSupported(String feature) { return ok(); }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        // priceAmountMicros is in millionths of the currency, so 990000 is 0.99 USD, matching
        // formattedPrice.
        ProductDetails gems = make(ProductDetails.class, "{\"productId\":\"gems_100\",\"type\":\"inapp\",\"title\":\"100 Gems\","
                + "\"name\":\"100 Gems\",\"description\":\"A pouch of gems\",\"oneTimePurchaseOfferDetails\":"
                + "{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$0.99\"}}");
        // Every query gets the same single product, whatever the params ask for, and no unfetched
        // products.
        listener.onProductDetailsResponse(ok(), QueryProductDetailsResult.create(Collections.singletonList(gems), new ArrayList<>()));
    }

    @Override
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        listener.onBillingConfigResponse(ok(), make(BillingConfig.class, "{\"countryCode\":\"US\"}"));
    }

    /** Pays the order the SDK has just launched (the one it keeps by the server's order id). */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        try {
            @SuppressWarnings("unchecked")
            Map<String, GoogleOrder> orders = (Map<String, GoogleOrder>) field(BillingManager.class, "orderMap").get(null);
            for (Map.Entry<String, GoogleOrder> e : orders.entrySet()) {
                // add returns false for a key already paid, so only orders new since the last
                // launch are paid.
                if (paidOrders.add(e.getKey())) {
                    Purchase paid = purchase(e.getValue().getProductId(), e.getKey());
                    // The update is posted rather than called directly, so it reaches the billing
                    // manager only after launchBillingFlow has returned OK.
                    new Handler(Looper.getMainLooper()).post(() ->
                            billing.onPurchasesUpdated(ok(), Collections.singletonList(paid)));
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return ok();
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        // Only purchases the test placed in outsideApp are returned; purchases paid through
        // launchBillingFlow are not kept here.
        listener.onQueryPurchasesResponse(ok(), new ArrayList<>(outsideApp));
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // The token is recorded before the listener is answered, so a test reading consumed after
        // the answer finds it.
        consumed.add(params.getPurchaseToken());
        listener.onConsumeResponse(ok(), params.getPurchaseToken());
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(ok());
    }

    /**
     * The remaining billing features return OK or do nothing, and their listeners are never
     * called.
     */
    @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { return ok(); }
    @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { return ok(); }
    @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { return ok(); }
    @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { }
    @Override public void createBillingProgramReportingDetailsAsync(BillingProgramReportingDetailsParams p, BillingProgramReportingDetailsListener l) { }
    @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { }
    @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { }
    @Override public void isBillingProgramAvailableAsync(int program, BillingProgramAvailabilityListener l) { }
    @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { }
    @Override public void launchExternalLink(Activity a, LaunchExternalLinkParams p, LaunchExternalLinkResponseListener l) { }
}
