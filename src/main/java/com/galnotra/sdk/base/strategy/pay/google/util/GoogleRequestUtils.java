package com.galnotra.sdk.base.strategy.pay.google.util;

import android.text.TextUtils;

import com.galnotra.sdk.base.strategy.pay.google.model.DisposableGoods;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.model.SubPurchasedGoods;
import com.galnotra.sdk.base.strategy.pay.google.vo.PurchaseVo;
import com.galnotra.sdk.common.util.LLog;

import java.util.List;

/**
 * 把服务器返回的订单状态写回本地的 GoogleOrder
 */
public class GoogleRequestUtils {
    private static final String TAG = "GoogleRequestUtils";

    /**
     * 确认单笔购买：写入服务器状态，以及服务器给出的价格和数量
     */
    public static void updateBuyOrdersStatus(PurchaseVo.PurchaseOrder purchaseOrder, GoogleOrder order) {
        if (purchaseOrder == null || order == null) {
            return;
        }
        order.setLilithOrderStatus(purchaseOrder.getStoreStatus());
        if (TextUtils.isEmpty(order.getLilithOrderId()) && !TextUtils.isEmpty(purchaseOrder.getOrderId())) {
            order.setLilithOrderId(purchaseOrder.getOrderId());
        }
        DisposableGoods disposableGoods = order.getDisposableGoods();
        if (disposableGoods != null) {
            if (purchaseOrder.getPrice() != null) {
                disposableGoods.setPrice(purchaseOrder.getPrice());
            }
            if (purchaseOrder.getQuantity() > 0) {
                disposableGoods.setQuantity(purchaseOrder.getQuantity());
            }
        }
        SubPurchasedGoods subPurchasedGoods = order.getSubPurchaseGoods();
        if (subPurchasedGoods != null) {
            if (purchaseOrder.getPrice() != null) {
                subPurchasedGoods.setPrice(purchaseOrder.getPrice());
            }
            if (purchaseOrder.getQuantity() > 0) {
                subPurchasedGoods.setQuantity(purchaseOrder.getQuantity());
            }
        }
    }

    /**
     * 批量更新：按订单号（没有订单号时按商品 ID）找到对应的本地订单。
     * 328（商品类型查询）另外写入服务器给出的商品类型。
     */
    public static void updateGoogleOrders(List<PurchaseVo.PurchaseOrder> purchaseOrders, List<GoogleOrder> orders, int cmd) {
        if (purchaseOrders == null || orders == null) {
            return;
        }
        for (PurchaseVo.PurchaseOrder purchaseOrder : purchaseOrders) {
            GoogleOrder order = find(purchaseOrder, orders);
            if (order == null) {
                LLog.d(TAG, "no local order for " + purchaseOrder);
                continue;
            }
            if (cmd == 328 && !TextUtils.isEmpty(purchaseOrder.getProductType())) {
                order.setProductType(purchaseOrder.getProductType());
            }
            updateBuyOrdersStatus(purchaseOrder, order);
        }
    }

    /**
     * 重新确认：只写入服务器状态
     */
    public static void updateGoogleOrdersStatus(List<PurchaseVo.PurchaseOrder> purchaseOrders, List<GoogleOrder> orders) {
        if (purchaseOrders == null || orders == null) {
            return;
        }
        for (PurchaseVo.PurchaseOrder purchaseOrder : purchaseOrders) {
            GoogleOrder order = find(purchaseOrder, orders);
            if (order != null) {
                order.setLilithOrderStatus(purchaseOrder.getStoreStatus());
            }
        }
    }

    private static GoogleOrder find(PurchaseVo.PurchaseOrder purchaseOrder, List<GoogleOrder> orders) {
        for (GoogleOrder order : orders) {
            if (order == null) {
                continue;
            }
            if (!TextUtils.isEmpty(purchaseOrder.getOrderId())
                    && purchaseOrder.getOrderId().equals(order.getLilithOrderId())) {
                return order;
            }
            if (!TextUtils.isEmpty(purchaseOrder.getGoogleOrderId())
                    && purchaseOrder.getGoogleOrderId().equals(order.getGoogleOrderId())) {
                return order;
            }
        }
        for (GoogleOrder order : orders) {
            if (order != null && TextUtils.isEmpty(order.getLilithOrderId())
                    && !TextUtils.isEmpty(purchaseOrder.getProductId())
                    && purchaseOrder.getProductId().equals(order.getProductId())) {
                return order;
            }
        }
        return null;
    }
}
