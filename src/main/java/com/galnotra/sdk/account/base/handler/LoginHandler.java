/*
 * Sends a login request and, on the response, builds the user, saves it and notifies observers.
 * login merges preset account data with the caller's map and picks cmd 8 or cmd 1 from the parsed
 * type. onReceive forwards failures as they are. On success it chooses the login type, preferring
 * the EXTRA_USER_LOGIN_TYPE name from the bundle, and parses the user. If parsing fails it reports
 * 10021010 as a failure; otherwise it saves the user before notifying observers. The context
 * argument of login is not used.
 */
package com.galnotra.sdk.account.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.account.base.helper.LoginResultHelper;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.presetdata.LLHLogPresetDataType;
import com.galnotra.sdk.presetdata.PresetDataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录（cmd 1）与自动登录（cmd 8）。登录策略授权成功后把授权信息交给 {@link #login}；
 * 结果保存为当前用户，并通过 LoginObserver 通知（成功时 args[1] 为登录方式的 type 值）
 */
public class LoginHandler extends BaseProtoHandler {
    private static final String TAG = "LoginHandler";

    /**
     * extra 中的用户登录方式（LoginType 的名称），自动登录时为所保存用户的登录方式
     */
    public static final String EXTRA_USER_LOGIN_TYPE = "user_login_type";

    public void login(SDKContext context, Map<String, String> loginInfo, Bundle extra) {
        // Preset values come first, so keys in loginInfo override them.
        Map<String, String> reqParams = new HashMap<>(PresetDataManager.INSTANCE.getPresetData(LLHLogPresetDataType.ACCOUNT));
        if (loginInfo != null) {
            reqParams.putAll(loginInfo);
        }
        LoginType loginType = LoginResultHelper.INSTANCE.loginTypeOf(reqParams);
        // For example, params with type set to auto login's value go to cmd 8. Everything else,
        // including unparseable types that map to TYPE_NONE, goes to cmd 1.
        int cmd = loginType == LoginType.TYPE_AUTO_LOGIN ? 8 : 1;
        LLog.d(TAG, "login: cmd = " + cmd + ", type = " + loginType);
        sendHttpsRequest(cmd, reqParams, extra);
    }

    @Override
    protected void onReceive(int cmdID, Map<String, String> sentParams, Bundle bundle, boolean isSuccess, int resultCode, JSONObject resultObj) {
        if (cmdID != 1 && cmdID != 8) {
            return;
        }
        if (!isSuccess) {
            LLog.re(TAG, "login failed: " + resultCode);
            notifyObservers(cmdID, false, resultCode, sentParams, resultObj);
            return;
        }
        LoginType loginType = LoginResultHelper.INSTANCE.loginTypeOf(sentParams);
        String userLoginType = bundle == null ? null : bundle.getString(EXTRA_USER_LOGIN_TYPE);
        if (userLoginType != null) {
            // valueOf throws IllegalArgumentException if the name matches no LoginType.
            loginType = LoginType.valueOf(userLoginType);
        }
        User user = LoginResultHelper.INSTANCE.parseUser(resultObj, loginType);
        if (user == null) {
            // A success response without a valid app_uid or token is turned into failure 10021010.
            notifyObservers(cmdID, false, 10021010, sentParams, resultObj);
            return;
        }
        // The user is saved before observers are notified, so callLogin's read of currentUser
        // returns this user.
        LoginResultHelper.INSTANCE.saveLoginUser(user);
        // On success the result code slot carries the login type's numeric value, not a server
        // code.
        notifyObservers(cmdID, true, loginType.getLoginType(), sentParams, resultObj);
    }
}
