/*
 * Asks a login strategy for a third-party token, reports the outcome as an SDK observer event and
 * then finishes. The login type comes from the integer intent extra, which is matched back to a
 * LoginType by value. The strategy's callback feeds notifyResult.
 */
package com.galnotra.sdk.abroad.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.LoginPluginManager;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

/**
 * 取第三方登录凭证：用 extra "type"（登录方式代码）对应的登录策略执行取凭证动作（5），
 * 结果以 44 号事件（子类型 2）通知 SDK 观察者：成功与否、登录方式代码、凭证、错误码、第三方用户 ID。
 */
public class GetThirdPartyTokenActivity extends Activity {
    private static final String TAG = "GetThirdPartyToken";
    private static final int ACTION_ACQUIRE_TOKEN = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int type = getIntent().getIntExtra("type", -1);
        LoginType loginType = null;
        // Searches all LoginType values for the matching code. No match leaves null.
        for (LoginType item : LoginType.values()) {
            if (item.getLoginType() == type) {
                loginType = item;
                break;
            }
        }
        BaseLoginStrategy strategy = loginType == null ? null
                : LoginPluginManager.getInstance().getLoginStrategy(this, loginType, null);
        // An unknown type or a missing strategy reports failure with error -1 and an empty token
        // and user id.
        if (strategy == null) {
            LLog.w(TAG, "no login strategy for type " + type);
            notifyResult(false, type, null, -1, null);
            return;
        }
        strategy.doAction(ACTION_ACQUIRE_TOKEN, null, (success, errCode, data) -> notifyResult(success, type,
                data == null ? null : data.getString("token"), errCode,
                data == null ? null : data.getString("user_id")));
    }

    private void notifyResult(boolean success, int type, String token, int errCode, String userId) {
        // Event 44, subtype 2. Every value after success is sent as a string, with nulls as empty
        // strings.
        SDKRuntime.getInstance().notifyObservers(44, 2, success, String.valueOf(type),
                token == null ? "" : token, String.valueOf(errCode), userId == null ? "" : userId);
        // Finishes on every path, failure included.
        finish();
    }
}
