/*
 * Mutable bean for one store product: five string fields, each starting as "" and overwritten as
 * given by its setter.
 */
package com.galnotra.sdk.base.model;

/**
 * A store product as the store describes it; type is "inapp" or "subs".
 */
public class SkuItem implements java.io.Serializable {

    private String sku = "";
    private String type = "";
    private String title = "";
    private String description = "";
    /**
     * Kept as the store's text, not parsed into a number or currency, so it reads back exactly as
     * set.
     */
    private String price = "";

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        // Stores any string; nothing here limits it to the two values the class comment names.
        this.type = type;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

}
