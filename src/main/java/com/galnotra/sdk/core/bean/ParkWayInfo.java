/*
 * Models the configuration as a tree of Gson-mapped objects. Each top-level JSON section maps to
 * one field, usually a nested static class, exposed by a getter with no setter. A missing section
 * leaves its field null, and missing numeric or boolean keys stay 0 or false, so every getter
 * chain needs null checks. The classes declare no serialVersionUID, so Java serialization derives
 * one from each class's members, and a stored copy stops loading once those members change.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The Parkway configuration of this game and package (JSON, snake_case keys), as the Parkway
 * server or the local config asset gives it. SDKConfigManager copies it into ConfigParmsInfo.
 */
public class ParkWayInfo implements Serializable {

    /**
     * Holds the app id and the game id together. The whole object is null when the JSON has no
     * app_info, so check getAppInfo before reading either id.
     */
    @SerializedName("app_info")
    private AppInfo appInfo;
    /**
     * Holds the package name, channel, GM environment and two page URLs. Like every object-typed
     * field here, it stays null if the section is absent.
     */
    @SerializedName("pack_info")
    private PackInfo packInfo;
    /**
     * A single object of host strings. When base_url is absent this is null, not an instance whose
     * hosts are all null.
     */
    @SerializedName("base_url")
    private BaseUrl baseUrl;
    /**
     * Keyed by a language string, each value an ordered list of integers. Gson builds it from a
     * JSON object of arrays, and a key missing from that object gives null from get, not an empty
     * list.
     */
    @SerializedName("login_order_by_lang")
    private Map<String, List<Integer>> loginOrderByLang;
    /**
     * Only the ordered list of pay-way names is read from this section.
     */
    @SerializedName("pay_config")
    private PayConfig payConfig;
    /**
     * Gson skips every key in the captcha object except app_id, so extra server fields are dropped
     * without error.
     */
    @SerializedName("captcha")
    private Captcha captcha;
    @SerializedName("meta_info")
    private MetaInfo metaInfo;
    @SerializedName("appsflyer")
    private Appsflyer appsflyer;
    /**
     * The app token and app secret arrive together in this one object.
     */
    @SerializedName("adjust")
    private Adjust adjust;
    /**
     * Maps a string key to an AchievementItem. An absent section leaves this null rather than an
     * empty map, so check for null before iterating.
     */
    @SerializedName("achievement_config")
    private Map<String, AchievementItem> achievementConfig;
    /**
     * Only the log level string is read from sls_log.
     */
    @SerializedName("sls_log")
    private SlsLog slsLog;
    /**
     * Every switch inside is an int, so a switch missing from the JSON reads as 0.
     */
    @SerializedName("feature_switch")
    private FeatureSwitch featureSwitch;
    /**
     * The app id, secret, token and email all come from one daike object.
     */
    @SerializedName("daike")
    private Daike daike;
    @SerializedName("toutiao")
    private Toutiao toutiao;
    /**
     * The JSON key is honor, while the field and its getter use the name honorBean.
     */
    @SerializedName("honor")
    private HonorBean honorBean;
    @SerializedName("facebook")
    private Facebook facebook;
    @SerializedName("applovin")
    private ApplovinBean applovin;
    @SerializedName("tiktok_ads")
    private TiktokAdsBean tiktokAdsBean;
    @SerializedName("taptap")
    private TapBean tapBean;
    @SerializedName("forum")
    private ForumBean forumBean;
    /**
     * Parsed into MianyanConfigBean, whose only field is the provider_list string list.
     */
    @SerializedName("mianyan_config")
    private MianyanConfigBean mianyanConfig;
    /**
     * Parsed into ChuanglanBean, which keeps only the app_id string.
     */
    @SerializedName("chuanglan")
    private ChuanglanBean chuanglan;
    /**
     * Parsed into AliYunBean, which keeps only a secret string; the field name differs from the
     * JSON key aliyun.
     */
    @SerializedName("aliyun")
    private AliYunBean aliYunBean;
    @SerializedName("account_setting")
    private AccountSettingBean accountSettingBean;
    @SerializedName("weibo")
    private Weibo weibo;
    @SerializedName("wechat")
    private Wechat wechat;
    @SerializedName("vip_service")
    private VipService vipService;
    /**
     * The nested ParkWayInfo.UserAgreement below, whose strings may be null. Its seven fields
     * match the parameters of UserAgreement.create in the compliance package, which turns null
     * into "".
     */
    @SerializedName("user_agreement")
    private UserAgreement userAgreement;
    /**
     * Holds the OAID certificate as a single string.
     */
    @SerializedName("oaid")
    private Oaid oaid;
    @SerializedName("kuaishou")
    private Kuaishou kuaishou;
    @SerializedName("guang_dian_tong")
    private GuangDianTong guangDianTong;
    /**
     * Holds one boolean flag and one promotional text for the cashier.
     */
    @SerializedName("alipay")
    private Alipay alipay;
    @SerializedName("qq")
    private Qq qq;
    @SerializedName("google")
    private Google google;
    @SerializedName("line")
    private Line line;
    @SerializedName("huawei")
    private Huawei huawei;
    @SerializedName("twitter_share")
    private TwitterShare twitterShare;
    @SerializedName("twitter_login")
    private TwitterLogin twitterLogin;
    @SerializedName("tiktok")
    private Tiktok tiktok;
    /**
     * An absent report section makes getReport return null, not a Report holding 0.
     */
    @SerializedName("report")
    private Report report;

