/*
 * Queries Google Play for the details of the product ids in mSkuItemMap and hands the matched
 * results to a listener callback chosen by mFrom. run() builds one
 * QueryProductDetailsParams.Product per map entry, using the key as product id and the
 * GoogleOrder's type, then calls queryProductDetailsAsync. On an OK response with details, each
 * returned product is looked up in the same map and merged into a GoogleOrder list by
 * GooglePayUtils.updateGoogleDetailList before dispatch. On failure a store sub-code is derived
 * and logged. NETWORK_ERROR or SERVICE_UNAVAILABLE resubmits this same instance on the SDK
 * short-task executor, so the tries counter carries over between runs.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing.task;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.UnfetchedProduct;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * 获取某订阅类型SKU商品的具体信息（商品名称，价格 币种等）
 */
public class QuerySkuDetailTask extends BaseTask{

    public static final String TAG = "QuerySkuDetailTask";

    /**
     * Type tag passed through unchanged to updateGoogleDetailList and, when mFrom is 3, to
     * onQueryAgainProductSuccess.
     */
    private final String mSkuType;
    /**
     * Keyed by product id; each value supplies that id's product type for the request and is
     * looked up again for every returned product, so one map must serve both steps.
     */
    private final Map<String, GoogleOrder> mSkuItemMap;
    /**
     * Not read by the query itself; it is only handed back in the mFrom 3 success callback.
     */
    private final List<Purchase> mPurchasesList;
    /**
     * Picks the success callback: 1 for the single item fetched before a purchase, 2 for an item
     * list, 3 for a re-query that carries the purchases. Any other value gets no success callback,
     * though failures are still reported.
     */
    private int mFrom;
    private final SDKContext mSDKContext;

    /**
     * Counts retries already scheduled; it lives on the instance because a retry re-runs this same
     * object, so it is not reset between runs.
     */
    private int tries;
    /**
     * With 1, a network or service-unavailable failure is retried once; if the retry fails the
     * same way, tries is already 1 and the failure goes to the listener.
     */
    private int maxTries = 1;


    public QuerySkuDetailTask(SDKContext sdkContext,
                              BillingClient billingClient,
                              String skuType,
                              int from, Map<String, GoogleOrder> skuItemMap,
                              List<Purchase> purchasesList,
                              BaseBillingUpdateListener listener) {
        super(billingClient,listener);
        LLog.d(TAG, "init");
        mSDKContext = sdkContext;
        tries = 0;
        mSkuType = skuType;
        mFrom = from;
        mSkuItemMap = skuItemMap;
        mPurchasesList = purchasesList;
    }


