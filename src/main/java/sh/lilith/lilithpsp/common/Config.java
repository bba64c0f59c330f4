/*
 * Holds the PSP module's shared settings in one lazily created instance, with public fields that
 * callers set. getWebPageUrl and getAPIUrl first use a host string-resource override; otherwise
 * they pick a built-in address from the isGlobal, pspIsDebug and isFarLight flags. setLanguage
 * applies the stored locale code to a context through LocaleHelper.
 */
package sh.lilith.lilithpsp.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

import sh.lilith.lilithpsp.R;
import sh.lilith.lilithpsp.service.ParkService;

public class Config {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    public static volatile Config mInstance = null;

    public String appId = "";
    public String appUid = "";
    public String appToken = "";
    public String roleId = "";
    public String locale = "";
    public String pspAppId = "";

    /**
     * 自定义平台
     */
    public String platName = "lilith";

    /**
     * 未读消息数
     */
    public String total = "";

    /**
     * 额外参数
     */
    public String extInfo = "";

    /**
     * 是否debug
     */
    public boolean pspIsDebug = false;

    /**
     * 是否国际区
     */
    public boolean isGlobal = false;

    /**
     * 是否是farlight区
     */
    public boolean isFarLight = false;

    /**
     * SDK 是否debug
     */
    public boolean lilithSDKIsDebug = false;


    /**
     * Starts null and is assigned from outside this class.
     */
    public ParkService parkService = null;


    // API接口地址
    public final static String API_URL_RELEASE = "https://psp-api.studio-a.example";
    public final static String API_URL_RELEASE_FAR_LIGHT = "https://psp-api.studio-b.example";
    public final static String API_URL_RELEASE_CN = "https://psp-cn-api.studio-a.example";
    public final static String API_URL_DEV = "http://psp-test-api.studio-a.example";
    public final static String API_URL_DEV_FAR_LIGHT = "http://psp-test-api.studio-b.example";
    public final static String API_URL_DEV_CN = "http://psp-cn-test-api.studio-a.example";


    // web地址
    public final static String WEBPAGE_URL_RELEASE = "https://psp.studio-a.example/web-mono-ingame";
    public final static String WEBPAGE_URL_RELEASE_FAR_LIGHT = "https://psp.studio-b.example/web-mono-ingame";
    public final static String WEBPAGE_URL_RELEASE_CN = "https://psp-cn.studio-a.example/web-mono-ingame";
    public final static String WEBPAGE_URL_DEV = "http://psp-test.studio-a.example/web-mono-ingame";
    public final static String WEBPAGE_URL_DEV_FAR_LIGHT = "http://psp-test.studio-b.example/web-mono-ingame";
    public final static String WEBPAGE_URL_DEV_CN = "http://psp-cn-test.studio-a.example/web-mono-ingame";


    public final static String SENT_ACTION_RECEIVED_BROADCAST = "sh.lilith.lilithpsp.ReceivedSendAction";
    public final static String SENT_ACTION_RECEIVER_KEY = "sh.lilith.lilithpsp.key";
    public final static String SENT_ACTION_RECEIVER_VALUE = "sh.lilith.lilithpsp.value";

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private Config() {

    }

    /**
     * The first null check avoids locking once the instance exists. The second check, under the
     * class lock, stops two threads from each creating one.
     */
    public static Config getInstance() {
        if (mInstance == null) {
            synchronized (Config.class) {
                if (mInstance == null) {
                    mInstance = new Config();
                }
            }
        }
        return mInstance;
    }

    /**
     * Splits the stored code on underscores: "zh_CN" gives language zh and country CN, and "en"
     * gives language en with an empty country. A code such as "_" splits into no parts and is
     * skipped. The local variable locale shadows the field.
     */
    public void setLanguage(Context context){
        if(locale != null && !TextUtils.isEmpty(locale)){
            String[] splits = locale.split("_");
            Locale locale = null;
            if(splits.length >= 2){
                locale = new Locale(splits[0], splits[1]);
            }else if(splits.length == 1){
                locale = new Locale(splits[0]);
            }else{
                return;
            }
            LocaleHelper.setLocale(context, locale.getLanguage(), locale.getCountry());
        }
    }


    /**
     * A non-empty resource override wins. Otherwise a non-global setup picks the CN address by
     * pspIsDebug alone and ignores isFarLight. A global setup with pspIsDebug false and isFarLight
     * true gives WEBPAGE_URL_RELEASE_FAR_LIGHT.
     */
    public String getWebPageUrl(){
        String host = hostUrl(R.string.lilith_psp_webpage_url);
        if (!TextUtils.isEmpty(host)) return host;
        if(isGlobal){
            if(pspIsDebug){
                return isFarLight ? WEBPAGE_URL_DEV_FAR_LIGHT : WEBPAGE_URL_DEV;
            }else{
                return isFarLight ? WEBPAGE_URL_RELEASE_FAR_LIGHT : WEBPAGE_URL_RELEASE;
            }
        }else{
            return pspIsDebug?WEBPAGE_URL_DEV_CN:WEBPAGE_URL_RELEASE_CN;
        }
    }

    /**
     * Uses the same selection as getWebPageUrl, applied to the API resource and the API addresses.
     */
    public String getAPIUrl(){
        String host = hostUrl(R.string.lilith_psp_api_url);
        if (!TextUtils.isEmpty(host)) return host;
        if(isGlobal){
            if(pspIsDebug){
                return isFarLight ? API_URL_DEV_FAR_LIGHT : API_URL_DEV;
            }else{
                return isFarLight ? API_URL_RELEASE_FAR_LIGHT : API_URL_RELEASE;
            }
        }else{
            return pspIsDebug?API_URL_DEV_CN:API_URL_RELEASE_CN;
        }
    }

    /**
     * The host's setting (a string resource) that points the page or the API at another server;
     * empty keeps the addresses above.
     */
    private static String hostUrl(int setting) {
        // Reads through LilithPSPInternal's application context, so the result is empty until that
        // context exists.
        Context context = LilithPSPInternal.getInstance().getApplicationContext();
        return context == null ? "" : context.getString(setting);
    }

}