    /**
     * Every getter returns the parsed object itself, not a copy, so a change made through one
     * caller is seen by all holders of this ParkWayInfo.
     */
    public AppInfo getAppInfo() {
        return appInfo;
    }

    public PackInfo getPackInfo() {
        return packInfo;
    }

    public BaseUrl getBaseUrl() {
        return baseUrl;
    }

    /**
     * The map and its lists are the ones Gson built, so editing them edits this configuration.
     */
    public Map<String, List<Integer>> getLoginOrderByLang() {
        return loginOrderByLang;
    }

    public PayConfig getPayConfig() {
        return payConfig;
    }

    public Captcha getCaptcha() {
        return captcha;
    }

    public MetaInfo getMetaInfo() {
        return metaInfo;
    }

    public Appsflyer getAppsflyer() {
        return appsflyer;
    }

    public Adjust getAdjust() {
        return adjust;
    }

    /**
     * Null, not empty, when achievement_config is absent.
     */
    public Map<String, AchievementItem> getAchievementConfig() {
        return achievementConfig;
    }

    public SlsLog getSlsLog() {
        return slsLog;
    }

    /**
     * Null when feature_switch is absent, so guard this before calling any FeatureSwitch getter.
     */
    public FeatureSwitch getFeatureSwitch() {
        return featureSwitch;
    }

    public Daike getDaike() {
        return daike;
    }

    public Toutiao getToutiao() {
        return toutiao;
    }

    public HonorBean getHonorBean() {
        return honorBean;
    }

    public Facebook getFacebook() {
        return facebook;
    }

    public ApplovinBean getApplovin() {
        return applovin;
    }

    public TiktokAdsBean getTiktokAdsBean() {
        return tiktokAdsBean;
    }

    public TapBean getTapBean() {
        return tapBean;
    }

    public ForumBean getForumBean() {
        return forumBean;
    }

    /**
     * Null when mianyan_config is absent, and the provider list inside may itself be null.
     */
    public MianyanConfigBean getMianyanConfig() {
        return mianyanConfig;
    }

    public ChuanglanBean getChuanglan() {
        return chuanglan;
    }

    public AliYunBean getAliYunBean() {
        return aliYunBean;
    }

    public AccountSettingBean getAccountSettingBean() {
        return accountSettingBean;
    }

    public Weibo getWeibo() {
        return weibo;
    }

    public Wechat getWechat() {
        return wechat;
    }

    public VipService getVipService() {
        return vipService;
    }

    /**
     * Returns the nested ParkWayInfo.UserAgreement, not the compliance data class that shares its
     * simple name.
     */
    public UserAgreement getUserAgreement() {
        return userAgreement;
    }

    public Oaid getOaid() {
        return oaid;
    }

    public Kuaishou getKuaishou() {
        return kuaishou;
    }

    public GuangDianTong getGuangDianTong() {
        return guangDianTong;
    }

    public Alipay getAlipay() {
        return alipay;
    }

    public Qq getQq() {
        return qq;
    }

    public Google getGoogle() {
        return google;
    }

    public Line getLine() {
        return line;
    }

    public Huawei getHuawei() {
        return huawei;
    }

