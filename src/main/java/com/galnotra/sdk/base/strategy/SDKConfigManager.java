/*
 * Builds the SDK's runtime configuration from a parsed ParkWayInfo. initConfigInfo copies package,
 * app, URL, third-party and feature-switch values into a ConfigParmsInfo, then runs
 * initReportSwitch, initAbroadConfig and initDomesticConfig on that same object. initParkWaySwitch
 * separately writes switch values and manifest meta-data into a Bundle. initReportJsonInfo fills
 * the reporting maps from a ReportJsonInfo. The class keeps no state of its own; its methods
 * mutate the object passed in.
 */
package com.galnotra.sdk.base.strategy;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.ConfigParmsInfo;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.core.bean.AliYunBean;
import com.galnotra.sdk.core.bean.ChuanglanBean;
import com.galnotra.sdk.core.bean.MianyanConfigBean;
import com.galnotra.sdk.core.bean.ParkWayInfo;
import com.galnotra.sdk.core.bean.ReportJsonInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * SDK config
 */

public class SDKConfigManager {

    /**
     * Mutates configParamsInfo in place and returns the same instance. Sub-objects read here
     * without a null check, such as getPackInfo, getAppInfo, getBaseUrl, getCaptcha, getSlsLog,
     * getFeatureSwitch and getDaike, must be present, or a NullPointerException is thrown. Values
     * inside if blocks are optional and leave the existing field untouched when absent.
     */
    public ConfigParmsInfo initConfigInfo(ConfigParmsInfo configParamsInfo, ParkWayInfo parkWayInfo) {
        //替换baseUrl相关的所有数据
        configParamsInfo.setPackName(parkWayInfo.getPackInfo().getPackName());
        configParamsInfo.setGmEnvId(parkWayInfo.getPackInfo().getGmEnvId());
        configParamsInfo.setMainUrl(parkWayInfo.getPackInfo().getMainUrl());
        configParamsInfo.setDistributionUrl(parkWayInfo.getPackInfo().getDistributionUrl());
        configParamsInfo.setAppId(parkWayInfo.getAppInfo().getAppId());
        configParamsInfo.setGameId(parkWayInfo.getAppInfo().getGameId());
        configParamsInfo.setChannelId(parkWayInfo.getPackInfo().getChannelId());
        configParamsInfo.setH5HostUrl(parkWayInfo.getBaseUrl().parkH5Host);
        configParamsInfo.setSdkHostUrl(parkWayInfo.getBaseUrl().getSdk());
        configParamsInfo.setIpv6Url(parkWayInfo.getBaseUrl().getIpv6());
        configParamsInfo.setScanLoginUrl(parkWayInfo.getBaseUrl().getScanUrl());
        configParamsInfo.setCaptchaUrl(parkWayInfo.getBaseUrl().getCaptchaUrl());
        configParamsInfo.setFauUrl(parkWayInfo.getBaseUrl().getFauUrl());
        configParamsInfo.setDeviceScoreUrl(parkWayInfo.getBaseUrl().getDeviceScore());
        configParamsInfo.setWebCashierUrl(parkWayInfo.getBaseUrl().getWebCashier());
        configParamsInfo.setPlutoMallUrl(parkWayInfo.getBaseUrl().getPlutoMallServer());
        configParamsInfo.setLoginOrderByLang(parkWayInfo.getLoginOrderByLang());
        // Without a pay config, the pay order list keeps whatever value configParamsInfo already
        // had.
        if (parkWayInfo.getPayConfig() != null) {
            configParamsInfo.setPayOrderList(parkWayInfo.getPayConfig().getPayOrderList());
        }
        configParamsInfo.setAccountCenterHost(parkWayInfo.getBaseUrl().getAccountCenterHost());
        // Prefers the server-supplied host list. When it is null or empty, the single sdk host
        // becomes a one-element list, so host A gives [A]. Arrays.asList returns a fixed-size
        // list, so elements cannot be added to it.
        if (parkWayInfo.getBaseUrl().getSdkServerList() != null && parkWayInfo.getBaseUrl().getSdkServerList().size() > 0) {
            configParamsInfo.setSdkHostList(parkWayInfo.getBaseUrl().getSdkServerList());
        } else {
            List<String> sdkList = Arrays.asList(parkWayInfo.getBaseUrl().getSdk());
            configParamsInfo.setSdkHostList(sdkList);
        }
        configParamsInfo.setWebUrlList(parkWayInfo.getBaseUrl().getWebUrlList());
        configParamsInfo.setCaptchaAppId(parkWayInfo.getCaptcha().getAppId());
        // Debug state is true for any non-empty environment other than exactly prod; see
        // checkEnvironmentDebug.
        configParamsInfo.setParkWayEnvState(checkEnvironmentDebug(parkWayInfo.getMetaInfo().getEnvironment()));
        configParamsInfo.setDiagnoseUrl(parkWayInfo.getBaseUrl().getDiagnose());
        configParamsInfo.setAppFlyerToken(parkWayInfo.getAppsflyer().getDevKey());
        configParamsInfo.setAdjustAppToken(parkWayInfo.getAdjust().getAppToken());
        configParamsInfo.setAchievementConfig(parkWayInfo.getAchievementConfig());
        if (parkWayInfo.getMetaInfo() != null) {
            configParamsInfo.setParkwayEnv(parkWayInfo.getMetaInfo().getEnvironment());
        }
        configParamsInfo.setSlsLogLevel(parkWayInfo.getSlsLog().getLogLevel());
        // Feature switches arrive as ints and become booleans through getSwitchBooleanState, where
        // any non-zero value means on.
        configParamsInfo.setShowVipEntrance(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getShowVipEntrance()));
        configParamsInfo.setShowScanLoginEntrance(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getLoginQRCode()));
        configParamsInfo.setDaiKeAppId(parkWayInfo.getDaike().getAppId());
        configParamsInfo.setDaiKeSecret(parkWayInfo.getDaike().getSecret());
        configParamsInfo.setDaiKeToken(parkWayInfo.getDaike().getToken());
        configParamsInfo.setDaiKeEmail(parkWayInfo.getDaike().getEmail());
        // This call passes true only when the daikeEmail switch equals exactly 1, a stricter test
        // than the non-zero rule used for the other switches.
        configParamsInfo.setDaiKeEmail(parkWayInfo.getFeatureSwitch().getDaikeEmail() == 1);
        configParamsInfo.setAdjustAppSecret(parkWayInfo.getAdjust().getAppSecret());
        configParamsInfo.setToutiaoAppId(parkWayInfo.getToutiao().getAppId());
        // The Honor, Facebook, Applovin, TikTok Ads, Tap and forum sections are optional; when one
        // is absent, its fields keep their prior values.
        if (parkWayInfo.getHonorBean() != null) {
            configParamsInfo.setHonorAppId(parkWayInfo.getHonorBean().getAppId());
            configParamsInfo.setHonorCpId(parkWayInfo.getHonorBean().getCpId());
        }
        if (parkWayInfo.getFacebook() != null) {
            configParamsInfo.setFacebookAppId(parkWayInfo.getFacebook().getAppId());
        }
        if (parkWayInfo.getApplovin() != null) {
            configParamsInfo.setIaaSdkKey(parkWayInfo.getApplovin().getSdkKey());
            configParamsInfo.setIaaAdUnitIDList(parkWayInfo.getApplovin().getAdUnitIDList());
        }
        if (parkWayInfo.getTiktokAdsBean() != null) {
            configParamsInfo.setTiktokAdsAppId(parkWayInfo.getTiktokAdsBean().getAppId());
        }
        if (parkWayInfo.getTapBean() != null) {
            configParamsInfo.setTapClientId(parkWayInfo.getTapBean().getClientId());
            configParamsInfo.setTapClientToken(parkWayInfo.getTapBean().getClientToken());
        }
        if (parkWayInfo.getForumBean() != null) {
            configParamsInfo.setForumEnvId(parkWayInfo.getForumBean().getForumEnvid());
        }
        MianyanConfigBean mianyanConfigBean = parkWayInfo.getMianyanConfig();
        ChuanglanBean chuanglanBean = parkWayInfo.getChuanglan();
        // Unlike the guarded blocks around them, these two calls always write. They store null
        // when the bean is missing, which clears any earlier value.
        configParamsInfo.setMianyanProviderList(mianyanConfigBean != null ? mianyanConfigBean.getProviderList() : null);
        configParamsInfo.setChuanglanAppId(chuanglanBean != null ? chuanglanBean.getAppId() : null);
        AliYunBean aliYunBean = parkWayInfo.getAliYunBean();
        if (aliYunBean != null) {
            configParamsInfo.setAliYunSecret(aliYunBean.getSecret());
        }
        if (parkWayInfo.getAccountSettingBean() != null) {
            configParamsInfo.setLoginRegisterType(parkWayInfo.getAccountSettingBean().getLoginRegisterType());
            // The raw comma-separated suffix string is normalized before storing; see
            // parseEmailSuffixList.
            configParamsInfo.setEmailSuffixList(parseEmailSuffixList(parkWayInfo.getAccountSettingBean().getEmailSuffixList()));
        }
        // These helpers run after the common fields, and each writes into the same
        // configParamsInfo; their return values are not used because the object is mutated
        // directly.
        initReportSwitch(configParamsInfo, parkWayInfo);
        initAbroadConfig(configParamsInfo, parkWayInfo);
        initDomesticConfig(configParamsInfo, parkWayInfo);

        return configParamsInfo;
    }

    /**
     * 解析邮箱后缀列表
     * @param input 邮箱后缀字符串（多个后缀用英文逗号分隔）
     * @return List<String> 解析后的后缀列表
     */
    private static List<String> parseEmailSuffixList(String input) {
        // 检查空输入
        if (TextUtils.isEmpty(input)) {
            // Returns a fresh mutable empty list, so empty or null input yields [] rather than
            // null.
            return new ArrayList<>();
        }

        // 使用LinkedHashSet保持顺序并自动去重
        Set<String> resultSet = new LinkedHashSet<>();

        // 分割字符串并处理每个后缀
        String[] parts = input.split(",");
        // Example: " @@gmail.com, yahoo.com,gmail.com, @ " gives [gmail.com, yahoo.com]. Leading @
        // signs and spaces are stripped, the lone @ becomes empty and is dropped, and the
        // duplicate gmail.com is kept once, in its first position.
        for (String suffix : parts) {
            String trimmedSuffix = suffix.trim();
            // 移除所有前导@符号并修剪空格
            while (trimmedSuffix.startsWith("@")) {
                // Trimming inside the loop lets mixed forms reduce fully: "@ @example.com" becomes
                // "@example.com" and then "example.com".
                trimmedSuffix = trimmedSuffix.substring(1).trim();
            }
            // Empty pieces, such as the middle of "a,,b" or a part made only of @ signs, are
            // skipped.
            if (!trimmedSuffix.isEmpty()) {
                // 添加已去除@前缀的后缀
                resultSet.add(trimmedSuffix);
            }
        }

        // 转换回列表
        return new ArrayList<>(resultSet);
    }

    /**
     * Returns true for any non-empty value other than exactly prod, so test gives true, while
     * null, empty and prod give false. The comparison is case-sensitive, so PROD also gives true.
     */
    private boolean checkEnvironmentDebug(String env) {
        return !TextUtils.isEmpty(env) && !"prod".equals(env);
    }

    /**
     * Maps five report and display switches to booleans with the non-zero rule; getFeatureSwitch
     * must not return null here.
     */
    private ConfigParmsInfo initReportSwitch(ConfigParmsInfo configParmsInfo, ParkWayInfo parkWayInfo) {
        configParmsInfo.setAdjustIndiaReport(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getReportAdjustIndia()));
        configParmsInfo.setSDKTraceLogReport(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getSdkSls()));
        configParmsInfo.setSLSStopReport(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getReportALiCP()));
        configParmsInfo.setReportPurchaseFromDap(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().chargeEventDapDataSource));
        configParmsInfo.setShowDeviceManager(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getShowDeviceManager()));
        return configParmsInfo;
    }

    /**
     * @param switchValue 0,false; 其他,true
     * @return 开关是否打开
     */
    private boolean getSwitchBooleanState(int switchValue) {
        // Example: 0 gives false, while 1, 2 and -1 all give true.
        return switchValue != 0;
    }

    /**
     * 向Bundle中传递Park Way开关状态
     * @param bundle Bundle中会包含Google Play服务版本和Facebook ApplicationId相关信息
     * @param parkwayInfo 开关配置来源
     * @return 写入后的bundle
     */
    public Bundle initParkWaySwitch(Bundle bundle, ParkWayInfo parkwayInfo) {
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_diagnose_network", parkwayInfo.getFeatureSwitch().getDiagnoseNetwork());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_is_vest", parkwayInfo.getFeatureSwitch().getIsVest());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_is_vietnam", parkwayInfo.getFeatureSwitch().getIsVietnam());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_is_vietnam_pb", parkwayInfo.getFeatureSwitch().getIsVietnamPb());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_is_vietnam_verify_phone", parkwayInfo.getFeatureSwitch().vietnamVerify);
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_is_vietnam_force_realname", parkwayInfo.getFeatureSwitch().vietnamForceRealName);
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_show_protocol_en", parkwayInfo.getFeatureSwitch().getShowProtocolEn());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_lilith_logo", parkwayInfo.getFeatureSwitch().getShowLilithElement());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_show_ori_protocol", parkwayInfo.getFeatureSwitch().getShowOrigin());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_show_term_view_by_server", parkwayInfo.getFeatureSwitch().getShowTermViewByServer());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_is_debug", parkwayInfo.getFeatureSwitch().getIsDebug());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_quick", parkwayInfo.getFeatureSwitch().getLoginQuick());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_auto", parkwayInfo.getFeatureSwitch().getLoginAuto());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_hide_cancel_account", parkwayInfo.getFeatureSwitch().getHideCancelAccount());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_scan_login", parkwayInfo.getFeatureSwitch().getLoginQRCode());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_is_far_light", parkwayInfo.getFeatureSwitch().getShowFarLight());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_show_login_exit_sec_confirm", parkwayInfo.getFeatureSwitch().getShowLoginExitSecConfirm());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_game_sls_report", parkwayInfo.getFeatureSwitch().getGameSlsReport());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_pup_auth", parkwayInfo.getFeatureSwitch().getPupAuth());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_logstore_accelerate", parkwayInfo.getFeatureSwitch().getLogstoreAccelerate());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switch_p_ru_store", parkwayInfo.getFeatureSwitch().getpRuStore());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switch_p_oppo", parkwayInfo.getFeatureSwitch().getpOppo());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switch_p_honor", parkwayInfo.getFeatureSwitch().getpHonor());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switch_p_xiaomi", parkwayInfo.getFeatureSwitch().getpXiaoMi());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switch_p_vivo", parkwayInfo.getFeatureSwitch().getpVivo());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switch_p_dy", parkwayInfo.getFeatureSwitch().getpDouYin());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switch_p_g", parkwayInfo.getFeatureSwitch().getPGoogle());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switch_p_ali", parkwayInfo.getFeatureSwitch().getPAli());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switch_p_wt", parkwayInfo.getFeatureSwitch().getPWechat());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_pay_ali_sign_contract", parkwayInfo.getFeatureSwitch().getAlipayAgreementSign());

        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_qq", parkwayInfo.getFeatureSwitch().getLoginQq());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_weibo", parkwayInfo.getFeatureSwitch().getLoginWeibo());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_wechat", parkwayInfo.getFeatureSwitch().getLoginWechat());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_twitter", parkwayInfo.getFeatureSwitch().getLoginTwitter());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_google", parkwayInfo.getFeatureSwitch().getLoginGoogle());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_fb", parkwayInfo.getFeatureSwitch().getLoginFacebook());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_tiktok", parkwayInfo.getFeatureSwitch().getLoginTikTok());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_lilith", parkwayInfo.getFeatureSwitch().getLoginLilith());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_google_play_games_services", parkwayInfo.getFeatureSwitch().getLoginGooglePalyGamesServices());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_steam", parkwayInfo.getFeatureSwitch().getLoginSteam());
        AppUtils.putBoolValueToConfig(bundle, "lilith_sdk_switcher_login_by_qrcode", parkwayInfo.getFeatureSwitch().getLoginByQrcode());



        // The report trace value is stored as an int and the SLS log level as a string, not as
        // booleans like the switches above.
        AppUtils.putIntValueToConfig(bundle, "lilith_sdk_report_trac", parkwayInfo.getReport().getReportTrac());
        AppUtils.putStringValueToConfig(bundle, "lilith_sdk_report_log_level", parkwayInfo.getSlsLog().getLogLevel());

        // Manifest meta-data from the application context is copied only when present. A missing
        // Google Play services version or Facebook application ID leaves that key out of the
        // bundle rather than writing a default.
        Integer gmsCoreVersion = AppUtils.getMetaValue(SDKRuntime.getInstance().getApplicationContext(), "com.google.android.gms.version", Integer.class, null);
        if (gmsCoreVersion != null) {
            bundle.putInt("com.google.android.gms.version", gmsCoreVersion);
        }
        String facebookAppId = AppUtils.getMetaValue(SDKRuntime.getInstance().getApplicationContext(), "com.facebook.sdk.ApplicationId", String.class, null);
        if (facebookAppId != null) {
            bundle.putString("com.facebook.sdk.ApplicationId", facebookAppId);
        }

        return bundle;
    }

    /**
     * Fills login, VIP, agreement-link and ad-channel fields. The weibo, wechat, vipService,
     * userAgreement, kuaishou, guangDianTong, featureSwitch and qq sections are read without null
     * checks, while oaid and alipay are treated as optional.
     */
    private ConfigParmsInfo initDomesticConfig(ConfigParmsInfo configParmsInfo, ParkWayInfo parkWayInfo){
        configParmsInfo.setWeiboAppKey(parkWayInfo.getWeibo().getAppKey());
        configParmsInfo.setWechatAppId(parkWayInfo.getWechat().getAppId());
        configParmsInfo.setWeiboRedirectUrl(parkWayInfo.getWeibo().getRedirectUrl());
        configParmsInfo.setVipApi(parkWayInfo.getVipService().getApi());
        configParmsInfo.setVipWebViewUrl(parkWayInfo.getVipService().getWeb());
        configParmsInfo.setTermUrl(parkWayInfo.getUserAgreement().getTermUrl());
        configParmsInfo.setPrivacyUrl(parkWayInfo.getUserAgreement().getPrivacyUrl());
        configParmsInfo.setUserRuleUrl(parkWayInfo.getUserAgreement().getUserRuleUrl());
        configParmsInfo.setChildrenSafetyUrl(parkWayInfo.getUserAgreement().getChildsafetyUrl());
        configParmsInfo.setPersonalInfoUrl(parkWayInfo.getUserAgreement().getPersonalInfoUrl());
        configParmsInfo.setThirdShareInfoUrl(parkWayInfo.getUserAgreement().getThirdShareInfoUrl());
        configParmsInfo.setPrivacyOutlineUrl(parkWayInfo.getUserAgreement().getPrivacyOutlineUrl());
        // A missing oaid bean stores null and clears any earlier cert, whereas a missing alipay
        // bean below leaves its fields unchanged.
        configParmsInfo.setOaidCert(parkWayInfo.getOaid() != null ? parkWayInfo.getOaid().getCert() : null);
        configParmsInfo.setKuaishouAppName(parkWayInfo.getKuaishou().getName());
        configParmsInfo.setKuaishouAppId(parkWayInfo.getKuaishou().getAppId());
        configParmsInfo.setGdtAppId(parkWayInfo.getGuangDianTong().getAppId());
        configParmsInfo.setGdtAppKey(parkWayInfo.getGuangDianTong().getAppKey());
        if (parkWayInfo.getAlipay() != null) {
            configParmsInfo.setShowAliRecommend(parkWayInfo.getAlipay().getShowAliRecommend());
            configParmsInfo.setAliPromotionalText(parkWayInfo.getAlipay().getAliPromotionalText());
        }
        configParmsInfo.setForceBindOrRealName(getSwitchBooleanState(parkWayInfo.getFeatureSwitch().getIsForceBindOrRealName()));
        String qqAppId = parkWayInfo.getQq().getConsumerKey();
        // A null or empty consumer key does not overwrite an existing qqAppId.
        if (!TextUtils.isEmpty(qqAppId)) {
            configParmsInfo.setQqAppId(qqAppId);
        }
        return configParmsInfo;
    }

    /**
     * Writes the Google, Line, Facebook invite, Huawei, Twitter and TikTok fields; only the Line
     * bean is null-checked, so the other sections must be present.
     */
    private ConfigParmsInfo initAbroadConfig(ConfigParmsInfo configParamsInfo, ParkWayInfo parkWayInfo) {
        configParamsInfo.setGoogleClientId(parkWayInfo.getGoogle().getClientId());
        if (parkWayInfo.getLine() != null) {
            configParamsInfo.setLineChannelId(parkWayInfo.getLine().getChannelId());
        }
        configParamsInfo.setFacebookAppInviteUrl(parkWayInfo.getFacebook().getAppInviteUrl());
        configParamsInfo.setHuaweiAbroadAppId(parkWayInfo.getHuawei().getAbroadAppId());

        // The consumer key and secret come from the share section, while the callback URL comes
        // from the separate login section.
        configParamsInfo.setTwitterConsumerKey(parkWayInfo.getTwitterShare().getConsumerKey());
        configParamsInfo.setTwitterConsumerSecret(parkWayInfo.getTwitterShare().getConsumerSecret());
        configParamsInfo.setTwitterCallbackUrl(parkWayInfo.getTwitterLogin().getCallbackUrl());
        configParamsInfo.setTiktokAppkey(parkWayInfo.getTiktok().getClientKey());
        configParamsInfo.setTiktokRedirectUri(parkWayInfo.getTiktok().getRedirectUri());
        return configParamsInfo;
    }

    /**
     * report json
     * @param configParmsInfo 待写入的配置
     * @param reportJsonInfo 上报配置来源
     */
    public void initReportJsonInfo(ConfigParmsInfo configParmsInfo, ReportJsonInfo reportJsonInfo) {
        configParmsInfo.setAdjustReportJsonInfoMap(reportJsonInfo.getAdjustReportJsonInfoMap());
        configParmsInfo.setAppFlyerReportMap(reportJsonInfo.getAppFlyerReportMap());
        configParmsInfo.setFaceBookReportJson(reportJsonInfo.getFaceBookReportJson());
        configParmsInfo.setFireBaseReportJsonInfoMap(reportJsonInfo.getFireBaseReportJsonInfoMap());
        configParmsInfo.setKuaishouReportMap(reportJsonInfo.getKuaishouReportMap());
        configParmsInfo.setTiktokReportJsonInfoMap(reportJsonInfo.getTiktokReportMap());

        configParmsInfo.setReportJsonInfo(reportJsonInfo);

        List<String> commonParamsLogTypes = reportJsonInfo.getSLS().getCommonParamsLogTypes();
        configParmsInfo.setSlsLiteCommonParamsEvents(commonParamsLogTypes);
    }
}
