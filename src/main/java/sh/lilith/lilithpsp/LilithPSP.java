package sh.lilith.lilithpsp;

import android.content.Context;
import android.text.TextUtils;

import sh.lilith.lilithpsp.common.Config;
import sh.lilith.lilithpsp.common.LilithPSPInternal;
import sh.lilith.lilithpsp.service.ParkService;

/**
 * The customer-service (PSP) entry: init, login with the player, then poll unread messages and
 * show the customer-service page.
 */
public class LilithPSP {

    /**
     * isGlobal picks the global servers rather than the mainland ones.
     */
    public static void init(Context context, boolean isGlobal) {
        LilithPSPInternal.getInstance().init(context);
        Config.getInstance().isGlobal = isGlobal;
    }

    public static void setParkServiceInstance(ParkService parkService) {
        Config.getInstance().parkService = parkService;
    }

    /**
     * Any value above 0 selects the test servers.
     */
    public static void setDebug(int debug) {
        Config.getInstance().pspIsDebug = debug > 0;
        PspParkConfig.pspDebugManuallySet = true;
    }

    public static void setParkSDKDebug(boolean isDebug) {
        Config.getInstance().lilithSDKIsDebug = isDebug;
    }

    public static void setCallback(LLFPSPCallback callback) {
        LilithPSPInternal.getInstance().setCallback(callback);
    }

    public static void startRedPointTimer() {
        LilithPSPInternal.getInstance().startRedPointTimer();
    }

    public static void showPageWithExtInfo(String extInfo) {
        LilithPSPInternal.getInstance().showPage(extInfo);
    }

    /**
     * platName names the platform the player came from; empty keeps "lilith".
     */
    public static void login(String appId, String appUid, String appToken, long roleId, String locale,
                             String pspAppId, String platName, String extInfo) {
        Config config = Config.getInstance();
        config.appId = appId == null ? "" : appId;
        config.appUid = appUid == null ? "" : appUid;
        config.appToken = appToken == null ? "" : appToken;
        config.roleId = String.valueOf(roleId);
        config.locale = locale == null ? "" : locale;
        config.pspAppId = pspAppId == null ? "" : pspAppId;
        if (!TextUtils.isEmpty(platName)) {
            config.platName = platName;
        }
        config.extInfo = extInfo == null ? "" : extInfo;
        if (config.parkService != null) {
            config.parkService.log("LilithPSP", "login appUid:" + config.appUid + " roleId:" + roleId + " pspAppId:" + config.pspAppId);
        }
    }
}