    public TwitterShare getTwitterShare() {
        return twitterShare;
    }

    public TwitterLogin getTwitterLogin() {
        return twitterLogin;
    }

    public Tiktok getTiktok() {
        return tiktok;
    }

    /**
     * Null when the report section is missing.
     */
    public Report getReport() {
        return report;
    }

    /**
     * App and game ids.
     */
    public static class AppInfo implements Serializable {
        /**
         * A String field even when the JSON gives a number, because Gson's string adapter accepts
         * a numeric token and keeps its text.
         */
        @SerializedName("app_id")
        private String appId;
        @SerializedName("game_id")
        private String gameId;

        public String getAppId() {
            return appId;
        }

        public String getGameId() {
            return gameId;
        }
    }

    /**
     * This package: name, channel, GM env and download pages.
     */
    public static class PackInfo implements Serializable {
        @SerializedName("pack_name")
        private String packName;
        /**
         * Channel id kept as text; no numeric parsing happens here.
         */
        @SerializedName("channel_id")
        private String channelId;
        @SerializedName("gm_env_id")
        private String gmEnvId;
        /**
         * mainUrl and distributionUrl are independent, so either may be null while the other is
         * set.
         */
        @SerializedName("main_url")
        private String mainUrl;
        @SerializedName("distribution_url")
        private String distributionUrl;

        public String getPackName() {
            return packName;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getGmEnvId() {
            return gmEnvId;
        }

        public String getMainUrl() {
            return mainUrl;
        }

        public String getDistributionUrl() {
            return distributionUrl;
        }
    }

    /**
     * Server hosts (full URLs with scheme).
     */
    public static class BaseUrl implements Serializable {
        /**
         * The single sdk host; sdkServerList below holds a list of hosts under its own key.
         */
        @SerializedName("sdk")
        private String sdk;
        /**
         * Keeps the JSON array order. It is null when the key is missing and empty when the array
         * is [].
         */
        @SerializedName("sdk_server_list")
        private List<String> sdkServerList;
        /**
         * Public, unlike the other BaseUrl fields, so it can be read or assigned directly as well
         * as through getParkH5Host.
         */
        @SerializedName("park_h5_host")
        public String parkH5Host;
        /**
         * The ipv6 host string, null when the config gives none.
         */
        @SerializedName("ipv6")
        private String ipv6;
        @SerializedName("scan_url")
        private String scanUrl;
        @SerializedName("captcha_url")
        private String captchaUrl;
        @SerializedName("fau_url")
        private String fauUrl;
        @SerializedName("device_score")
        private String deviceScore;
        @SerializedName("web_cashier")
        private String webCashier;
        @SerializedName("pluto_mall_server")
        private String plutoMallServer;
        @SerializedName("account_center_host")
        private String accountCenterHost;
        @SerializedName("diagnose")
        private String diagnose;
        /**
         * Web URL strings in JSON array order.
         */
        @SerializedName("web_url_list")
        private List<String> webUrlList;

        public String getSdk() {
            return sdk;
        }

        public List<String> getSdkServerList() {
            return sdkServerList;
        }

        public String getParkH5Host() {
            return parkH5Host;
        }

        public String getIpv6() {
            return ipv6;
        }

        public String getScanUrl() {
            return scanUrl;
        }

        public String getCaptchaUrl() {
            return captchaUrl;
        }

        public String getFauUrl() {
            return fauUrl;
        }

        public String getDeviceScore() {
            return deviceScore;
        }

        public String getWebCashier() {
            return webCashier;
        }

        public String getPlutoMallServer() {
            return plutoMallServer;
        }

        public String getAccountCenterHost() {
            return accountCenterHost;
        }

        public String getDiagnose() {
            return diagnose;
        }

        public List<String> getWebUrlList() {
            return webUrlList;
        }
    }

    /**
     * Order of the pay ways in the cashier.
     */
    public static class PayConfig implements Serializable {
        /**
         * Pay-way names in the order the JSON array lists them; the list is null when the key is
         * missing.
         */
        @SerializedName("pay_order_list")
        private List<String> payOrderList;

        public List<String> getPayOrderList() {
            return payOrderList;
        }
    }

    /**
     * Captcha service.
     */
    public static class Captcha implements Serializable {
        @SerializedName("app_id")
        private String appId;

        public String getAppId() {
            return appId;
        }
    }

