/*
 * Serializable holder for a one-time (consumable or non-consumable) product's listing: its
 * identity, type, price data, quantity and state. Two no-argument methods named like setters
 * instead compute display strings from fields already set, so priceCurrencyCode and formattedPrice
 * must be filled first. setTypeValue turns a numeric type into the productType string.
 */
package com.galnotra.sdk.base.strategy.pay.google.model;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.galnotra.sdk.common.constant.SymbolMapping;
import com.galnotra.sdk.common.util.PaymentUtils;

import java.io.Serializable;

/**
 * 单次(消耗品|非消耗品)
 */
public class DisposableGoods implements Serializable {
    /**
     * String fields default to an empty string, so their getters return null only when a setter
     * was given null.
     */
    private String title = "";
    private String name = "";
    private String description = "";
    private String productId = "";
    // inapp 单次商品和非消耗
    private String productType = "";
    /**
     * Stored only by setTypeValue and read only by toString.
     */
    private int productTypeValue;
    // 展示用及支付用
    private String formattedPrice = "";
    /**
     * Stored as given; nothing here converts between micros and formattedPrice or price.
     */
    private long priceAmountMicros;
    /**
     * Read by setSdkConvertSymbol and by the fallback in setSdkConvertCurrencyCodeWithSymbol; it
     * is trimmed only for the symbol lookup, not in the fallback string.
     */
    private String priceCurrencyCode = "";
    private String billingName = "";
    private int billingCycleCount;
    private int recurrenceMode;
    private String price = "";

    /**
     * Derived fields, filled only by setSdkConvertSymbol and setSdkConvertCurrencyCodeWithSymbol;
     * they stay empty until one of those runs.
     */
    private String sdkConvertSymbol = "";
    private String sdkConvertCurrencyCodeWithSymbol = "";

    private int quantity;

    private int state;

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

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getBillingName() {
        return billingName;
    }

    public void setBillingName(String billingName) {
        this.billingName = billingName;
    }

    public int getBillingCycleCount() {
        return billingCycleCount;
    }

    public void setBillingCycleCount(int billingCycleCount) {
        this.billingCycleCount = billingCycleCount;
    }

    public int getRecurrenceMode() {
        return recurrenceMode;
    }

    public void setRecurrenceMode(int recurrenceMode) {
        this.recurrenceMode = recurrenceMode;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSdkConvertCurrencyCodeWithSymbol() {
        return sdkConvertCurrencyCodeWithSymbol;
    }

    public String getSdkConvertSymbol() {
        return sdkConvertSymbol;
    }

    /**
     * Looks up the trimmed currency code in SymbolMapping.currencyToSymbol. An unknown code sets
     * the symbol to empty, while an empty code leaves the previous value untouched; the field is
     * returned either way.
     */
    public String setSdkConvertSymbol() {
        if(!TextUtils.isEmpty(priceCurrencyCode)){
            if(SymbolMapping.currencyToSymbol.containsKey(priceCurrencyCode.trim())){
                sdkConvertSymbol = SymbolMapping.currencyToSymbol.get(priceCurrencyCode.trim());
            }else{
                sdkConvertSymbol = "";
            }
        }
        return sdkConvertSymbol;
    }

    /**
     * Prefers the tag that PaymentUtils extracts from formattedPrice. If that is empty, it falls
     * back to the currency code followed by its symbol, so code C with symbol S gives "CS" and an
     * unmapped code gives C alone. The fallback also updates sdkConvertSymbol, and an empty
     * formattedPrice leaves the field unchanged even when a currency code is set.
     */
    public String setSdkConvertCurrencyCodeWithSymbol() {
        if(!TextUtils.isEmpty(formattedPrice)){
            String formattedPriceTag = PaymentUtils.getPriceTag(formattedPrice);
            if(!TextUtils.isEmpty(formattedPriceTag)){
                sdkConvertCurrencyCodeWithSymbol = formattedPriceTag;
            }else if(!TextUtils.isEmpty(priceCurrencyCode)){
                String symbol = setSdkConvertSymbol();//currencyToSymbol
                sdkConvertCurrencyCodeWithSymbol = priceCurrencyCode+symbol;
            }
        }
        return sdkConvertCurrencyCodeWithSymbol;
    }

    /**
     * 1 maps to inapp, 2 to subs, 3 to "gift" and 4 to "rew", the reverse of
     * GoogleOrder.getProductTypeValue. Any other number is stored but leaves productType as it
     * was.
     */
    public void setTypeValue(int productTypeValue) {
        this.productTypeValue = productTypeValue;
        switch (productTypeValue){
            case 1:
                // in-app product
                this.productType = BillingClient.ProductType.INAPP;
                break;
            case 2:
                // subscription product
                this.productType = BillingClient.ProductType.SUBS;
                break;
            case 3:
                // gift product
                this.productType = "gift";
                break;
            case 4:
                // reward product
                this.productType = "rew";
                break;
        }
    }

    /**
     * Prints the derived fields as last computed; it does not compute them.
     */
    @Override
    public String toString() {
        return "DisposableGoods{" +
                "title='" + title + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", productId='" + productId + '\'' +
                ", productType='" + productType + '\'' +
                ", productTypeValue='" + productTypeValue + '\'' +
                ", formattedPrice='" + formattedPrice + '\'' +
                ", priceAmountMicros=" + priceAmountMicros +
                ", priceCurrencyCode='" + priceCurrencyCode + '\'' +
                ", billingName='" + billingName + '\'' +
                ", billingCycleCount=" + billingCycleCount +
                ", recurrenceMode=" + recurrenceMode +
                ", sdkConvertSymbol='" + sdkConvertSymbol + '\'' +
                ", sdkConvertCurrencyCodeWithSymbol='" + sdkConvertCurrencyCodeWithSymbol + '\'' +
                ", quantity=" + quantity +
                ", state=" + state +
                '}';
    }

}