    @Override
    public void run() {
        try {
            List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
            // A null GoogleOrder value throws here and lands in the outer catch, so no request is
            // sent.
            if (mSkuItemMap != null && !mSkuItemMap.isEmpty()) {
                for (Map.Entry<String, GoogleOrder> entry : mSkuItemMap.entrySet()) {
                    String productId = entry.getKey();
                    GoogleOrder googleOrder = entry.getValue();
                    skuList.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(productId)
                                    .setProductType(googleOrder.getProductType()).build());
                }
            }
            // Checked before sending because every branch of the response callback calls mListener
            // without a null check.
            if (mListener == null) {
                LLog.re(TAG, "QuerySkuDetailTask mListener is null");
                return;
            }
            // 发送一个商品查询的请求，会回调 onProductDetailsResponse方法
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(skuList)
                            .build();
            // With no client, nothing is sent and the listener hears neither success nor failure.
            if(mBillingClient != null){
                mBillingClient.queryProductDetailsAsync(
                        queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(
                                    BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                                // 查询成功并且不为空时，按 mFrom 回调
                                List<ProductDetails> skuDetailsList = queryProductDetailsResult.getProductDetailsList();
                                // An OK code with an empty details list counts as a failure;
                                // resolveStoreErrorCode then sees code 0 and takes the sub-code
                                // from the first unfetched product.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !skuDetailsList.isEmpty()) {
                                    // The sub, state and order fields are left blank so the line
                                    // keeps the same layout as the failure log.
                                    logStore("STORE_CB src=google.query." + fromName()
                                            + " code=" + billingResult.getResponseCode()
                                            + " sub=" + " state=" + " order=" + " product=" + productIdsOf(skuDetailsList)
                                            + " msg=" + billingResult.getDebugMessage()
                                    );
                                    ArrayList<GoogleOrder> googleOrderList = new ArrayList<>();
                                    // 之前设置了商品的Id和类型，从 mSkuItemMap获取相关的信息
                                    for (ProductDetails productDetails : skuDetailsList) {
                                        String productId = productDetails.getProductId();
                                        String productType = productDetails.getProductType();
                                        // Returned products missing from the map, or mapped to
                                        // null, are logged and skipped, so googleOrderList can be
                                        // shorter than skuDetailsList.
                                        if(mSkuItemMap != null && mSkuItemMap.containsKey(productId)){
                                            GoogleOrder disableGoogleGoodsDetail = mSkuItemMap.get(productId);
                                            if(disableGoogleGoodsDetail != null){
                                                GooglePayUtils.updateGoogleDetailList(mSkuType, mFrom, productId, productType, disableGoogleGoodsDetail, productDetails, googleOrderList);
                                            }else{
                                                LLog.re(TAG, "mSkuItemMap productId("+productId+")value is null");
                                            }
                                        }else{
                                            LLog.re(TAG, "mSkuItemMap not contains this productId("+productId+")or mSkuItemMap is null = "+ (mSkuItemMap == null ? "True" : "False"));
                                        }
                                    }
                                    //如果是购买之前拉取商品单项详情 mFrom = 1
                                    if(mFrom == 1){
                                        // 单一商品查询，成功的时候回调
                                        if(!googleOrderList.isEmpty()){
                                            // Only the first merged order is passed; if nothing
                                            // matched, null is passed along with the raw details
                                            // list.
                                            mListener.onPurchaseQueryProductDetailSuccess(googleOrderList.get(0), skuDetailsList);
                                        }else{
                                            mListener.onPurchaseQueryProductDetailSuccess(null, skuDetailsList);
                                        }
                                    }
                                    if(mFrom == 2){
                                        mListener.onQueryProductsDetailSuccess(mFrom, googleOrderList, skuDetailsList);
                                    }
                                    if(mFrom == 3){
                                        mListener.onQueryAgainProductSuccess(mSkuType, googleOrderList, mPurchasesList);
                                    }
                                } else {
                                    // Products Google could not return; used below for both the
                                    // sub-code and the log line.
                                    List<UnfetchedProduct> unfetchedProducts =
                                            queryProductDetailsResult.getUnfetchedProductList();
                                    int subCode = resolveStoreErrorCode(
                                            billingResult.getResponseCode(), unfetchedProducts);
                                    logStore("STORE_CB src=google.query." + fromName()
                                            + " code=" + billingResult.getResponseCode()
                                            + " sub=" + subCode
                                            + " state=" + " order=" + " product=" + describeUnfetched(unfetchedProducts)
                                            + " msg=" + billingResult.getDebugMessage());

                                    int code = billingResult.getResponseCode();
                                    // Any other failure code is reported at once, with no retry.
                                    if ((code != BillingClient.BillingResponseCode.NETWORK_ERROR) && (code != BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)){
                                        mListener.onQueryProductDetailFailure(billingResult.getResponseCode(), billingResult.getDebugMessage(), subCode);
                                    }else{
                                        // 网络错误或服务不可用时重试
                                        if (tries < maxTries) {
                                            // Without a context there is no executor to retry on,
                                            // so the failure is reported instead.
                                            if (mSDKContext != null) {
                                                LLog.d(TAG, "retry");
                                                // Resubmits this whole task, so run() rebuilds the
                                                // product list from mSkuItemMap and sends a fresh
                                                // request; tries is raised after the submit.
                                                mSDKContext.getThreadManager().getShortTaskExecutor().execute(QuerySkuDetailTask.this);
                                                tries++;
                                            }else{
                                                mListener.onQueryProductDetailFailure(billingResult.getResponseCode(), billingResult.getDebugMessage(), subCode);
                                            }
                                        }else{
                                            mListener.onQueryProductDetailFailure(billingResult.getResponseCode(), billingResult.getDebugMessage(), subCode);
                                        }
                                    }
                                }
                            }
                        }
                );
            }
        } catch (Exception e) {
            // Exceptions raised while building or sending the request are only logged; no listener
            // callback follows.
            LLog.e(TAG, "QuerySkuDetailTask run error ", e);
        }
    }

    /**
     * Logging errors are swallowed so that a broken logger cannot interrupt the response handling
     * that calls this.
     */
    private static void logStore(String s) {
        try { LLog.i(TAG, s); } catch (Throwable ignore) { /* 日志挂了不能阻止请求 */ }
    }

    /** responseCode 非 0 时直接返回；否则取 unfetched 列表首项的平台状态码，取不到时返回 0 */
    public static int resolveStoreErrorCode(int responseCode, java.util.List<UnfetchedProduct> unfetched) {
        // Example: (NETWORK_ERROR, anything) returns NETWORK_ERROR, and (0, [p]) returns
        // p.getStatusCode(). (0, null), (0, []) and (0, [null, p]) all return 0, because only the
        // first item is looked at.
        if (responseCode != 0) return responseCode; // BillingResult 已带业务码直接用
        if (unfetched != null && !unfetched.isEmpty() && unfetched.get(0) != null) {
            return unfetched.get(0).getStatusCode();
        }
        return 0;
    }

    private String fromName() {
        // Label for the log's src tag; an unknown value such as 5 appears as google.query.5.
        switch (mFrom) {
            case 1: return "purchase";
            case 2: return "item";
            case 3: return "again";
            default: return String.valueOf(mFrom);
        }
    }

    private static String productIdsOf(java.util.List<ProductDetails> details) {
        // Ids are separated by single spaces and followed by a trailing one: ids a and b give "[a
        // b ]".
        StringBuilder sb = new StringBuilder("[");
        for (ProductDetails pd : details) {
            sb.append(pd.getProductId()).append(' ');
        }
        return sb.append(']').toString();
    }

    private static String describeUnfetched(java.util.List<UnfetchedProduct> list) {
        // Null entries are skipped; each other entry prints as id:statusCode, so id a with status
        // s gives "[a:s ]".
        if (list == null || list.isEmpty()) return "[]";
        StringBuilder sb = new StringBuilder("[");
        for (UnfetchedProduct up : list) {
            if (up == null) continue;
            sb.append(up.getProductId()).append(':').append(up.getStatusCode()).append(' ');
        }
        return sb.append(']').toString();
    }

}