    /**
     * Which environment this config belongs to ("prod" or a test one).
     */
    public static class MetaInfo implements Serializable {
        @SerializedName("environment")
        private String environment;

        public String getEnvironment() {
            return environment;
        }
    }

    /**
     * AppsFlyer.
     */
    public static class Appsflyer implements Serializable {
        @SerializedName("dev_key")
        private String devKey;

        public String getDevKey() {
            return devKey;
        }
    }

    /**
     * Adjust.
     */
    public static class Adjust implements Serializable {
        /**
         * The token and secret are separate strings, and either may be missing on its own.
         */
        @SerializedName("app_token")
        private String appToken;
        @SerializedName("app_secret")
        private String appSecret;

        public String getAppToken() {
            return appToken;
        }

        public String getAppSecret() {
            return appSecret;
        }
    }

    /**
     * SLS log level.
     */
    public static class SlsLog implements Serializable {
        /**
         * The level is kept as text; nothing here checks it against a fixed set.
         */
        @SerializedName("log_level")
        private String logLevel;

        public String getLogLevel() {
            return logLevel;
        }
    }

    /**
     * Agent (daike) recharge service.
     */
    public static class Daike implements Serializable {
        /**
         * Every Daike field is a String with no default, so each missing key leaves only that one
         * field null.
         */
        @SerializedName("app_id")
        private String appId;
        @SerializedName("secret")
        private String secret;
        @SerializedName("token")
        private String token;
        @SerializedName("email")
        private String email;

        public String getAppId() {
            return appId;
        }

        public String getSecret() {
            return secret;
        }

        public String getToken() {
            return token;
        }

        public String getEmail() {
            return email;
        }
    }

    /**
     * Toutiao (Ocean Engine).
     */
    public static class Toutiao implements Serializable {
        @SerializedName("app_id")
        private String appId;

        public String getAppId() {
            return appId;
        }
    }

    /**
     * Honor.
     */
    public static class HonorBean implements Serializable {
        @SerializedName("app_id")
        private String appId;
        /**
         * cp_id arrives next to app_id in the same honor object.
         */
        @SerializedName("cp_id")
        private String cpId;

        public String getAppId() {
            return appId;
        }

        public String getCpId() {
            return cpId;
        }
    }

    /**
     * Facebook.
     */
    public static class Facebook implements Serializable {
        @SerializedName("app_id")
        private String appId;
        /**
         * An invite URL string, independent of the app id above.
         */
        @SerializedName("app_invite_url")
        private String appInviteUrl;

        public String getAppId() {
            return appId;
        }

        public String getAppInviteUrl() {
            return appInviteUrl;
        }
    }

    /**
     * TikTok ads (business SDK).
     */
    public static class TiktokAdsBean implements Serializable {
        @SerializedName("app_id")
        private String appId;

        public String getAppId() {
            return appId;
        }
    }

    /**
     * TapTap.
     */
    public static class TapBean implements Serializable {
        @SerializedName("client_id")
        private String clientId;
        /**
         * client_token comes from the same taptap object as client_id.
         */
        @SerializedName("client_token")
        private String clientToken;

        public String getClientId() {
            return clientId;
        }

        public String getClientToken() {
            return clientToken;
        }
    }

    /**
     * Forum.
     */
    public static class ForumBean implements Serializable {
        /**
         * The forum env id is kept as text.
         */
        @SerializedName("forum_envid")
        private String forumEnvid;

        public String getForumEnvid() {
            return forumEnvid;
        }
    }

    /**
     * Weibo.
     */
    public static class Weibo implements Serializable {
        @SerializedName("app_key")
        private String appKey;
        /**
         * The redirect URL sits next to the app key in the weibo object.
         */
        @SerializedName("redirect_url")
        private String redirectUrl;

        public String getAppKey() {
            return appKey;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }
    }

    /**
     * WeChat.
     */
    public static class Wechat implements Serializable {
        @SerializedName("app_id")
        private String appId;

        public String getAppId() {
            return appId;
        }
    }

    /**
     * VIP service API and page.
     */
    public static class VipService implements Serializable {
        /**
         * api and web are two separate strings in the vip_service object.
         */
        @SerializedName("api")
        private String api;
        @SerializedName("web")
        private String web;

        public String getApi() {
            return api;
        }

        public String getWeb() {
            return web;
        }
    }

