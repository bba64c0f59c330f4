/*
 * Serializable record of one Google Play order: openId/appUid/appId identifiers, product listing
 * text, Google purchase data (order id, token, signed data, state, time), the server-side order id
 * and status, and attached goods details. Fields are filled through plain setters. The one
 * computed value is getProductTypeValue, which maps the productType string to a number on each
 * call. QuerySkuDetailTask keys these objects by product id and reads getProductType to build its
 * product query.
 */
package com.galnotra.sdk.base.strategy.pay.google.model;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;

import java.io.Serializable;
import java.util.List;

public class GoogleOrder implements Serializable {
    /**
     * Most String fields start empty; notifyArea, bonusName and bonusQuantity have no default and
     * stay null until set.
     */
    private String openId="";
    private String appUid="";
    private String appId="";

    private String productId = "";
    // 跟具体的商品信息有关，产品信息，售卖用
    private String title = "";
    private String name = "";
    private String description = "";
    private String accountId = "";
    private String packageName = "";
    // Google 返回的商品类型 inapp subs
    private String productType = "";

    private String googleOrderId = "";
    // 服务器侧的订单id
    private String lilithOrderId = "";
    // 扩展自定义字段
    private String ext = "";
    private boolean isOfferPersonalized = false;
    private String notifyUrl = "";
    private String notifyArea;

    private String signData = "";
    private String purchaseToken = "";
    /**
     * 谷歌内购订单状态
     */
    private int googleOrderState;
    /**
     * 服务器侧的状态
     */
    private int lilithOrderStatus = -1;
    private String sign = "";

    /**
     * Stored as given; no unit conversion happens here.
     */
    private long purchaseTime;

    /**
     * Goods details: a single one-time item, a list of subscription entries, and the paid
     * subscription info; all stay null until set.
     */
    private DisposableGoods disposableGoods;
    private List<SubscriptionGoods> subscriptionGoods;

    // 订阅已付款的订阅信息
    private SubPurchasedGoods subPurchasedGoods;

    private int productTypeValue;
    private String paymentTraceId = "";

    private String bonusName;
    private String bonusQuantity;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * Computed from productType on every call: inapp gives 1, subs 2, "gift" 3 and "rew" 4. For
     * example, a productType of "subs" yields 2.
     */
    public int getProductTypeValue() {
        if(!TextUtils.isEmpty(productType)){
            if(productType.contentEquals(BillingClient.ProductType.INAPP)){
                return  1;
            }else if(productType.contentEquals(BillingClient.ProductType.SUBS)){
                return  2;
            }else if(productType.contentEquals("gift")){
                return  3;
            }else if(productType.contentEquals("rew")){
                return  4;
            }
        }

        // Fallback for an empty or unrecognised type, e.g. "" yields 1, so callers always get a
        // value from 1 to 4.
        return 1;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getGoogleOrderId() {
        return googleOrderId;
    }

    public void setGoogleOrderId(String googleOrderId) {
        this.googleOrderId = googleOrderId;
    }

    /**
     * Changing this changes what getProductTypeValue returns on its next call.
     */
    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setProductTypeValue(int productTypeValue) {
        this.productTypeValue = productTypeValue;
    }

    public String getLilithOrderId() {
        return lilithOrderId;
    }

    public void setLilithOrderId(String lilithOrderId) {
        this.lilithOrderId = lilithOrderId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public boolean isOfferPersonalized() {
        return isOfferPersonalized;
    }

    public void setOfferPersonalized(boolean offerPersonalized) {
        isOfferPersonalized = offerPersonalized;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAppUid() {
        return appUid;
    }

    public void setAppUid(String appUid) {
        this.appUid = appUid;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public DisposableGoods getDisposableGoods() {
        return disposableGoods;
    }

    public void setDisposableGoods(DisposableGoods disposableGoods) {
        this.disposableGoods = disposableGoods;
    }

    public List<SubscriptionGoods> getSubscriptionGoods() {
        return subscriptionGoods;
    }

    public void setSubscriptionGoods(List<SubscriptionGoods> subscriptionGoods) {
        this.subscriptionGoods = subscriptionGoods;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /**
     * Reads and writes googleOrderState, the Google purchase state, under the shorter name state.
     */
    public int getState() {
        return googleOrderState;
    }

    public void setState(int state) {
        this.googleOrderState = state;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    /**
     * The accessor names say SubPurchaseGoods while the field is subPurchasedGoods; both refer to
     * the same object.
     */
    public SubPurchasedGoods getSubPurchaseGoods() {
        return subPurchasedGoods;
    }

    public void setSubPurchaseGoods(SubPurchasedGoods subPurchasedGoods) {
        this.subPurchasedGoods = subPurchasedGoods;
    }

    public int getLilithOrderStatus() {
        return lilithOrderStatus;
    }

    public void setLilithOrderStatus(int lilithOrderStatus) {
        this.lilithOrderStatus = lilithOrderStatus;
    }

    public String getPaymentTraceId() {
        return paymentTraceId;
    }

    public void setPaymentTraceId(String paymentTraceId) {
        this.paymentTraceId = paymentTraceId;
    }

    public String getBonusName() {
        return bonusName;
    }

    public void setBonusName(String bonusName) {
        this.bonusName = bonusName;
    }

    public String getBonusQuantity() {
        return bonusQuantity;
    }

    public void setBonusQuantity(String bonusQuantity) {
        this.bonusQuantity = bonusQuantity;
    }

    /**
     * Labelled GoogleGoods. productTypeValue comes from the getter, and nested goods print through
     * their own toString. purchaseToken, sign, accountId, packageName, paymentTraceId, notifyArea
     * and the bonus fields are not printed.
     */
    @Override
    public String toString() {
        return "GoogleGoods{" +
                "productId='" + productId + '\'' +
                ", title='" + title + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", productType='" + productType + '\'' +
                ", productTypeValue=" + getProductTypeValue() +
                ", googleOrderId='" + googleOrderId + '\'' +
                ", lilithOrderId='" + lilithOrderId + '\'' +
                ", ext='" + ext + '\'' +
                ", isOfferPersonalized=" + isOfferPersonalized +
                ", notify_url='" + notifyUrl + '\'' +
                ", openId='" + openId + '\'' +
                ", appUid='" + appUid + '\'' +
                ", appId='" + appId + '\'' +
                ", signData='" + signData + '\'' +
                ", disposableGoods=" + disposableGoods +
                ", subscriptionGoods=" + subscriptionGoods +
                ", googleOrderState=" + googleOrderState +
                ", lilithOrderStatus=" + lilithOrderStatus +
                ", purchaseTime=" + purchaseTime +
                ", subPurchaseGoods=" + subPurchasedGoods +
                '}';
    }

    /**
     * Unlike notifyUrl, this returns null until it is set.
     */
    public String getNotifyArea() {
        return notifyArea;
    }

    public void setNotifyArea(String notifyArea) {
        this.notifyArea = notifyArea;
    }

}
