package com.galnotra.sdk.base.strategy.pay.google.model;

import java.io.Serializable;
import java.util.List;

/**
 * 订阅商品的一个方案（offer）：offerToken、标签，以及按定价阶段拆开的组合项
 */
public class SubscriptionGoods implements Serializable {
    private String offerToken = "";
    private List<String> offerTags;
    private List<SubscriptionCombineItem> combineItems;

    public String getOfferToken() {
        return offerToken;
    }

    public void setOfferToken(String offerToken) {
        this.offerToken = offerToken;
    }

    public List<String> getOfferTags() {
        return offerTags;
    }

    public void setOfferTags(List<String> offerTags) {
        this.offerTags = offerTags;
    }

    public List<SubscriptionCombineItem> getCombineItems() {
        return combineItems;
    }

    public void setCombineItems(List<SubscriptionCombineItem> combineItems) {
        this.combineItems = combineItems;
    }

    @Override
    public String toString() {
        return "SubscriptionGoods{offerToken='" + offerToken + "', offerTags=" + offerTags
                + ", combineItems=" + combineItems + '}';
    }
}