    /**
     * Agreement pages.
     */
    public static class UserAgreement implements Serializable {
        /**
         * The field order here differs from the compliance UserAgreement, where privacyUrl comes
         * first. When copying between the two, match fields by name rather than by position.
         */
        @SerializedName("term_url")
        private String termUrl;
        @SerializedName("privacy_url")
        private String privacyUrl;
        @SerializedName("user_rule_url")
        private String userRuleUrl;
        /**
         * The JSON key childsafety_url has no underscore inside childsafety, unlike the camel-case
         * childSafetyUrl in the compliance class.
         */
        @SerializedName("childsafety_url")
        private String childsafetyUrl;
        @SerializedName("personal_info_url")
        private String personalInfoUrl;
        @SerializedName("third_share_info_url")
        private String thirdShareInfoUrl;
        @SerializedName("privacy_outline_url")
        private String privacyOutlineUrl;

        public String getTermUrl() {
            return termUrl;
        }

        public String getPrivacyUrl() {
            return privacyUrl;
        }

        public String getUserRuleUrl() {
            return userRuleUrl;
        }

        public String getChildsafetyUrl() {
            return childsafetyUrl;
        }

        public String getPersonalInfoUrl() {
            return personalInfoUrl;
        }

        public String getThirdShareInfoUrl() {
            return thirdShareInfoUrl;
        }

        public String getPrivacyOutlineUrl() {
            return privacyOutlineUrl;
        }
    }

    /**
     * OAID certificate.
     */
    public static class Oaid implements Serializable {
        @SerializedName("cert")
        private String cert;

        public String getCert() {
            return cert;
        }
    }

    /**
     * Kuaishou.
     */
    public static class Kuaishou implements Serializable {
        /**
         * The kuaishou section carries a name string in addition to the app id.
         */
        @SerializedName("name")
        private String name;
        @SerializedName("app_id")
        private String appId;

        public String getName() {
            return name;
        }

        public String getAppId() {
            return appId;
        }
    }

    /**
     * Tencent ads (GDT).
     */
    public static class GuangDianTong implements Serializable {
        @SerializedName("app_id")
        private String appId;
        /**
         * The app key comes with the app id from the same guang_dian_tong object.
         */
        @SerializedName("app_key")
        private String appKey;

        public String getAppId() {
            return appId;
        }

        public String getAppKey() {
            return appKey;
        }
    }

    /**
     * Alipay cashier texts.
     */
    public static class Alipay implements Serializable {
        /**
         * A primitive boolean, so an absent key or a JSON null both leave it false.
         */
        @SerializedName("show_ali_recommend")
        private boolean showAliRecommend;
        /**
         * Promotional text, null when the key is missing.
         */
        @SerializedName("ali_promotional_text")
        private String aliPromotionalText;

        public boolean getShowAliRecommend() {
            return showAliRecommend;
        }

        public String getAliPromotionalText() {
            return aliPromotionalText;
        }
    }

    /**
     * QQ.
     */
    public static class Qq implements Serializable {
        @SerializedName("consumer_key")
        private String consumerKey;

        public String getConsumerKey() {
            return consumerKey;
        }
    }

    /**
     * Google sign-in.
     */
    public static class Google implements Serializable {
        @SerializedName("client_id")
        private String clientId;

        public String getClientId() {
            return clientId;
        }
    }

    /**
     * LINE.
     */
    public static class Line implements Serializable {
        @SerializedName("channel_id")
        private String channelId;

        public String getChannelId() {
            return channelId;
        }
    }

    /**
     * Huawei.
     */
    public static class Huawei implements Serializable {
        /**
         * abroad_app_id is the only value read from the huawei section.
         */
        @SerializedName("abroad_app_id")
        private String abroadAppId;

        public String getAbroadAppId() {
            return abroadAppId;
        }
    }

    /**
     * Twitter share.
     */
    public static class TwitterShare implements Serializable {
        /**
         * The key and secret come in one twitter_share object, separate from the twitter_login
         * section below.
         */
        @SerializedName("consumer_key")
        private String consumerKey;
        @SerializedName("consumer_secret")
        private String consumerSecret;

        public String getConsumerKey() {
            return consumerKey;
        }

        public String getConsumerSecret() {
            return consumerSecret;
        }
    }

