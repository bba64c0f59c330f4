/*
 * Enumerates login channels, each stored as a pair of a login type code and an auth type code,
 * with -1 where no auth type is used. parseValue finds a constant by its exact pair, and
 * getBindType maps selected channels to a bind code. isPlatformLogin classifies a channel by its
 * login code, while isThirdParty classifies it by identity.
 */
package com.galnotra.sdk.common.constant;

import java.io.Serializable;

/**
 * 登录渠道
 */
public enum LoginType implements Serializable {

    /**
     * Several constants share login type 1 and differ only by auth type, and two of them share the
     * same pair (1, 0).
     */
    TYPE_NONE(-1 , -1) ,
    TYPE_QUICK_LOGIN(0 , -1) ,                      // 匿名登录
    TYPE_COMMON_PLATFORM_LOGIN(1 , -1) ,            // 通用平台登录
    TYPE_LILITH_LOGIN(1 , 0) ,                      // 邮箱登录
    TYPE_MOBILE_LOGIN(1, 1),                        // 手机号登录
    TYPE_EMAIL_LOGIN(1, 0),                         // 邮箱登录
    TYPE_FACEBOOK_LOGIN(2 , -1) ,                   // facebook
    @Deprecated
    TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN(4 , -1) ,       // Google p, g(game) 登录
    TYPE_WECHAT_LOGIN(5 , -1) ,                     // 微信登录
    TYPE_WEIBO_LOGIN(13 , -1) ,                     // 微博登录
    TYPE_QQ_LOGIN(6 , -1) ,                         // QQ登录
    TYPE_AUTO_LOGIN(7 , -1) ,                       // 自动登录
    @Deprecated
    TYPE_VK_LOGIN(8 , -1) ,                         // Vkontakte登录
    TYPE_GOOGLE_LOGIN(9 , -1) ,                     // Google登录
    TYPE_LINE_LOGIN(10 , -1) ,                      // Line登录
    TYPE_TWITTER_LOGIN(11 , -1) ,                   // Twitter登录
    TYPE_TIKTOK_LOGIN(15 , -1) ,                    // TikTok登录
    TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN(14 , -1), // Google Play 游戏服务登录
    TYPE_DISCORD_LOGIN(-100 , -1) ,                 // Discord登录
    TYPE_INSTAGRAM_LOGIN(-101 , -1) ,               // Instagram登录
    TYPE_STEAM_LOGIN(16 , -1) ,                     // Steam登录
    TYPE_DOUYIN_LOGIN(25,-1),                       // 抖音登录
    TYPE_OPPO_LOGIN(27,-1),                         // oppo登录
    TYPE_HONOR_LOGIN(28,-1),                        // 荣耀登录
    TYPE_XIAOMI_LOGIN(29,-1),                       // 小米登录
    TYPE_VIVO_LOGIN(30,-1),                         // vivo登录
    TYPE_UNI_HUAWEI(31,-1),                             // 华为联运登录
    TYPE_UNI_OPPO(32,-1),                                     // OPPO联运登录
    TYPE_UNI_VIVO(33,-1),                                     // VIVO联运登录
    TYPE_UNI_HONOR(34,-1),                                     // 荣耀联运登录
    TYPE_UNI_MI(35,-1),                                       // 小米联运登录
    TYPE_UNI_TAPTAP(36,-1),                                     // taptap联运登录

    TYPE_XIAOHONGSHU_LOGIN(-102 , -1) ,              // 小红书登录
    TYPE_TAPTAP_LOGIN(-103 , -1) ,                   // taptap登录
    ;

    /**
     * Both fields are set once in the constructor and are not written anywhere else in this enum.
     */
    private int loginType ;
    private int authType ;

    private LoginType (int loginType  , int authType) {
        this.loginType = loginType ;
        this.authType = authType ;
    }

    public int getLoginType() {
        return this.loginType ;
    }

    /**
     * 获取绑定类型
     */
    public int getBindType() {
        // Returns a fixed code for each listed channel and -1 for all others. The -1 group
        // includes TYPE_NONE, TYPE_QUICK_LOGIN, TYPE_AUTO_LOGIN, the deprecated constants and the
        // four with negative login types. The codes do not always equal getLoginType, so the two
        // should not be used in place of each other.
        switch (this) {
            case TYPE_EMAIL_LOGIN:
                return 0;
            case TYPE_MOBILE_LOGIN:
                return 1;
            case TYPE_FACEBOOK_LOGIN:
                return 2;
            case TYPE_WECHAT_LOGIN:
                return 5;
            case TYPE_QQ_LOGIN:
                return 6;
            case TYPE_GOOGLE_LOGIN:
                return 9;
            case TYPE_LINE_LOGIN:
                return 10;
            case TYPE_TWITTER_LOGIN:
                return 11;
            case TYPE_WEIBO_LOGIN:
                return 13;
            case TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN:
                return 14;
            case TYPE_TIKTOK_LOGIN:
                return 15;
            case TYPE_STEAM_LOGIN:
                return 16;
            case TYPE_OPPO_LOGIN:
                return 27;
            case TYPE_HONOR_LOGIN:
                return 28;
            case TYPE_XIAOMI_LOGIN:
                return 29;
            case TYPE_VIVO_LOGIN:
                return 30;
            case TYPE_UNI_HUAWEI:
                return 23;
            case TYPE_DOUYIN_LOGIN:
                return 25;
            case TYPE_UNI_OPPO:
                return 32;
            case TYPE_UNI_VIVO:
                return 33;
            case TYPE_UNI_HONOR:
                return 34;
            case TYPE_UNI_MI:
                return 35;
            case TYPE_UNI_TAPTAP:
                return 36;
            default:
                return -1;
        }
    }

    public int getAuthType() {
        return this.authType ;
    }

    public static LoginType parseValue(int loginType , int authType){
        // Scans in declaration order and returns the first match, so the pair (1, 0) always yields
        // the earlier of its two constants and TYPE_EMAIL_LOGIN is never returned. An unknown pair
        // gives null.
        LoginType[] values = LoginType.values();
        if(values == null){
            return null ;
        }

        for(LoginType item : values){
            if(item.getLoginType() == loginType && item.getAuthType() == authType){
                return item;
            }
        }
        return null ;
    }

    public boolean isPlatformLogin(){
        // True for all four constants with login type 1, whatever their auth type.
        return this.loginType == 1;
    }

    public boolean isThirdParty() {
        // Uses identity checks rather than codes: every constant not in this list counts as third
        // party, including the TYPE_UNI_ and deprecated ones, so a new first-party constant must
        // be added here.
        return this != LoginType.TYPE_NONE
                && this != LoginType.TYPE_QUICK_LOGIN
                && this != LoginType.TYPE_COMMON_PLATFORM_LOGIN
                && this != LoginType.TYPE_LILITH_LOGIN
                && this != LoginType.TYPE_MOBILE_LOGIN
                && this != LoginType.TYPE_EMAIL_LOGIN
                && this != LoginType.TYPE_AUTO_LOGIN;
    }
}
