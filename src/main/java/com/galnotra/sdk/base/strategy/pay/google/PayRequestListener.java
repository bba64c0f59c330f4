/*
 * Turns the server's JSON reply to a payment command into calls of the abstract onReceive, each
 * with a success flag, an error code, a message and the request's own order state. The caller
 * fills in the per-request context before the request runs, through the constructors and setters:
 * command number, attribute map, current order, order list, pay type and origin. Every onReceive
 * call hands these back. onSuccess parses the reply with the parser key mapped to the command and
 * first notifies the global proto listeners. It then branches on the command: 326 stores the
 * returned order id on the order, while 327 and 328 parse a PurchaseVo and update orders through
 * GoogleRequestUtils. Null replies, replies that are not a success, and transport failures also
 * send a failure report point.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.JsonResponse;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.base.strategy.pay.google.util.GoogleRequestUtils;
import com.galnotra.sdk.base.strategy.pay.google.util.ReportPointHelper;
import com.galnotra.sdk.base.strategy.pay.google.vo.PurchaseVo;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class PayRequestListener implements HttpsEngine.HttpRequestListener {

    private static final String TAG = "PayRequestListener";

    /**
     * Origin marker for the request, 0 unless set. It is read only when building the failure
     * report points.
     */
    private int from;
    private Map<String, String> mAttrs;

    /**
     * With this constructor the order stays null, so a 326 reply takes the "get orderId failed"
     * branch unless setOrder is called first.
     */
    public PayRequestListener(Map<String, String> attrs, int cmd) {
        this.mAttrs = attrs;
        this.mCmd = cmd;
    }

    private String productType;

    public PayRequestListener(GoogleOrder order, Map<String, String> attrs, int cmd, String productType) {
        this.order = order;
        this.mAttrs = attrs;
        this.mCmd = cmd;
        this.productType = productType;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public Map<String, String> getmAttrs() {
        return mAttrs;
    }

    public void setmAttrs(Map<String, String> mAttrs) {
        this.mAttrs = mAttrs;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    /**
     * Selects the branch that handles a 327 reply by comparing against the GooglePayUtils TYPE_
     * constants. A value that matches none of them produces no onReceive call for 327.
     */
    private int payType;

    /**
     * The single order a purchase or confirm works on. orderList holds the orders of batch
     * commands such as 328 and reconfirm.
     */
    private GoogleOrder order;
    private List<GoogleOrder> orderList;
    private List<Purchase> purchaseList;

    public GoogleOrder getOrder() {
        return order;
    }

    public void setOrder(GoogleOrder order) {
        this.order = order;
    }

    public List<GoogleOrder> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<GoogleOrder> orderList) {
        this.orderList = orderList;
    }

    public List<Purchase> getPurchaseList() {
        return purchaseList;
    }

    public void setPurchaseList(List<Purchase> purchaseList) {
        this.purchaseList = purchaseList;
    }
    /**
     * 支付相关协议号
     */
    private int mCmd;

    public int getmCmd() {
        return mCmd;
    }

    public void setmCmd(int mCmd) {
        this.mCmd = mCmd;
    }

    private List<ProductDetails> productDetailsList;

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }

    public void setProductDetailsList(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    private BaseBillingUpdateListener listener;

    public BaseBillingUpdateListener getListener() {
        return listener;
    }

    public void setListener(BaseBillingUpdateListener listener) {
        this.listener = listener;
    }


    /**
     * Final, so subclasses see results only through onReceive. Report points are sent only on the
     * null and not-success paths, not on successful or exception paths.
     */
    @Override
    public final void onSuccess(int statusCode, String data, Bundle bundle) {
        LLog.reportTraceLog(TAG, "cmd = " + mCmd + "  response data = " + data);
        // The parser key is looked up in CMD_FILE_MAP by the current command number.
        JsonResponse response = JsonResponse.parseData(Constants.HttpsConstants.CMD_FILE_MAP.get(mCmd), data);
        //外部监听处理机制
        BaseProtoHandler.callProtoResultListeners(response);
        if (null == response) {
            onReceive(mCmd, false, -1, "ERR_UNKNOWN", order, orderList, mAttrs, bundle);
            ReportPointHelper.reportPayRequest(TAG, productType, false, mCmd,
                    from, payType, "[ JsonResponse is null ]");
            return;
        }
        if (!response.isSuccess()) {
            onReceive(mCmd, false, response.getErrCode(), response.getErrMsg(),
                    order, orderList, mAttrs, bundle);
            ReportPointHelper.reportPayRequest(TAG, productType, false, mCmd,
                    from, payType, "[ NOT SUCCESS ]");
            return;
        }
        JSONObject dataJson = response.getData();
        LLog.d(TAG, "解析后的data====" + dataJson.toString());

        try {
            // 创建订单
            if (mCmd == 326) {
                //保存订单号
                String lilithOrderId = dataJson.getString("order_id");
                if (null != order && !TextUtils.isEmpty(lilithOrderId)) {
                    order.setLilithOrderId(lilithOrderId);
                    onReceive(mCmd, true, 0, null, order, orderList, mAttrs, bundle);
                } else {
                    onReceive(mCmd, false, 10036125,
                            "get orderId failed", order, orderList, mAttrs, bundle);
                }
                return;
            }
            // Maps the whole data object to PurchaseVo. Every command other than 326 goes through
            // this parse, even those with no branch below.
            Gson gson = new Gson();
            PurchaseVo purchaseVo = gson.fromJson(dataJson.toString(), PurchaseVo.class);
            if (null == purchaseVo) {
                LLog.re("purchaseVo", "purchaseVo is null");
                onReceive(mCmd, false, 10036126,
                        "purchase failed", order, orderList, mAttrs, bundle);
                return;
            }

            LLog.d("purchaseVo >>", purchaseVo + "");
            List<PurchaseVo.PurchaseOrder> purchaseOrders = purchaseVo.getOrderList();
            // A missing or empty order list fails with 10036149 and a null message before any
            // order is updated.
            if (null == purchaseOrders || purchaseOrders.isEmpty()) {
                onReceive(mCmd, false, 10036149,
                        null, order, orderList, mAttrs, bundle);
                return;
            }
            // Merges every returned purchase order into orderList, then reports success without
            // checking store status.
            if (mCmd == 328) {
                GoogleRequestUtils.updateGoogleOrders(purchaseOrders, orderList, mCmd);
                onReceive(mCmd, true, 0, null, order, orderList, mAttrs, bundle);
            }
            if (mCmd == 327) { // 根据区分类型返回出去
                // 支付
                if (payType == GooglePayUtils.TYPE_BUY_CONFIRM) {
                    // A single-order confirm looks only at the first returned purchase order. Its
                    // data is copied into order before the status is judged, so the order is
                    // updated even on failure.
                    PurchaseVo.PurchaseOrder purchaseOrder = purchaseOrders.get(0);
                    GoogleRequestUtils.updateBuyOrdersStatus(purchaseOrder, order);

                    // 根据storestatus来判断支付是否成功
                    if (purchaseOrder.getStoreStatus() != 0) {
                        onReceive(mCmd, false, 10036126,
                                "purchase failed", order, orderList, mAttrs, bundle);
                    } else {
                        onReceive(mCmd, true, 0, null, order, orderList, mAttrs, bundle);
                    }
                }
                if (payType == GooglePayUtils.TYPE_BUY_OOAP) {
                    GoogleRequestUtils.updateGoogleOrders(purchaseOrders, orderList, mCmd);
                    onReceive(mCmd, true, 0, null, order, orderList, mAttrs, bundle);
                }
                // 重新确认
                if (payType == GooglePayUtils.TYPE_RECONFIRM) {
                    GoogleRequestUtils.updateGoogleOrdersStatus(purchaseOrders, orderList);
                    onReceive(mCmd, true, 0, null, order, orderList, mAttrs, bundle);
                }
            }
        } catch (final Exception e) {
            LLog.re(TAG, e.toString());
            onReceive(mCmd, false, 10036126, "purchase failed", order, orderList, mAttrs, bundle);
        }
    }

    @Override
    public final void onFail(int statusCode, Exception exception, Bundle bundle) {
        onReceive(mCmd, false, statusCode, "ERR_UNKNOWN", order, orderList, mAttrs, bundle);
        ReportPointHelper.reportPayRequest(TAG, productType, false, mCmd, from, payType,
                "[ " + statusCode + "--ERR_UNKNOWN ]");
    }

    /**
     * 接收处理返回结果
     *
     * @param requestType
     * @param result
     * @param errorCode
     * @param errMsg
     * @param order
     * @param orderList
     * @param attrs
     * @param bundle
     */
    protected abstract void onReceive(int requestType, boolean result, int errorCode, String errMsg,
                                      GoogleOrder order, List<GoogleOrder> orderList,
                                      Map<String, String> attrs, Bundle bundle);
}