    /**
     * Twitter login.
     */
    public static class TwitterLogin implements Serializable {
        /**
         * twitter_login supplies only the callback URL.
         */
        @SerializedName("callback_url")
        private String callbackUrl;

        public String getCallbackUrl() {
            return callbackUrl;
        }
    }

    /**
     * TikTok login.
     */
    public static class Tiktok implements Serializable {
        @SerializedName("client_key")
        private String clientKey;
        /**
         * The redirect URI is read alongside the client key from the tiktok object.
         */
        @SerializedName("redirect_uri")
        private String redirectUri;

        public String getClientKey() {
            return clientKey;
        }

        public String getRedirectUri() {
            return redirectUri;
        }
    }

    /**
     * Report switches.
     */
    public static class Report implements Serializable {
        /**
         * A primitive int, so a missing report_trac reads as 0.
         */
        @SerializedName("report_trac")
        private int reportTrac;

        public int getReportTrac() {
            return reportTrac;
        }
    }

    /**
     * Feature switches: 0 off, any other value on.
     */
    public static class FeatureSwitch implements Serializable {
        /**
         * Like every switch in FeatureSwitch, this is an int. A string that is not a number here
         * makes Gson throw JsonSyntaxException, which fails the whole parse.
         */
        @SerializedName("show_vip_entrance")
        private int showVipEntrance;
        @SerializedName("login_qrcode")
        private int loginQRCode;
        @SerializedName("daike_email")
        private int daikeEmail;
        @SerializedName("report_adjust_india")
        private int reportAdjustIndia;
        @SerializedName("sdk_sls")
        private int sdkSls;
        @SerializedName("report_ali_cp")
        private int reportALiCP;
        @SerializedName("show_device_manager")
        private int showDeviceManager;
        @SerializedName("diagnose_network")
        private int diagnoseNetwork;
        @SerializedName("is_vest")
        private int isVest;
        @SerializedName("is_vietnam")
        private int isVietnam;
        @SerializedName("is_vietnam_pb")
        private int isVietnamPb;
        @SerializedName("show_protocol_en")
        private int showProtocolEn;
        @SerializedName("show_lilith_element")
        private int showLilithElement;
        @SerializedName("show_origin")
        private int showOrigin;
        @SerializedName("show_term_view_by_server")
        private int showTermViewByServer;
        /**
         * is_debug is an int, not a boolean, so a JSON true here does not parse.
         */
        @SerializedName("is_debug")
        private int isDebug;
        @SerializedName("login_quick")
        private int loginQuick;
        @SerializedName("login_auto")
        private int loginAuto;
        @SerializedName("hide_cancel_account")
        private int hideCancelAccount;
        @SerializedName("show_far_light")
        private int showFarLight;
        @SerializedName("show_login_exit_sec_confirm")
        private int showLoginExitSecConfirm;
        @SerializedName("game_sls_report")
        private int gameSlsReport;
        @SerializedName("pup_auth")
        private int pupAuth;
        @SerializedName("logstore_accelerate")
        private int logstoreAccelerate;
        @SerializedName("alipay_agreement_sign")
        private int alipayAgreementSign;
        @SerializedName("login_qq")
        private int loginQq;
        @SerializedName("login_weibo")
        private int loginWeibo;
        @SerializedName("login_wechat")
        private int loginWechat;
        @SerializedName("login_twitter")
        private int loginTwitter;
        @SerializedName("login_google")
        private int loginGoogle;
        @SerializedName("login_facebook")
        private int loginFacebook;
        @SerializedName("login_tiktok")
        private int loginTikTok;
        @SerializedName("login_lilith")
        private int loginLilith;
        @SerializedName("login_google_play_games_services")
        private int loginGooglePalyGamesServices;
        @SerializedName("login_steam")
        private int loginSteam;
        /**
         * login_by_qrcode and login_qrcode above are two distinct keys, each with its own field
         * and getter.
         */
        @SerializedName("login_by_qrcode")
        private int loginByQrcode;
        @SerializedName("is_force_bind_or_real_name")
        private int isForceBindOrRealName;
        /**
         * The p_ switches run from here to p_wechat. Their getters are named getpRuStore through
         * getpDouYin and getPGoogle through getPWechat.
         */
        @SerializedName("p_ru_store")
        private int pRuStore;
        @SerializedName("p_oppo")
        private int pOppo;
        @SerializedName("p_honor")
        private int pHonor;
        @SerializedName("p_xiaomi")
        private int pXiaoMi;
        @SerializedName("p_vivo")
        private int pVivo;
        @SerializedName("p_douyin")
        private int pDouYin;
        @SerializedName("p_google")
        private int pGoogle;
        @SerializedName("p_ali")
        private int pAli;
        @SerializedName("p_wechat")
        private int pWechat;
        /**
         * This field and the two after it are public, so they can be set directly as well as
         * through Gson.
         */
        @SerializedName("charge_event_dap_datasource")
        public int chargeEventDapDataSource;
        @SerializedName("vietnam_verify")
        public int vietnamVerify;
        @SerializedName("vietnam_force_real_name")
        public int vietnamForceRealName;

