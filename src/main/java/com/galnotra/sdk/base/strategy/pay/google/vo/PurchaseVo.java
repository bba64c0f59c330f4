package com.galnotra.sdk.base.strategy.pay.google.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 服务器对订单确认（327）与商品类型查询（328）的应答：data.order_list
 */
public class PurchaseVo {

    @SerializedName("order_list")
    private List<PurchaseOrder> orderList;

    public List<PurchaseOrder> getOrderList() {
        return orderList;
    }

    @Override
    public String toString() {
        return "PurchaseVo{orderList=" + orderList + '}';
    }

    /**
     * 一笔订单的服务器状态。store_status 为 0 表示已到账。
     */
    public static class PurchaseOrder {
        @SerializedName("order_id")
        private String orderId;
        @SerializedName("google_order_id")
        private String googleOrderId;
        @SerializedName("product_id")
        private String productId;
        @SerializedName("product_type")
        private String productType;
        @SerializedName("store_status")
        private int storeStatus = -1;
        @SerializedName("price")
        private String price;
        @SerializedName("quantity")
        private int quantity;

        public String getOrderId() {
            return orderId;
        }

        public String getGoogleOrderId() {
            return googleOrderId;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductType() {
            return productType;
        }

        public int getStoreStatus() {
            return storeStatus;
        }

        public String getPrice() {
            return price;
        }

        public int getQuantity() {
            return quantity;
        }

        @Override
        public String toString() {
            return "PurchaseOrder{orderId='" + orderId + "', googleOrderId='" + googleOrderId + "', productId='"
                    + productId + "', productType='" + productType + "', storeStatus=" + storeStatus
                    + ", price='" + price + "', quantity=" + quantity + '}';
        }
    }
}
