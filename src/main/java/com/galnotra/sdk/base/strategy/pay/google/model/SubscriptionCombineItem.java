package com.galnotra.sdk.base.strategy.pay.google.model;

import android.text.TextUtils;

import com.galnotra.sdk.common.constant.SymbolMapping;
import com.galnotra.sdk.common.util.PaymentUtils;

import java.io.Serializable;

/**
 * 订阅方案中的一个定价阶段（价格、周期、循环方式）
 */
public class SubscriptionCombineItem implements Serializable {
    private String productId = "";
    private String productType = "";
    private int billingCycleCount;
    private String formattedPrice = "";
    // 计费周期（ISO 8601，例如 P1M）
    private String billingItemName = "";
    /**
     * Billing micros: 1,000,000 micros is one currency unit.
     */
    private long priceAmountMicros;
    private String priceCurrencyCode = "";
    private int recurrenceMode;
    private String sdkConvertSymbol = "";
    private String sdkConvertCurrencyCodeWithSymbol = "";

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getBillingCycleCount() {
        return billingCycleCount;
    }

    public void setBillingCycleCount(int billingCycleCount) {
        this.billingCycleCount = billingCycleCount;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public String getBillingItemName() {
        return billingItemName;
    }

    public void setBillingItemName(String billingItemName) {
        this.billingItemName = billingItemName;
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

    public int getRecurrenceMode() {
        return recurrenceMode;
    }

    public void setRecurrenceMode(int recurrenceMode) {
        this.recurrenceMode = recurrenceMode;
    }

    public String getSdkConvertSymbol() {
        return sdkConvertSymbol;
    }

    public String getSdkConvertCurrencyCodeWithSymbol() {
        return sdkConvertCurrencyCodeWithSymbol;
    }

    /**
     * Same rule as DisposableGoods: the trimmed currency code is mapped to its symbol ("" when
     * unknown); an empty code keeps the previous value.
     */
    public String setSdkConvertSymbol() {
        if (!TextUtils.isEmpty(priceCurrencyCode)) {
            String symbol = SymbolMapping.currencyToSymbol.get(priceCurrencyCode.trim());
            sdkConvertSymbol = symbol == null ? "" : symbol;
        }
        return sdkConvertSymbol;
    }

    /**
     * The tag taken from formattedPrice wins; otherwise currency code plus symbol.
     */
    public String setSdkConvertCurrencyCodeWithSymbol() {
        if (!TextUtils.isEmpty(formattedPrice)) {
            String formattedPriceTag = PaymentUtils.getPriceTag(formattedPrice);
            if (!TextUtils.isEmpty(formattedPriceTag)) {
                sdkConvertCurrencyCodeWithSymbol = formattedPriceTag;
            } else if (!TextUtils.isEmpty(priceCurrencyCode)) {
                sdkConvertCurrencyCodeWithSymbol = priceCurrencyCode + setSdkConvertSymbol();
            }
        }
        return sdkConvertCurrencyCodeWithSymbol;
    }

    @Override
    public String toString() {
        return "SubscriptionCombineItem{productId='" + productId + "', billingItemName='" + billingItemName
                + "', billingCycleCount=" + billingCycleCount + ", formattedPrice='" + formattedPrice
                + "', priceAmountMicros=" + priceAmountMicros + ", priceCurrencyCode='" + priceCurrencyCode
                + "', recurrenceMode=" + recurrenceMode + '}';
    }
}