        public int getShowVipEntrance() {
            return showVipEntrance;
        }

        public int getLoginQRCode() {
            return loginQRCode;
        }

        public int getDaikeEmail() {
            return daikeEmail;
        }

        public int getReportAdjustIndia() {
            return reportAdjustIndia;
        }

        public int getSdkSls() {
            return sdkSls;
        }

        public int getReportALiCP() {
            return reportALiCP;
        }

        public int getShowDeviceManager() {
            return showDeviceManager;
        }

        public int getDiagnoseNetwork() {
            return diagnoseNetwork;
        }

        public int getIsVest() {
            return isVest;
        }

        public int getIsVietnam() {
            return isVietnam;
        }

        public int getIsVietnamPb() {
            return isVietnamPb;
        }

        public int getShowProtocolEn() {
            return showProtocolEn;
        }

        public int getShowLilithElement() {
            return showLilithElement;
        }

        public int getShowOrigin() {
            return showOrigin;
        }

        public int getShowTermViewByServer() {
            return showTermViewByServer;
        }

        public int getIsDebug() {
            return isDebug;
        }

        public int getLoginQuick() {
            return loginQuick;
        }

        public int getLoginAuto() {
            return loginAuto;
        }

        public int getHideCancelAccount() {
            return hideCancelAccount;
        }

        public int getShowFarLight() {
            return showFarLight;
        }

        public int getShowLoginExitSecConfirm() {
            return showLoginExitSecConfirm;
        }

        public int getGameSlsReport() {
            return gameSlsReport;
        }

        public int getPupAuth() {
            return pupAuth;
        }

        public int getLogstoreAccelerate() {
            return logstoreAccelerate;
        }

        public int getAlipayAgreementSign() {
            return alipayAgreementSign;
        }

        public int getLoginQq() {
            return loginQq;
        }

        public int getLoginWeibo() {
            return loginWeibo;
        }

        public int getLoginWechat() {
            return loginWechat;
        }

        public int getLoginTwitter() {
            return loginTwitter;
        }

        public int getLoginGoogle() {
            return loginGoogle;
        }

        public int getLoginFacebook() {
            return loginFacebook;
        }

        public int getLoginTikTok() {
            return loginTikTok;
        }

        public int getLoginLilith() {
            return loginLilith;
        }

        public int getLoginGooglePalyGamesServices() {
            return loginGooglePalyGamesServices;
        }

        public int getLoginSteam() {
            return loginSteam;
        }

        public int getLoginByQrcode() {
            return loginByQrcode;
        }

        public int getIsForceBindOrRealName() {
            return isForceBindOrRealName;
        }

        /**
         * The lower-case p after get matches the field name pRuStore.
         */
        public int getpRuStore() {
            return pRuStore;
        }

        public int getpOppo() {
            return pOppo;
        }

        public int getpHonor() {
            return pHonor;
        }

        public int getpXiaoMi() {
            return pXiaoMi;
        }

        public int getpVivo() {
            return pVivo;
        }

        public int getpDouYin() {
            return pDouYin;
        }

        /**
         * Capital P here, unlike the getp getters above.
         */
        public int getPGoogle() {
            return pGoogle;
        }

        public int getPAli() {
            return pAli;
        }

        public int getPWechat() {
            return pWechat;
        }

        /**
         * Returns the same int that the public field exposes directly.
         */
        public int getChargeEventDapDataSource() {
            return chargeEventDapDataSource;
        }

        public int getVietnamVerify() {
            return vietnamVerify;
        }

        public int getVietnamForceRealName() {
            return vietnamForceRealName;
        }
    }
}
