/*
 * Each property is a private field with a plain getter and setter, and only setSlsLogLevel changes
 * what it stores. Nulls, lists and maps are kept as given, and getters hand back the same objects,
 * so a caller's edits change this config. String fields start as "", booleans as false,
 * loginRegisterType as 0 and sdkHostList as an empty list, while every other list, every map and
 * reportJsonInfo start null. A few members do more: getSlsLogLevel parses text into a number,
 * setDaiKeEmail is overloaded over two fields, isSDKDebug reads the writable config bundle, and
 * isForbiddenLoginOrRegister derives from loginRegisterType.
 */
package com.galnotra.sdk.base.model;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.core.bean.AchievementItem;
import com.galnotra.sdk.core.bean.ReportJsonInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The SDK configuration of this game and package, filled from the Parkway config
 * (SDKConfigManager) and read everywhere through SDKConfig.configParams. Kotlin callers use both
 * the property and the getter form, so this is a Java bean.
 */
public class ConfigParmsInfo {

    /**
     * A read before the config is applied gives "" here. setAppId stores null as given, though, so
     * once set the getter can return null, like every other string field here except slsLogLevel.
     */
    private String appId = "";
    private String gameId = "";
    private String channelId = "";
    private String packName = "";
    private String gmEnvId = "";
    private String mainUrl = "";
    private String distributionUrl = "";
    private String h5HostUrl = "";
    private String sdkHostUrl = "";
    /**
     * The one collection that starts non-null: an empty ArrayList, so a fresh instance lists no
     * host. ParkSvrI18nSDKConfig.getCdnPath takes entry 0 and treats a null list, an empty list or
     * a null first entry as no host.
     */
    private List<String> sdkHostList = new ArrayList<>();
    private String ipv6Url = "";
    private String scanLoginUrl = "";
    private String captchaUrl = "";
    private String captchaAppId = "";
    private String fauUrl = "";
    private String deviceScoreUrl = "";
    private String webCashierUrl = "";
    private String plutoMallUrl = "";
    private String accountCenterHost = "";
    private String diagnoseUrl = "";
    /**
     * Null until setWebUrlList runs, unlike sdkHostList, so readers must allow for both null and
     * empty.
     */
    private List<String> webUrlList;
    /**
     * A map from text keys to integer lists. It is null until set, and getLoginOrderByLang returns
     * this same map.
     */
    private Map<String,List<Integer>> loginOrderByLang;
    private List<String> payOrderList;
    /**
     * False until set, and kept apart from the parkwayEnv text, which starts as ""; neither setter
     * touches the other field.
     */
    private boolean parkWayEnvState;
    private String parkwayEnv = "";
    private String appFlyerToken = "";
    private String adjustAppToken = "";
    private String adjustAppSecret = "";
    /**
     * Null until set; the AchievementItem entries are stored as given.
     */
    private Map<String,AchievementItem> achievementConfig;
    private boolean showVipEntrance;
    private boolean showScanLoginEntrance;
    private String daiKeAppId = "";
    private String daiKeSecret = "";
    private String daiKeToken = "";
    private String toutiaoAppId = "";
    private String honorAppId = "";
    private String honorCpId = "";
    private String facebookAppId = "";
    private String facebookAppInviteUrl = "";
    private String iaaSdkKey = "";
    /**
     * Null until set, while iaaSdkKey beside it starts as "".
     */
    private List<String> iaaAdUnitIDList;
    private String tiktokAdsAppId = "";
    private String tapClientId = "";
    private String tapClientToken = "";
    private String forumEnvId = "";
    private List<String> mianyanProviderList;
    private String chuanglanAppId = "";
    private String aliYunSecret = "";
    /**
     * 0 until set. isForbiddenLoginOrRegister reads it on each call, so any change shows there at
     * once.
     */
    private int loginRegisterType;
    /**
     * Null until setEmailSuffixList runs; getEmailSuffixList returns it as stored.
     */
    private List<String> emailSuffixList;
    private boolean adjustIndiaReport;
    /**
     * The field name starts upper-case, so the accessors are isSDKTraceLogReport and
     * setSDKTraceLogReport. The setter's parameter has the same name, so it needs this. to reach
     * the field.
     */
    private boolean SDKTraceLogReport;
    /**
     * Same naming as SDKTraceLogReport: the accessors are isSLSStopReport and setSLSStopReport.
     * False until set.
     */
    private boolean SLSStopReport;
    private boolean reportPurchaseFromDap;
    private boolean showDeviceManager;
    private String weiboAppKey = "";
    private String weiboRedirectUrl = "";
    private String wechatAppId = "";
    private String qqAppId = "";
    private String vipApi = "";
    private String vipWebViewUrl = "";
    private String termUrl = "";
    private String privacyUrl = "";
    private String userRuleUrl = "";
    private String childrenSafetyUrl = "";
    private String personalInfoUrl = "";
    private String thirdShareInfoUrl = "";
    private String privacyOutlineUrl = "";
    private String oaidCert = "";
    private String kuaishouAppName = "";
    private String kuaishouAppId = "";
    private String gdtAppId = "";
    private String gdtAppKey = "";
    /**
     * False until set; the aliPromotionalText beside it starts as "" and is set separately.
     */
    private boolean showAliRecommend;
    private String aliPromotionalText = "";
    /**
     * False until setForceBindOrRealName runs.
     */
    private boolean forceBindOrRealName;
    private String googleClientId = "";
    private String lineChannelId = "";
    private String huaweiAbroadAppId = "";
    private String twitterConsumerKey = "";
    private String twitterConsumerSecret = "";
    private String twitterCallbackUrl = "";
    private String tiktokAppkey = "";
    private String tiktokRedirectUri = "";
    /**
     * Two levels of maps, both null until set; the inner maps are kept as the setter receives
     * them.
     */
    private Map<String,Map<String,String>> adjustReportJsonInfoMap;
    /**
     * Null until set, as are fireBaseReportJsonInfoMap, kuaishouReportMap and tiktokReportMap.
     * faceBookReportJson, by contrast, is text that starts as "".
     */
    private Map<String,String> appFlyerReportMap;
    private String faceBookReportJson = "";
    private Map<String,String> fireBaseReportJsonInfoMap;
    private Map<String,String> kuaishouReportMap;
    /**
     * Null until setReportJsonInfo runs.
     */
    private ReportJsonInfo reportJsonInfo;
    /**
     * Null until set, and returned as stored.
     */
    private List<String> slsLiteCommonParamsEvents;
    /**
     * Kept as text and turned into a number only when read; both the start value and
     * setSlsLogLevel keep it non-null.
     */
    private String slsLogLevel = "";
    private String daiKeEmail = "";
    /**
     * Written by both setDaiKeEmailEnabled and setDaiKeEmail(boolean).
     */
    private boolean daiKeEmailEnabled;
    /**
     * Read by getTiktokReportMap and written only by setTiktokReportJsonInfoMap.
     */
    private Map<String, String> tiktokReportMap;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getGmEnvId() {
        return gmEnvId;
    }

