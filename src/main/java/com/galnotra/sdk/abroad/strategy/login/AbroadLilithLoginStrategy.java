/*
 * A login strategy that offers no button view of its own. Before delegating to the parent login,
 * it copies the "player_id" option into loginInfo under "user_name".
 */
package com.galnotra.sdk.abroad.strategy.login;

import android.app.Activity;
import android.view.View;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.LilithLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

public class AbroadLilithLoginStrategy extends LilithLoginStrategy {

    public AbroadLilithLoginStrategy(Activity activity, LoginType loginType, BaseLoginStrategy.LoginCallback2 loginCallback) {
        super(activity, loginType, loginCallback);
    }

    @Override
    public View getLoginButton(int factor) {
        return null;
    }

    @Override
    public void login(Map<String, String> options) {
        // If "player_id" is absent, Map.get yields null, and that null is what gets stored as
        // user_name.
        loginInfo.putString("user_name", options.get("player_id"));
        super.login(options);
    }
}
