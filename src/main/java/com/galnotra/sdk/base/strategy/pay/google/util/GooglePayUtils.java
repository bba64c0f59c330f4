/*
 * Converts Google Play Billing and Play services results into this SDK's own models, error codes,
 * JSON id lists and in-app broadcasts. Purchases become GoogleOrder objects in
 * newGoogleOrderByPurchase. Those orders are then filled with price data from ProductDetails
 * (updateGoogleDetailList and its price helpers) or re-synced from later purchases
 * (updatePayGoogleOrder). Ids for reporting are read from the purchase's profile id, falling back
 * to the Google order id and then to the literal string "null". All members are static, and the
 * class holds no per-call state; the int constants are public and not final.
 */
package com.galnotra.sdk.base.strategy.pay.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.galnotra.sdk.base.strategy.pay.google.model.DisposableGoods;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.model.SubPurchasedGoods;
import com.galnotra.sdk.base.strategy.pay.google.model.SubscriptionCombineItem;
import com.galnotra.sdk.base.strategy.pay.google.model.SubscriptionGoods;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GooglePayUtils {

    /**
     * Log tag passed to every LLog.d call in newGoogleOrderByPurchase.
     */
    public static final String TAG = "GooglePayUtils";

    /**
     * OOAP support
     * used to distinguish between disposable payments, or subscription payments
     */
    public static int TYPE_RECONFIRM = 1;
    /**
     * The values 1 and 2 match the infoType branches of newGoogleOrderByPurchase and the
     * productTypeValue checks below, where 1 selects one-time goods and 2 selects subscription
     * goods.
     */
    public static int TYPE_BUY_OOAP = 2;
    /**
     * Has no initializer, so it holds Java's default value of 0 until some caller assigns it.
     */
    public static int TYPE_BUY_CONFIRM;

    /**
     * OOAP support
     * modules that require monitoring buried points in the OOAP area
     */
    public static final String ERROR_MODULE_DO_PAY = "01";
    /**
     * Module codes are strings ("01" to "03"), not ints, so they can be sent as-is inside report
     * payloads.
     */
    public static final String REPORT_MODULE_QUERY_ITEM = "02";
    public static final String REPORT_MODULE_AGAIN = "03";

    /**
     * OOAP support
     * product id used for testing
     */
    public static final String TEST_OOAP_PRODUCTID = "com.lilithgame.wrapper.t2.rew";

    /**
     * OOAP support
     * check whether Google Play Service is available
     *
     * @return the SDK error code for the service state, or 0 if none applies
     */
    public static int isGooglePlayServicesAvailable(Activity activity, int REQUEST_CODE) {
        // The REQUEST_CODE argument is passed as the second parameter of the library's
        // two-argument isGooglePlayServicesAvailable overload. The returned ConnectionResult is
        // then translated into an SDK code.
        try {
            int result;
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int googlePlayServiceResult = googleApiAvailability.isGooglePlayServicesAvailable(activity, REQUEST_CODE);
            // Each listed ConnectionResult maps to its own fixed SDK code. For example,
            // SERVICE_MISSING yields 10036128 and TIMEOUT yields 10036141. Callers compare against
            // these numbers, so changing one changes what gets reported upstream.
            switch (googlePlayServiceResult) {
                case ConnectionResult.UNKNOWN:
                    result = 10036127;
                    break;
                case ConnectionResult.SERVICE_MISSING:
                    result = 10036128;
                    break;
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    result = 10036129;
                    break;
                case ConnectionResult.SERVICE_DISABLED:
                    result = 10036130;
                    break;
                case ConnectionResult.SIGN_IN_REQUIRED:
                    result = 10036131;
                    break;
                case ConnectionResult.INVALID_ACCOUNT:
                    result = 10036132;
                    break;
                case ConnectionResult.RESOLUTION_REQUIRED:
                    result = 10036133;
                    break;
                case ConnectionResult.NETWORK_ERROR:
                    result = 10036134;
                    break;
                case ConnectionResult.INTERNAL_ERROR:
                    result = 10036135;
                    break;
                case ConnectionResult.SERVICE_INVALID:
                    result = 10036136;
                    break;
                case ConnectionResult.DEVELOPER_ERROR:
                    result = 10036137;
                    break;
                case ConnectionResult.LICENSE_CHECK_FAILED:
                    result = 10036139;
                    break;
                case ConnectionResult.CANCELED:
                    result = 10036140;
                    break;
                case ConnectionResult.TIMEOUT:
                    result = 10036141;
                    break;
                case ConnectionResult.INTERRUPTED:
                    result = 10036142;
                    break;
                case ConnectionResult.API_UNAVAILABLE:
                    result = 10036143;
                    break;
                case ConnectionResult.SIGN_IN_FAILED:
                    result = 10036144;
                    break;
                case ConnectionResult.SERVICE_UPDATING:
                    result = 10036145;
                    break;
                case ConnectionResult.SERVICE_MISSING_PERMISSION:
                    result = 10036146;
                    break;
                case ConnectionResult.RESTRICTED_PROFILE:
                    result = 10036147;
                    break;
                // ConnectionResult.SUCCESS is not listed, so it lands here. A return of 0
                // therefore means either that Play services are available or that the status had
                // no mapping.
                default:
                    result = 0;
                    break;
            }
            return result;
        } catch (Exception e) {
            // Any exception from the library also returns 0, which callers cannot tell apart from
            // the available case.
            return 0;
        }
    }

    public static void makeGooglePlayServicesAvailable(Activity activity) {
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            // Uses the one-argument overload, so no minimum version is passed, unlike the check
            // above.
            int googlePlayServiceResult = googleApiAvailability.isGooglePlayServicesAvailable(activity);
            if (googlePlayServiceResult == ConnectionResult.SUCCESS) {
                return;
            }
            // Only errors the library reports as user-resolvable get the repair flow. Anything
            // else is just logged with its raw status code.
            boolean userResolvableError = googleApiAvailability.isUserResolvableError(googlePlayServiceResult);
            if (userResolvableError) {
                LLog.reportTraceLog("makeGooglePlayServicesAvailable", "can make available >>>" + googlePlayServiceResult);
                // The library call starts the repair flow for the user and returns without
                // waiting. Its outcome is not observed here, so the caller must re-check
                // availability later.
                googleApiAvailability.makeGooglePlayServicesAvailable(activity);
            } else {
                LLog.reportTraceLog("makeGooglePlayServicesAvailable", "can not make available >>>" + googlePlayServiceResult);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * OOAP support
     * Tool method for processing Google Play subscription commodity price
     * acquire the least pricing plan
     */
    public static String getLeastPricedOfferToken(List<ProductDetails.SubscriptionOfferDetails> list) {
        // Stays an empty string when the list is null, empty, or has no pricing phases at all.
        // Callers must treat "" as "no offer found".
        String offerToken = "";
        if (list != null && !list.isEmpty()) {
            // Starting at Long.MAX_VALUE guarantees that the first phase seen replaces it. This
            // works because real micros values are smaller.
            long priceAmountMicros = Long.MAX_VALUE; // In millionths of a unit.
            for (ProductDetails.SubscriptionOfferDetails offer : list) {
                ProductDetails.PricingPhases pricingPhases = offer.getPricingPhases();
                if (pricingPhases != null) {
                    List<ProductDetails.PricingPhase> pricingPhaseList = pricingPhases.getPricingPhaseList();
                    if (pricingPhaseList != null && !pricingPhaseList.isEmpty()) {
                        for (ProductDetails.PricingPhase phase : pricingPhaseList) {
                            long microValue = phase.getPriceAmountMicros();
                            // Every phase of every offer is compared, not just the base price, and
                            // the strict ">" keeps the earlier offer on ties. For example, offer A
                            // with phases [0, 4990000] beats offer B with [2990000], because A's
                            // free phase is 0 micros.
                            if (priceAmountMicros > microValue) {
                                priceAmountMicros = microValue;
                                offerToken = offer.getOfferToken();
                            }
                        }
                    }
                }
            }
        }
        return offerToken;
    }

    /**
     * OOAP support
     * Tool method for processing Google Play disposable commodity price
     */
    public static DisposableGoods getDisposableGoods(ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails) {
        // Returns null for a null input. Callers such as updateGoogleDetailList check for null
        // before attaching the result to an order.
        if (oneTimePurchaseOfferDetails != null) {
            DisposableGoods disposableGoods = new DisposableGoods();
            String formattedPrice = oneTimePurchaseOfferDetails.getFormattedPrice();
            disposableGoods.setFormattedPrice(formattedPrice);
            disposableGoods.setPriceAmountMicros(oneTimePurchaseOfferDetails.getPriceAmountMicros());
            disposableGoods.setPriceCurrencyCode(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
            // The two no-argument setSdkConvert calls come after the price, micros and currency
            // code are set. updateGoogleDetailList and getSubscriptionGoods call them in the same
            // order.
            disposableGoods.setSdkConvertSymbol();
            disposableGoods.setSdkConvertCurrencyCodeWithSymbol();
            return disposableGoods;
        }
        return null;
    }

    /**
     * OOAP support
     * Tool method for processing Google Play subscription commodity price
     * make the list is multiple plans for subscription services
     */
    public static List<SubscriptionGoods> getSubscriptionGoods(String productId, String productType, List<ProductDetails.SubscriptionOfferDetails> list) {
        // A null or empty offer list returns null rather than an empty list.
        // updateGoogleDetailList relies on that null to skip setting subscription goods.
        if (list != null && !list.isEmpty()) {
            List<SubscriptionGoods> subscriptionGoodsList = new ArrayList<>();
            for (ProductDetails.SubscriptionOfferDetails offer : list) {
                SubscriptionGoods subscriptionGoods = new SubscriptionGoods();
                subscriptionGoods.setOfferToken(offer.getOfferToken());
                subscriptionGoods.setOfferTags(offer.getOfferTags());
                // Builds one SubscriptionGoods per offer. Each pricing phase becomes a
                // SubscriptionCombineItem that repeats the productId and productType. An offer
                // whose phase list is null or empty is still added, but with no combine items set.
                List<ProductDetails.PricingPhase> pricingPhaseList = offer.getPricingPhases().getPricingPhaseList();
                if (pricingPhaseList != null && !pricingPhaseList.isEmpty()) {
                    List<SubscriptionCombineItem> combineItemList = new ArrayList<>();
                    for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                        SubscriptionCombineItem subscriptionCombineItem = new SubscriptionCombineItem();
                        subscriptionCombineItem.setProductId(productId);
                        subscriptionCombineItem.setProductType(productType);
                        subscriptionCombineItem.setBillingCycleCount(pricingPhase.getBillingCycleCount());
                        subscriptionCombineItem.setFormattedPrice(pricingPhase.getFormattedPrice());
                        // The phase's billing period, an ISO 8601 duration string from Play
                        // Billing such as "P1M", is stored as the item name.
                        subscriptionCombineItem.setBillingItemName(pricingPhase.getBillingPeriod());
                        subscriptionCombineItem.setPriceAmountMicros(pricingPhase.getPriceAmountMicros());
                        subscriptionCombineItem.setPriceCurrencyCode(pricingPhase.getPriceCurrencyCode());
                        subscriptionCombineItem.setRecurrenceMode(pricingPhase.getRecurrenceMode());
                        subscriptionCombineItem.setSdkConvertSymbol();
                        subscriptionCombineItem.setSdkConvertCurrencyCodeWithSymbol();
                        combineItemList.add(subscriptionCombineItem);
                    }
                    subscriptionGoods.setCombineItems(combineItemList);
                }
                subscriptionGoodsList.add(subscriptionGoods);
            }
            return subscriptionGoodsList;
        }
        return null;
    }

    /**
     * OOAP support
     * Google Play mode for processing payment success callback
     */
    public static GoogleOrder newGoogleOrderByPurchase(Purchase purchase, int infoType) {
        // Precondition: the purchase is non-null and lists at least one product. Only the first
        // product id is used, and get(0) throws on an empty product list.
        GoogleOrder googleOrder = new GoogleOrder();
        String productId = purchase.getProducts().get(0);
        String lilithOrderId;
        String accountId;
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        String googleOrderId = purchase.getOrderId();
        // Without account identifiers, both ids become empty strings. The JSON helpers below then
        // write the text "null" as this order's id.
        if (accountIdentifiers != null) {
            lilithOrderId = accountIdentifiers.getObfuscatedProfileId();
            accountId = accountIdentifiers.getObfuscatedAccountId();
        } else {
            lilithOrderId = "";
            accountId = "";
        }
        int quantity = purchase.getQuantity();
        int state = purchase.getPurchaseState();
        long buyTime = purchase.getPurchaseTime();
        String packageName = purchase.getPackageName();
        String sign = purchase.getSignature();
        String signData = purchase.getOriginalJson();
        String purchaseToken = purchase.getPurchaseToken();

        LLog.d(TAG, "newGoogleGoodByPurchase  productId >> " + productId);
        LLog.d(TAG, "newGoogleGoodByPurchase  lilithOrderId  >> " + lilithOrderId);
        LLog.d(TAG, "newGoogleGoodByPurchase  googleOrderId  >> " + googleOrderId);
        LLog.d(TAG, "newGoogleGoodByPurchase  accountId  >> " + accountId);
        LLog.d(TAG, "newGoogleGoodByPurchase  quantity  >> " + quantity);
        LLog.d(TAG, "newGoogleGoodByPurchase  state  >> " + state);
        LLog.d(TAG, "newGoogleGoodByPurchase  buyTime  >> " + buyTime);
        LLog.d(TAG, "newGoogleGoodByPurchase  packageName  >> " + packageName);
        LLog.d(TAG, "newGoogleGoodByPurchase  sign_data  >> " + signData);
        LLog.d(TAG, "newGoogleGoodByPurchase  sign  >> " + sign);
        LLog.d(TAG, "newGoogleGoodByPurchase  purchaseToken  >> " + purchaseToken);

        googleOrder.setProductId(productId);
        googleOrder.setGoogleOrderId(googleOrderId);
        googleOrder.setLilithOrderId(lilithOrderId);
        googleOrder.setAccountId(accountId);
        googleOrder.setPackageName(packageName);
        googleOrder.setState(state);
        googleOrder.setPurchaseToken(purchaseToken);
        googleOrder.setSignData(signData);
        googleOrder.setSign(sign);
        googleOrder.setPurchaseTime(buyTime);

        // infoType 1 attaches one-time goods and sets the type to INAPP, and 2 attaches
        // subscription goods and sets SUBS. Any other value leaves the product type and both goods
        // fields unset.
        if (infoType == 1) {
            // pay for a one-time product
            DisposableGoods disposableGoods = new DisposableGoods();
            disposableGoods.setProductId(productId);
            disposableGoods.setTypeValue(infoType);
            disposableGoods.setQuantity(quantity);
            disposableGoods.setState(state);
            googleOrder.setProductType(BillingClient.ProductType.INAPP);
            googleOrder.setDisposableGoods(disposableGoods);
        }
        if (infoType == 2) {
            // pay for a subscription product
            SubPurchasedGoods subPurchaseGoods = new SubPurchasedGoods();
            subPurchaseGoods.setProductId(productId);
            subPurchaseGoods.setQuantity(quantity);
            subPurchaseGoods.setState(state);
            googleOrder.setProductType(BillingClient.ProductType.SUBS);
            googleOrder.setSubPurchaseGoods(subPurchaseGoods);
        }
        return googleOrder;
    }

    /**
     * OOAP support
     * update GoogleOrder order object by product objects
     *
     * @return true if the order matched the first purchase and was updated
     */
    public static boolean updatePayGoogleOrder(List<Purchase> purchaseList, GoogleOrder mGoogleOrder) {
        boolean hasUpdated = false;
        // Only the first purchase in the list is examined; any further purchases are ignored.
        if (isPurchaseNotEmpty(purchaseList)) {
            Purchase purchase = purchaseList.get(0);
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers != null) {
                String profileId = accountIdentifiers.getObfuscatedProfileId();
                if (!TextUtils.isEmpty(profileId)) {
                    // The order is updated only when the purchase's profile id equals the id
                    // stored on the order. The order's id must be non-null here, since
                    // contentEquals is called on it.
                    if (mGoogleOrder.getLilithOrderId().contentEquals(profileId)) {
                        hasUpdated = true;
                        // update GoogleOrder base information
                        mGoogleOrder.setGoogleOrderId(purchase.getOrderId());
                        mGoogleOrder.setPurchaseTime(purchase.getPurchaseTime());
                        mGoogleOrder.setSign(purchase.getSignature());
                        mGoogleOrder.setPurchaseToken(purchase.getPurchaseToken());
                        mGoogleOrder.setSignData(purchase.getOriginalJson());
                        mGoogleOrder.setState(purchase.getPurchaseState());

                        // For type 1, the existing DisposableGoods is updated in place, and
                        // nothing changes if it is null. Any other type replaces the subscription
                        // goods with a new object built from the purchase and the order's title,
                        // description and name. That new object has no product id set.
                        int googleOrderType = mGoogleOrder.getProductTypeValue();
                        if (googleOrderType == 1) {
                            DisposableGoods disposableGoods = mGoogleOrder.getDisposableGoods();
                            if (disposableGoods != null) {
                                disposableGoods.setQuantity(purchase.getQuantity());
                                disposableGoods.setTitle(mGoogleOrder.getTitle());
                                disposableGoods.setDescription(mGoogleOrder.getDescription());
                                disposableGoods.setName(mGoogleOrder.getName());
                                disposableGoods.setState(purchase.getPurchaseState());
                            }
                        } else {
                            SubPurchasedGoods subPurchaseGoods = new SubPurchasedGoods();
                            subPurchaseGoods.setQuantity(purchase.getQuantity());
                            subPurchaseGoods.setTitle(mGoogleOrder.getTitle());
                            subPurchaseGoods.setDescription(mGoogleOrder.getDescription());
                            subPurchaseGoods.setName(mGoogleOrder.getName());
                            subPurchaseGoods.setState(purchase.getPurchaseState());
                            mGoogleOrder.setSubPurchaseGoods(subPurchaseGoods);
                        }
                    }
                }
            }
        }
        return hasUpdated;
    }

    /**
     * OOAP support
     * init order information that to complete payment of subscription goods
     */
    public static List<GoogleOrder> getUnPurchaseSubs(List<Purchase> list) {
        // The list must be non-null. Every purchase is converted as a subscription (infoType 2),
        // in input order.
        List<GoogleOrder> googleOrders = new ArrayList<>();
        for (Purchase purchase : list) {
            GoogleOrder googleOrder = GooglePayUtils.newGoogleOrderByPurchase(purchase, 2);
            googleOrders.add(googleOrder);
        }
        return googleOrders;
    }

    /**
     * OOAP support
     * convert google products, synthetic google pay object
     */
    public static void updateGoogleDetailList(String type, int quantity, String productId, String productType,
                                              GoogleOrder mGoogleOrder, ProductDetails
                                                      productDetails, ArrayList<GoogleOrder> googleOrderArrayList) {
        // A quantity of 3 acts as a mode flag: only price fields on the existing disposable goods
        // are refreshed, and title, name and description are left as they are. Any other value
        // copies those texts and builds fresh goods.
        if (quantity != 3) {
            mGoogleOrder.setTitle(productDetails.getTitle());
            mGoogleOrder.setName(productDetails.getName());
            mGoogleOrder.setDescription(productDetails.getDescription());
        }
        // type must match BillingClient.ProductType.INAPP exactly. In that case the order is
        // appended to the list even when no price details were available to attach.
        if (type.contentEquals(BillingClient.ProductType.INAPP)) {
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchase = productDetails.getOneTimePurchaseOfferDetails();
            if (quantity == 3) {
                DisposableGoods disposableGoods = mGoogleOrder.getDisposableGoods();
                // In refresh mode nothing is created. If either the offer details or the existing
                // goods are null, the order keeps its previous prices.
                if (oneTimePurchase != null && disposableGoods != null) {
                    disposableGoods.setFormattedPrice(oneTimePurchase.getFormattedPrice());
                    disposableGoods.setPriceAmountMicros(oneTimePurchase.getPriceAmountMicros());
                    disposableGoods.setPriceCurrencyCode(oneTimePurchase.getPriceCurrencyCode());
                    disposableGoods.setSdkConvertSymbol();
                    disposableGoods.setSdkConvertCurrencyCodeWithSymbol();
                }
            } else {
                // getDisposableGoods does not set product type or id, so they are filled in here
                // before the goods are attached to the order.
                DisposableGoods disposableGoods = getDisposableGoods(oneTimePurchase);
                if (disposableGoods != null) {
                    disposableGoods.setProductType(productType);
                    disposableGoods.setProductId(productId);
                    mGoogleOrder.setDisposableGoods(disposableGoods);
                }
            }
            googleOrderArrayList.add(mGoogleOrder);
        }

        // A type matching neither INAPP nor SUBS adds nothing to googleOrderArrayList.
        // productTypeValue becomes 2 only when at least one subscription offer exists, but the
        // order is appended either way.
        if (type.contentEquals(BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> list = productDetails.getSubscriptionOfferDetails();
            List<SubscriptionGoods> subscriptionGoodsList = GooglePayUtils.getSubscriptionGoods(productId, productType, list);
            if (subscriptionGoodsList != null) {
                mGoogleOrder.setSubscriptionGoods(subscriptionGoodsList);
                mGoogleOrder.setProductTypeValue(2);
            }
            googleOrderArrayList.add(mGoogleOrder);
        }
    }

    /**
     * OOAP support
     * send goodcard broadcast
     */
    public static void sendOOAPBroadcast(Context context, List<String> goodsList, List<String> pointList) {
        // go goodcard
        if (context != null && goodsList != null && !goodsList.isEmpty()) {
            LLog.reportTraceLog("sendOOAPBroadcast", "sendOOAPBroadcast OOAP 礼品卡商品  >>> " + goodsList);
            // The action comes from Constants, and setPackage limits delivery to this app's own
            // receivers. Type 19 marks the goods list. If both lists are non-empty, two separate
            // broadcasts are sent.
            Intent goods_intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
            goods_intent.setPackage(context.getPackageName());
            goods_intent.putExtra("type", 19);
            // The list is copied into a String[] under "goods_skus", which the receiver reads as
            // an array extra.
            goods_intent.putExtra("goods_skus", goodsList.toArray(new String[0]));
            context.sendBroadcast(goods_intent);
        }

        // go point
        if (context != null && pointList != null && !pointList.isEmpty()) {
            LLog.reportTraceLog("sendOOAPBroadcast", "sendOOAPBroadcast OOAP 积分商品 >>> " + pointList);
            Intent goods_intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
            goods_intent.setPackage(context.getPackageName());
            // Same action and extra key as above, but type 20 marks the point list.
            goods_intent.putExtra("type", 20);
            goods_intent.putExtra("goods_skus", pointList.toArray(new String[0]));
            context.sendBroadcast(goods_intent);
        }
    }

    /**
     * OOAP support
     * Send a broadcast to notify that the level of roll point product release task has been processed
     */
    public static void sendResumePurchaseSucceedBroadcast(Context context, GoogleOrder googleOrder) {
        // Nothing is sent when either the context or the order is null.
        if (context != null && googleOrder != null) {
            LLog.reportTraceLog("sendResumePurchaseSucceedBroadcast", "积分商品发货 >> success >>> " + googleOrder.getProductId());
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
            intent.setPackage(context.getPackageName());
            // Type 5 with "success" true marks a completed delivery. The price is always sent as
            // 0, and the item id is the order's product id.
            intent.putExtra("type", 5);
            intent.putExtra("success", true);
            intent.putExtra("price", 0);
            intent.putExtra("item_id", googleOrder.getProductId());
            intent.putExtra("pay_type", PayType.TYPE_GOOGLE);
            intent.putExtra("", 0);
            // Quantity defaults to 1. It is read from the goods only for one-time orders
            // (productTypeValue 1) that have DisposableGoods attached.
            int quality = 1;
            int productType = googleOrder.getProductTypeValue();
            if (productType == 1) {
                DisposableGoods disposableGoods = googleOrder.getDisposableGoods();
                if (disposableGoods != null) {
                    quality = disposableGoods.getQuantity();
                }
            }
            intent.putExtra("quantity", quality);
            context.sendBroadcast(intent);
        }
    }

    /**
     * OOAP support
     * Send a broadcast to notify that the level of roll point product release task has failed
     */
    public static void sendResumePurchaseFailedBroadcast(Context context, GoogleOrder googleOrder, BillingResult billingResult) {
        if (googleOrder != null) {
            // Sends the same type 5 payload as the success broadcast, but with "success" false and
            // an SDK error code.
            LLog.reportTraceLog("sendResumePurchaseSucceedBroadcast", "积分商品发货 >> failed >>> " + googleOrder.getProductId());
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
            intent.setPackage(context.getPackageName());
            intent.putExtra("type", 5);
            intent.putExtra("success", false);
            intent.putExtra("price", 0);
            intent.putExtra("item_id", googleOrder.getProductId());
            intent.putExtra("pay_type", PayType.TYPE_GOOGLE);
            // A BillingResult's response code goes through getGoogleErrorCode. When there is no
            // result, the fixed code 10036109 is sent instead.
            if (billingResult != null) {
                int responseCode = billingResult.getResponseCode();
                intent.putExtra("", getGoogleErrorCode(responseCode));
            } else {
                intent.putExtra("", 10036109);
            }
            // Uses the same quantity rule as the success broadcast: 1 unless one-time goods carry
            // a quantity.
            int quality = 1;
            int productType = googleOrder.getProductTypeValue();
            if (productType == 1) {
                DisposableGoods disposableGoods = googleOrder.getDisposableGoods();
                if (disposableGoods != null) {
                    quality = disposableGoods.getQuantity();
                }
            }
            intent.putExtra("quantity", quality);
            context.sendBroadcast(intent);
        }
    }

    /**
     * OOAP support
     * get match OOAP productId
     */
    public static String getPurchaseProductId(Purchase goodPurchase) {
        // Returns the purchase's profile id, not its Play product id. It returns null when the
        // purchase, its identifiers or the id is missing or empty.
        // convertAllFinishedOrReconfirmPurchases uses this null to sort purchases.
        String productId = null;
        if (goodPurchase != null) {
            AccountIdentifiers accountIdentifiers = goodPurchase.getAccountIdentifiers();
            if (accountIdentifiers != null) {
                String profileId = accountIdentifiers.getObfuscatedProfileId();
                if (!TextUtils.isEmpty(profileId)) {
                    productId = profileId;
                }
            }
        }
        return productId;
    }

    /**
     * OOAP support
     * get match OOAP orderId
     */
    public static String getPurchaseOrderId(Purchase goodPurchase) {
        // An empty order id is turned into null, so callers only need to check for null.
        String orderId = null;
        if (goodPurchase != null) {
            orderId = goodPurchase.getOrderId();
            if (TextUtils.isEmpty(orderId)) {
                orderId = null;
            }
        }
        return orderId;
    }

    /**
     * OOAP support
     * Split formatted price to get the price tag
     */
    public static String getPriceTag(String formattedPrice) {
        // The regex matches a digit run with optional separators (comma, period, apostrophe,
        // middle dot, space) between digit groups, and splits around it. The first non-empty piece
        // is the currency tag. "$4.99" gives ["$"], so the tag is "$". "4,99 €" gives [" €"],
        // keeping the leading space. formattedPrice must be non-null, and a string of digits only
        // yields "".
        String[] priceArray = formattedPrice.split("[0-9]+([,]?[.]?[']?[·]?[ ]?[0-9.]+)*");
        String tag = "";
        if (priceArray != null && priceArray.length > 0) {
            for (int i = 0; i < priceArray.length; i++) {
                String temp = priceArray[i];
                if (!TextUtils.isEmpty(temp)) {
                    tag = temp;
                    break;
                }
            }
        }
        return tag;
    }

    /**
     * OOAP support
     * check the GoogleOrder List is not empty
     */
    public static boolean isNotEmpty(List<GoogleOrder> list) {
        // Null-safe emptiness check for order lists.
        return list != null && !list.isEmpty();
    }

    /**
     * OOAP support
     * check the Purchase List is not empty
     */
    public static boolean isPurchaseNotEmpty(List<Purchase> purcheses) {
        // Null-safe emptiness check for purchase lists. Used before any purchase is read by index.
        return purcheses != null && !purcheses.isEmpty();
    }

    /**
     * OOAP support
     * Get the JsonObject object of the GoogleOrder object
     */
    public static JsonObject getGoogleOrderJsonObject(GoogleOrder googleOrder) {
        JsonObject jsonObject = new JsonObject();
        if (googleOrder != null) {
            // An empty or missing id is written as the four-letter string "null", not as a JSON
            // null. A null order gives an empty object "{}".
            String profileId = googleOrder.getLilithOrderId();
            if (!TextUtils.isEmpty(profileId)) {
                jsonObject.addProperty("id", profileId);
            } else {
                jsonObject.addProperty("id", "null");
            }
        }
        return jsonObject;
    }

    /**
     * OOAP support
     * Get the JsonObject object of the purchase object
     */
    public static JsonObject getGoogleOrderIdJsonObject(Purchase purchase) {
        JsonObject jsonObject = new JsonObject();
        if (purchase != null) {
            String googleId = purchase.getOrderId();
            if (!TextUtils.isEmpty(googleId)) {
                jsonObject.addProperty("id", googleId);
            } else {
                jsonObject.addProperty("id", "null");
            }
        }
        return jsonObject;
    }

    /**
     * OOAP support
     * Get the JsonArray object of the GoogleOrder object
     */
    public static String getOrderListJsonArray(List<GoogleOrder> googleOrders) {
        // googleOrders must be non-null. Each order adds one {"id": ...} entry, using the same
        // "null" placeholder rule, and the array is returned as JSON text.
        JsonArray jsonArray = new JsonArray();
        for (GoogleOrder googleOrder : googleOrders) {
            JsonObject jsonObject = new JsonObject();
            String lilithOrderId = googleOrder.getLilithOrderId();
            if (!TextUtils.isEmpty(lilithOrderId)) {
                jsonObject.addProperty("id", lilithOrderId);
            } else {
                jsonObject.addProperty("id", "null");
            }
            jsonArray.add(jsonObject);
        }
        return jsonArray.toString();
    }

    /**
     * OOAP support
     * Get the JsonArray object of purchase object
     */
    public static String getPurchaseJsonArray(Purchase purchase) {
        JsonArray jsonArray = new JsonArray();
        if (purchase != null) {
            // The profile id is preferred, then the Google order id, then the text "null". A null
            // purchase gives "[]".
            String productId = getPurchaseProductId(purchase);
            JsonObject jsonObject = new JsonObject();
            if (!TextUtils.isEmpty(productId)) {
                jsonObject.addProperty("id", productId);
            } else {
                String orderId = getPurchaseOrderId(purchase);
                if (!TextUtils.isEmpty(orderId)) {
                    jsonObject.addProperty("id", orderId);
                } else {
                    jsonObject.addProperty("id", "null");
                }
            }
            jsonArray.add(jsonObject);
        }
        return jsonArray.toString();
    }

    /**
     * OOAP support
     * Get the JsonArray object of the Purchase object
     */
    public static String getPurchaseListJsonArray(List<Purchase> purchases) {
        // A null or empty list gives "[]". Otherwise each purchase becomes one entry, using the
        // same fallback order as getPurchaseJsonArray.
        JsonArray jsonArray = new JsonArray();
        if (isPurchaseNotEmpty(purchases)) {
            for (Purchase purchase : purchases) {
                String productId = getPurchaseProductId(purchase);
                JsonObject jsonObject = new JsonObject();
                if (!TextUtils.isEmpty(productId)) {
                    jsonObject.addProperty("id", productId);
                } else {
                    String orderId = getPurchaseOrderId(purchase);
                    if (!TextUtils.isEmpty(orderId)) {
                        jsonObject.addProperty("id", orderId);
                    } else {
                        jsonObject.addProperty("id", "null");
                    }
                }
                jsonArray.add(jsonObject);
            }
        }
        return jsonArray.toString();
    }

    /**
     * OOAP support
     * switch to GoogleOrder object
     * and distinguish those 'finished orders' to be confirmed
     *
     * @param purchases            purchases
     * @param finishedGoogleOrders orders whose purchase carries a profile id
     * @param unFinishedGoodOrders orders without a profile id, keyed by product id
     * @param unFinishedPurchases  purchases without a profile id
     * @param type                 type of mode
     */
    public static void convertAllFinishedOrReconfirmPurchases(List<Purchase> purchases,
                                                              List<GoogleOrder> finishedGoogleOrders,
                                                              Map<String, GoogleOrder> unFinishedGoodOrders,
                                                              List<Purchase> unFinishedPurchases,
                                                              int type) {
        // All three output collections must be non-null, and null purchases are skipped. type is
        // passed on as newGoogleOrderByPurchase's infoType, so it should be 1 or 2 for goods to be
        // attached.
        for (Purchase purchase : purchases) {
            if (purchase != null) {
                GoogleOrder googleOrder = GooglePayUtils.newGoogleOrderByPurchase(purchase, type);
                String productId = GooglePayUtils.getPurchaseProductId(purchase);
                // A purchase carrying a profile id counts as finished. Others go to both the map
                // and the list.
                if (!TextUtils.isEmpty(productId)) {
                    finishedGoogleOrders.add(googleOrder);
                } else {
                    // Map entries are keyed by product id, so a later purchase of the same product
                    // overwrites the earlier order. unFinishedPurchases still keeps every
                    // purchase.
                    unFinishedGoodOrders.put(googleOrder.getProductId(), googleOrder);
                    unFinishedPurchases.add(purchase);
                }
            }
        }
    }

    /**
     * OOAP support
     * Convert the error codes returned by Google Play into the SDK error code
     */
    public static int getGoogleErrorCode(int googleErrorCode) {
        // Each listed Play Billing response code maps to a fixed SDK code. For example,
        // USER_CANCELED gives 10036114 and NETWORK_ERROR gives 10036148.
        switch (googleErrorCode) {
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return 10036114;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return 10036118;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return 10036119;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return 10036120;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return 10036121;
            case BillingClient.BillingResponseCode.ERROR:
                return 10036122;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return 10036123;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return 10036124;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return 10036117;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return 10036115;
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                return 10036148;
            default:
                // Unlisted codes, including OK (0), are returned unchanged, so raw Google codes
                // and SDK codes can both reach callers.
                return googleErrorCode;
        }
    }
}