    public void setGmEnvId(String gmEnvId) {
        this.gmEnvId = gmEnvId;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public String getDistributionUrl() {
        return distributionUrl;
    }

    public void setDistributionUrl(String distributionUrl) {
        this.distributionUrl = distributionUrl;
    }

    public String getH5HostUrl() {
        return h5HostUrl;
    }

    public void setH5HostUrl(String h5HostUrl) {
        this.h5HostUrl = h5HostUrl;
    }

    public String getSdkHostUrl() {
        return sdkHostUrl;
    }

    public void setSdkHostUrl(String sdkHostUrl) {
        this.sdkHostUrl = sdkHostUrl;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it changes the hosts every reader
     * sees.
     */
    public List<String> getSdkHostList() {
        return sdkHostList;
    }

    /**
     * Replaces the list object; readers already holding the old list keep seeing the old one.
     */
    public void setSdkHostList(List<String> sdkHostList) {
        this.sdkHostList = sdkHostList;
    }

    public String getIpv6Url() {
        return ipv6Url;
    }

    public void setIpv6Url(String ipv6Url) {
        this.ipv6Url = ipv6Url;
    }

    public String getScanLoginUrl() {
        return scanLoginUrl;
    }

    public void setScanLoginUrl(String scanLoginUrl) {
        this.scanLoginUrl = scanLoginUrl;
    }

    public String getCaptchaUrl() {
        return captchaUrl;
    }

    public void setCaptchaUrl(String captchaUrl) {
        this.captchaUrl = captchaUrl;
    }

    public String getCaptchaAppId() {
        return captchaAppId;
    }

    public void setCaptchaAppId(String captchaAppId) {
        this.captchaAppId = captchaAppId;
    }

    public String getFauUrl() {
        return fauUrl;
    }

    public void setFauUrl(String fauUrl) {
        this.fauUrl = fauUrl;
    }

    public String getDeviceScoreUrl() {
        return deviceScoreUrl;
    }

    public void setDeviceScoreUrl(String deviceScoreUrl) {
        this.deviceScoreUrl = deviceScoreUrl;
    }

    public String getWebCashierUrl() {
        return webCashierUrl;
    }

    public void setWebCashierUrl(String webCashierUrl) {
        this.webCashierUrl = webCashierUrl;
    }

    public String getPlutoMallUrl() {
        return plutoMallUrl;
    }

    public void setPlutoMallUrl(String plutoMallUrl) {
        this.plutoMallUrl = plutoMallUrl;
    }

    public String getAccountCenterHost() {
        return accountCenterHost;
    }

    public void setAccountCenterHost(String accountCenterHost) {
        this.accountCenterHost = accountCenterHost;
    }

    public String getDiagnoseUrl() {
        return diagnoseUrl;
    }

    public void setDiagnoseUrl(String diagnoseUrl) {
        this.diagnoseUrl = diagnoseUrl;
    }

    /**
     * May return null before setWebUrlList runs.
     */
    public List<String> getWebUrlList() {
        return webUrlList;
    }

    public void setWebUrlList(List<String> webUrlList) {
        this.webUrlList = webUrlList;
    }

    public Map<String,List<Integer>> getLoginOrderByLang() {
        return loginOrderByLang;
    }

    public void setLoginOrderByLang(Map<String,List<Integer>> loginOrderByLang) {
        this.loginOrderByLang = loginOrderByLang;
    }

    /**
     * Null until setPayOrderList runs; returns the stored list itself.
     */
    public List<String> getPayOrderList() {
        return payOrderList;
    }

    public void setPayOrderList(List<String> payOrderList) {
        this.payOrderList = payOrderList;
    }

    public boolean isParkWayEnvState() {
        return parkWayEnvState;
    }

    public void setParkWayEnvState(boolean parkWayEnvState) {
        this.parkWayEnvState = parkWayEnvState;
    }

    public String getParkwayEnv() {
        return parkwayEnv;
    }

    public void setParkwayEnv(String parkwayEnv) {
        this.parkwayEnv = parkwayEnv;
    }

    public String getAppFlyerToken() {
        return appFlyerToken;
    }

    public void setAppFlyerToken(String appFlyerToken) {
        this.appFlyerToken = appFlyerToken;
    }

    public String getAdjustAppToken() {
        return adjustAppToken;
    }

    public void setAdjustAppToken(String adjustAppToken) {
        this.adjustAppToken = adjustAppToken;
    }

    public String getAdjustAppSecret() {
        return adjustAppSecret;
    }

    public void setAdjustAppSecret(String adjustAppSecret) {
        this.adjustAppSecret = adjustAppSecret;
    }

    public Map<String,AchievementItem> getAchievementConfig() {
        return achievementConfig;
    }

    public void setAchievementConfig(Map<String,AchievementItem> achievementConfig) {
        this.achievementConfig = achievementConfig;
    }

    /**
     * Both entrance switches start false until the config sets them.
     */
    public boolean isShowVipEntrance() {
        return showVipEntrance;
    }

    public void setShowVipEntrance(boolean showVipEntrance) {
        this.showVipEntrance = showVipEntrance;
    }

    public boolean isShowScanLoginEntrance() {
        return showScanLoginEntrance;
    }

    public void setShowScanLoginEntrance(boolean showScanLoginEntrance) {
        this.showScanLoginEntrance = showScanLoginEntrance;
    }

    public String getDaiKeAppId() {
        return daiKeAppId;
    }

    public void setDaiKeAppId(String daiKeAppId) {
        this.daiKeAppId = daiKeAppId;
    }

    public String getDaiKeSecret() {
        return daiKeSecret;
    }

    public void setDaiKeSecret(String daiKeSecret) {
        this.daiKeSecret = daiKeSecret;
    }

    public String getDaiKeToken() {
        return daiKeToken;
    }

    public void setDaiKeToken(String daiKeToken) {
        this.daiKeToken = daiKeToken;
    }

    public String getToutiaoAppId() {
        return toutiaoAppId;
    }

    public void setToutiaoAppId(String toutiaoAppId) {
        this.toutiaoAppId = toutiaoAppId;
    }

    public String getHonorAppId() {
        return honorAppId;
    }

    public void setHonorAppId(String honorAppId) {
        this.honorAppId = honorAppId;
    }

    public String getHonorCpId() {
        return honorCpId;
    }

    public void setHonorCpId(String honorCpId) {
        this.honorCpId = honorCpId;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public void setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
    }

    public String getFacebookAppInviteUrl() {
        return facebookAppInviteUrl;
    }

    public void setFacebookAppInviteUrl(String facebookAppInviteUrl) {
        this.facebookAppInviteUrl = facebookAppInviteUrl;
    }

    public String getIaaSdkKey() {
        return iaaSdkKey;
    }

    public void setIaaSdkKey(String iaaSdkKey) {
        this.iaaSdkKey = iaaSdkKey;
    }

    /**
     * Null until set, and it returns the stored list, so callers must check for null.
     */
    public List<String> getIaaAdUnitIDList() {
        return iaaAdUnitIDList;
    }

    public void setIaaAdUnitIDList(List<String> iaaAdUnitIDList) {
        this.iaaAdUnitIDList = iaaAdUnitIDList;
    }

    public String getTiktokAdsAppId() {
        return tiktokAdsAppId;
    }

    public void setTiktokAdsAppId(String tiktokAdsAppId) {
        this.tiktokAdsAppId = tiktokAdsAppId;
    }

    public String getTapClientId() {
        return tapClientId;
    }

    public void setTapClientId(String tapClientId) {
        this.tapClientId = tapClientId;
    }

    public String getTapClientToken() {
        return tapClientToken;
    }

    public void setTapClientToken(String tapClientToken) {
        this.tapClientToken = tapClientToken;
    }

    public String getForumEnvId() {
        return forumEnvId;
    }

    public void setForumEnvId(String forumEnvId) {
        this.forumEnvId = forumEnvId;
    }

    /**
     * Null until setMianyanProviderList runs.
     */
    public List<String> getMianyanProviderList() {
        return mianyanProviderList;
    }

    public void setMianyanProviderList(List<String> mianyanProviderList) {
        this.mianyanProviderList = mianyanProviderList;
    }

    public String getChuanglanAppId() {
        return chuanglanAppId;
    }

    public void setChuanglanAppId(String chuanglanAppId) {
        this.chuanglanAppId = chuanglanAppId;
    }

    public String getAliYunSecret() {
        return aliYunSecret;
    }

    public void setAliYunSecret(String aliYunSecret) {
        this.aliYunSecret = aliYunSecret;
    }

    public int getLoginRegisterType() {
        return loginRegisterType;
    }

    /**
     * Changes the result of isForbiddenLoginOrRegister on its next call, because that method reads
     * this field directly.
     */
    public void setLoginRegisterType(int loginRegisterType) {
        this.loginRegisterType = loginRegisterType;
    }

    public List<String> getEmailSuffixList() {
        return emailSuffixList;
    }

    public void setEmailSuffixList(List<String> emailSuffixList) {
        this.emailSuffixList = emailSuffixList;
    }

    public boolean isAdjustIndiaReport() {
        return adjustIndiaReport;
    }

    public void setAdjustIndiaReport(boolean adjustIndiaReport) {
        this.adjustIndiaReport = adjustIndiaReport;
    }

    /**
     * Getter for the upper-case SDKTraceLogReport field; false until set.
     */
    public boolean isSDKTraceLogReport() {
        return SDKTraceLogReport;
    }

    public void setSDKTraceLogReport(boolean SDKTraceLogReport) {
        this.SDKTraceLogReport = SDKTraceLogReport;
    }

    public boolean isSLSStopReport() {
        return SLSStopReport;
    }

    public void setSLSStopReport(boolean SLSStopReport) {
        this.SLSStopReport = SLSStopReport;
    }

    public boolean isReportPurchaseFromDap() {
        return reportPurchaseFromDap;
    }

    public void setReportPurchaseFromDap(boolean reportPurchaseFromDap) {
        this.reportPurchaseFromDap = reportPurchaseFromDap;
    }

    public boolean isShowDeviceManager() {
        return showDeviceManager;
    }

    public void setShowDeviceManager(boolean showDeviceManager) {
        this.showDeviceManager = showDeviceManager;
    }

    public String getWeiboAppKey() {
        return weiboAppKey;
    }

    public void setWeiboAppKey(String weiboAppKey) {
        this.weiboAppKey = weiboAppKey;
    }

    public String getWeiboRedirectUrl() {
        return weiboRedirectUrl;
    }

    public void setWeiboRedirectUrl(String weiboRedirectUrl) {
        this.weiboRedirectUrl = weiboRedirectUrl;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }

    public void setWechatAppId(String wechatAppId) {
        this.wechatAppId = wechatAppId;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public void setQqAppId(String qqAppId) {
        this.qqAppId = qqAppId;
    }

    public String getVipApi() {
        return vipApi;
    }

    public void setVipApi(String vipApi) {
        this.vipApi = vipApi;
    }

    public String getVipWebViewUrl() {
        return vipWebViewUrl;
    }

    public void setVipWebViewUrl(String vipWebViewUrl) {
        this.vipWebViewUrl = vipWebViewUrl;
    }

    public String getTermUrl() {
        return termUrl;
    }

    public void setTermUrl(String termUrl) {
        this.termUrl = termUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public String getUserRuleUrl() {
        return userRuleUrl;
    }

    public void setUserRuleUrl(String userRuleUrl) {
        this.userRuleUrl = userRuleUrl;
    }

    public String getChildrenSafetyUrl() {
        return childrenSafetyUrl;
    }

    public void setChildrenSafetyUrl(String childrenSafetyUrl) {
        this.childrenSafetyUrl = childrenSafetyUrl;
    }

    public String getPersonalInfoUrl() {
        return personalInfoUrl;
    }

    public void setPersonalInfoUrl(String personalInfoUrl) {
        this.personalInfoUrl = personalInfoUrl;
    }

    public String getThirdShareInfoUrl() {
        return thirdShareInfoUrl;
    }

    public void setThirdShareInfoUrl(String thirdShareInfoUrl) {
        this.thirdShareInfoUrl = thirdShareInfoUrl;
    }

    public String getPrivacyOutlineUrl() {
        return privacyOutlineUrl;
    }

    public void setPrivacyOutlineUrl(String privacyOutlineUrl) {
        this.privacyOutlineUrl = privacyOutlineUrl;
    }

    public String getOaidCert() {
        return oaidCert;
    }

    public void setOaidCert(String oaidCert) {
        this.oaidCert = oaidCert;
    }

    public String getKuaishouAppName() {
        return kuaishouAppName;
    }

    public void setKuaishouAppName(String kuaishouAppName) {
        this.kuaishouAppName = kuaishouAppName;
    }

    public String getKuaishouAppId() {
        return kuaishouAppId;
    }

    public void setKuaishouAppId(String kuaishouAppId) {
        this.kuaishouAppId = kuaishouAppId;
    }

    public String getGdtAppId() {
        return gdtAppId;
    }

    public void setGdtAppId(String gdtAppId) {
        this.gdtAppId = gdtAppId;
    }

    public String getGdtAppKey() {
        return gdtAppKey;
    }

    public void setGdtAppKey(String gdtAppKey) {
        this.gdtAppKey = gdtAppKey;
    }

    public boolean isShowAliRecommend() {
        return showAliRecommend;
    }

    public void setShowAliRecommend(boolean showAliRecommend) {
        this.showAliRecommend = showAliRecommend;
    }

    public String getAliPromotionalText() {
        return aliPromotionalText;
    }

    public void setAliPromotionalText(String aliPromotionalText) {
        this.aliPromotionalText = aliPromotionalText;
    }

    public boolean isForceBindOrRealName() {
        return forceBindOrRealName;
    }

    public void setForceBindOrRealName(boolean forceBindOrRealName) {
        this.forceBindOrRealName = forceBindOrRealName;
    }

    public String getGoogleClientId() {
        return googleClientId;
    }

    public void setGoogleClientId(String googleClientId) {
        this.googleClientId = googleClientId;
    }

    public String getLineChannelId() {
        return lineChannelId;
    }

    public void setLineChannelId(String lineChannelId) {
        this.lineChannelId = lineChannelId;
    }

    public String getHuaweiAbroadAppId() {
        return huaweiAbroadAppId;
    }

    public void setHuaweiAbroadAppId(String huaweiAbroadAppId) {
        this.huaweiAbroadAppId = huaweiAbroadAppId;
    }

    public String getTwitterConsumerKey() {
        return twitterConsumerKey;
    }

    public void setTwitterConsumerKey(String twitterConsumerKey) {
        this.twitterConsumerKey = twitterConsumerKey;
    }

    public String getTwitterConsumerSecret() {
        return twitterConsumerSecret;
    }

    public void setTwitterConsumerSecret(String twitterConsumerSecret) {
        this.twitterConsumerSecret = twitterConsumerSecret;
    }

    public String getTwitterCallbackUrl() {
        return twitterCallbackUrl;
    }

    public void setTwitterCallbackUrl(String twitterCallbackUrl) {
        this.twitterCallbackUrl = twitterCallbackUrl;
    }

    public String getTiktokAppkey() {
        return tiktokAppkey;
    }

    public void setTiktokAppkey(String tiktokAppkey) {
        this.tiktokAppkey = tiktokAppkey;
    }

    public String getTiktokRedirectUri() {
        return tiktokRedirectUri;
    }

    public void setTiktokRedirectUri(String tiktokRedirectUri) {
        this.tiktokRedirectUri = tiktokRedirectUri;
    }

    /**
     * Returns the outer map itself; null until set.
     */
    public Map<String,Map<String,String>> getAdjustReportJsonInfoMap() {
        return adjustReportJsonInfoMap;
    }

    public void setAdjustReportJsonInfoMap(Map<String,Map<String,String>> adjustReportJsonInfoMap) {
        this.adjustReportJsonInfoMap = adjustReportJsonInfoMap;
    }

    /**
     * Like the other report maps, this is null until set and returned as stored.
     */
    public Map<String,String> getAppFlyerReportMap() {
        return appFlyerReportMap;
    }

    public void setAppFlyerReportMap(Map<String,String> appFlyerReportMap) {
        this.appFlyerReportMap = appFlyerReportMap;
    }

    public String getFaceBookReportJson() {
        return faceBookReportJson;
    }

    public void setFaceBookReportJson(String faceBookReportJson) {
        this.faceBookReportJson = faceBookReportJson;
    }

    public Map<String,String> getFireBaseReportJsonInfoMap() {
        return fireBaseReportJsonInfoMap;
    }

    public void setFireBaseReportJsonInfoMap(Map<String,String> fireBaseReportJsonInfoMap) {
        this.fireBaseReportJsonInfoMap = fireBaseReportJsonInfoMap;
    }

    public Map<String,String> getKuaishouReportMap() {
        return kuaishouReportMap;
    }

    public void setKuaishouReportMap(Map<String,String> kuaishouReportMap) {
        this.kuaishouReportMap = kuaishouReportMap;
    }

    /**
     * Null until set, so callers must check before reading from it.
     */
    public ReportJsonInfo getReportJsonInfo() {
        return reportJsonInfo;
    }

    public void setReportJsonInfo(ReportJsonInfo reportJsonInfo) {
        this.reportJsonInfo = reportJsonInfo;
    }

    /**
     * Null until set; returns the stored list itself.
     */
    public List<String> getSlsLiteCommonParamsEvents() {
        return slsLiteCommonParamsEvents;
    }

    public void setSlsLiteCommonParamsEvents(List<String> slsLiteCommonParamsEvents) {
        this.slsLiteCommonParamsEvents = slsLiteCommonParamsEvents;
    }

    /**
     * The SLS log level as a number; 0 when the config gives none or no number.
     */
    public int getSlsLogLevel() {
        // Trims before parsing, so " 3 " gives 3. "", "3.5" or "high" throw and give 0, so a
        // configured "0" and a missing level read the same.
        try {
            return Integer.parseInt(slsLogLevel.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Null becomes "", which keeps the field non-null for the getter's trim.
     */
    public void setSlsLogLevel(String slsLogLevel) {
        this.slsLogLevel = slsLogLevel == null ? "" : slsLogLevel;
    }

    /**
     * The text value only; its on/off switch is daiKeEmailEnabled.
     */
    public String getDaiKeEmail() {
        return daiKeEmail;
    }

    public void setDaiKeEmail(String daiKeEmail) {
        this.daiKeEmail = daiKeEmail;
    }

    public boolean isDaiKeEmailEnabled() {
        return daiKeEmailEnabled;
    }

    /**
     * Same effect as setDaiKeEmail(boolean).
     */
    public void setDaiKeEmailEnabled(boolean daiKeEmailEnabled) {
        this.daiKeEmailEnabled = daiKeEmailEnabled;
    }

    /**
     * The feature switch that turns the agent (daike) email on.
     */
    public void setDaiKeEmail(boolean enabled) {
        // Overloading picks this form for a boolean argument. setDaiKeEmail(true) sets only the
        // switch and leaves the daiKeEmail text unchanged, while setDaiKeEmail("x") sets only the
        // text.
        this.daiKeEmailEnabled = enabled;
    }

    public Map<String, String> getTiktokReportMap() {
        return tiktokReportMap;
    }

    /**
     * Stores the map that getTiktokReportMap returns; this class has no setTiktokReportMap.
     */
    public void setTiktokReportJsonInfoMap(Map<String, String> tiktokReportMap) {
        this.tiktokReportMap = tiktokReportMap;
    }

    /**
     * The SDK debug switch of the Parkway feature switches (lilith_sdk_is_debug).
     */
    public boolean isSDKDebug() {
        // Read from the writable bundle on every call instead of from a field, so it follows
        // bundle changes at once. An absent key gives false, and this class has no setter for it.
        return SDKConfig.INSTANCE.getWritableConfigBundle().getBoolean("lilith_sdk_is_debug", false);
    }

    /**
     * Any register limit configured for accounts (login_register_limit_type other than 0).
     */
    public boolean isForbiddenLoginOrRegister() {
        // Any non-zero value counts, negative included: 2 or -1 give true, and only 0 gives false.
        return loginRegisterType != 0;
    }
}
