/*
 * Bridges the SDK's customer-service interface to the LilithPSP library. onCreate initialises the
 * library with the SDK's foreign flag. setUpCustomerService registers a callback and, like
 * setUseRoleInfo, pushes the current user and role through setCustomerServiceUserInfo into a login
 * call, then starts the red point timer. The public fields hold the values sent at login, so
 * serviceKey, language and roleInfo must be set before setCustomerServiceUserInfo runs for them to
 * reach the library.
 */
package com.galnotra.sdk.base.customerservice.psp;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.CustomerServiceProxy;
import com.galnotra.sdk.ExtInfoConverter;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.Locale;

import sh.lilith.lilithpsp.LLFPSPCallback;
import sh.lilith.lilithpsp.LilithPSP;

public class CustomerService extends CustomerServiceProxy {

    /**
     * Parsed from roleInfo's role id. It keeps its previous value when roleInfo is null or its id
     * is empty, and becomes 0 on any exception during the lookup.
     */
    public long roleId;

    public String serviceKey = "";             // 客服管理keyName
    public String appId = "";                  // AppID
    public String appUid = "";                 // 账号UID
    public String appToken = "";               // 账号token
    public RoleInfo roleInfo = new RoleInfo();      // 游戏内角色信息
    public String language = "en";             // 需要展示的指定语言
    public String extInfo = "";                // 扩展信息：空串即可

    @Override
    public void onCreate(Context appContext) {
        // If reading the flag throws, init is skipped as well, because both calls share the try
        // block.
        boolean isForeign = false;
        try {
            isForeign = LilithSDK.getInstance().isForeign();
            LilithPSP.init(appContext.getApplicationContext(), isForeign);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void setCustomerServiceDebug(boolean isDebug) {
        // The library takes the flag as 1 or 0.
        LilithPSP.setDebug(isDebug ? 1 : 0);
    }

    @Override
    public void setUseRoleInfo(RoleInfo roleInfo) {
        // Stores the role, logs in again with it, then starts the red point timer; a null role
        // keeps the old roleId.
        this.roleInfo = roleInfo;
        setCustomerServiceUserInfo();
        LilithPSP.startRedPointTimer();
    }

    public void setCustomerServiceUserInfo() {
        try {
            User curUser = LilithSDK.getInstance().queryCurrentUser();
            if (curUser != null) {
                // Concatenation with "" turns the uid into its string form, whatever its type.
                appUid = curUser.getAppUid() + "";
                appToken = curUser.getAppToken();
            } else {
                appUid = "";
                appToken = "";
            }
            if (roleInfo != null){
                if (!TextUtils.isEmpty(roleInfo.getRoleId())) {
                    // A non-numeric role id throws NumberFormatException, which is caught. In
                    // that case roleId is reset to 0.
                    this.roleId = Long.valueOf(roleInfo.getRoleId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.roleId = 0;
            // A bad role id keeps the user fields read above; any other failure clears them.
            if (!(e instanceof NumberFormatException)) {
                appUid = "";
                appToken = "";
            }
        }
        // Runs even if the user lookup failed, so login proceeds with empty appUid and appToken.
        appId = LilithSDK.getInstance().getAppId();
        LilithPSP.setParkSDKDebug(SDKRuntime.getInstance().getConfigParmsInfo().isSDKDebug());
        // Sends whatever the fields hold at this moment, so the language and service key used
        // depend on whether setLocale and setUpCustomerService ran first.
        LilithPSP.login(appId, appUid, appToken, roleId, language, serviceKey, "", extInfo);
    }

    @Override
    public void setLocale(Locale locale) {
        // A null locale keeps the previous language, "en" by default.
        if (locale != null) {
            language = DeviceUtils.getLilithLanguageCode(locale);
        }
    }

    @Override
    public void setUpCustomerService(String serviceKey, final CustomerServiceInterface.CustomerServiceListener listener) {
        this.serviceKey = serviceKey;
        // Only the event id reaches the listener and the message text is dropped; with a null
        // listener, events are ignored.
        LilithPSP.setCallback(new LLFPSPCallback() {
            @Override
            public void callback(int eventID, String message) {
                if (listener != null){
                    listener.onReceiveNotification(eventID);
                }
            }
        });
        setCustomerServiceUserInfo();
        LilithPSP.startRedPointTimer();
    }

    @Override
    public void showCustomerServicePage(String extInfo) {
        // Uses the parameter, not the extInfo field, after conversion by ExtInfoConverter.
        LilithPSP.showPageWithExtInfo(ExtInfoConverter.convert(extInfo));
    }
}
