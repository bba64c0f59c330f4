/*
 * Serializable bean for one purchased subscription item, held as plain fields with getters,
 * setters and a toString for logs.
 */
package com.galnotra.sdk.base.strategy.pay.google.model;

import java.io.Serializable;

/**
 * 已购买的订阅商品；price 由服务器确认订单时填入
 */
public class SubPurchasedGoods implements Serializable {
    /**
     * The String fields start as "" rather than null, so a read before any setter gives "". The
     * setters store whatever they are given, null included.
     */
    private String productId = "";
    /**
     * quantity and state stay 0 until set.
     */
    private int quantity;
    private int state;
    private String title = "";
    private String description = "";
    private String name = "";
    private String price = "";

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public String toString() {
        // Only productId, quantity, state and price are printed; title, description and name are
        // left out of this text.
        return "SubPurchasedGoods{productId='" + productId + "', quantity=" + quantity + ", state=" + state
                + ", price='" + price + "'}";
    }
}
