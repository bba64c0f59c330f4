/*
 * Shows a dialog screen that lists third-party login options, using a landscape or portrait layout
 * chosen from the current orientation. Tapping an enabled row asks FeatureManager for a login
 * strategy and starts binding, with this activity as the state listener. onLoginStart then stores
 * the strategy and its params, which the two observers use later. The observers are registered in
 * onResume and removed in onPause. Bind failures go to LoginErrorHandler, and successes go to
 * AccountSwitcher. An auth failure may open a captcha, and a valid captcha resubmits the login
 * with the ticket added.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galnotra.sdk.AccountSwitcher;
import com.galnotra.sdk.BindObserver;
import com.galnotra.sdk.CaptchaManager;
import com.galnotra.sdk.FeatureManager;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.LoginErrorHandler;
import com.galnotra.sdk.ThirdPartyAdapter;
import com.galnotra.sdk.ThirdPartyRegistry;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.List;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * UI-Less SDK 的「更多登录方式」界面。
 */
@NotifyLifeCycle
public class UILessMoreLoginActivity extends BaseDialogActivity implements AdapterView.OnItemClickListener, BaseLoginStrategy.LoginStateListener {
    public static final String TAG = "UILessMoreLoginActivity";

    /**
     * Replaced by the map passed to onLoginStart; captcha success copies it before adding fields,
     * so the stored map itself is not changed.
     */
    public Map<String, String> extraParams = new HashMap<>();
    /**
     * Stays null until onLoginStart runs, so a login failure would throw if it came before.
     */
    public BaseLoginStrategy loginStrategy;

    @Override
    public boolean shouldHideStatusBar() {
        return true;
    }

    @Override
    public boolean shouldHideNavigationBar() {
        return true;
    }

    @Override
    public void onDialogCancel() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to CaptchaManager so a captcha screen started from here
        // can deliver its outcome.
        CaptchaManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    public void onBackAction(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = getResources().getConfiguration().orientation;

        // Only the landscape and portrait values set a layout and lock the orientation.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_more_login_landscape);
            setScreenOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_more_login_portrait);
            setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
        }

        ListView lvLoginOption = (ListView) findViewById(R.id.rl_abroad_more_login_list);
        List<LoginType> optionArrayList = ThirdPartyRegistry.getThirdPartyItems();
        // The adapter and click listener are set only when the registry returns more than three
        // items. With three or fewer, the list gets no adapter and rows never reach onItemClick.
        if (3 < optionArrayList.size()) {
            lvLoginOption.setAdapter(new ThirdPartyAdapter(this, optionArrayList));
            lvLoginOption.setOnItemClickListener(this);
        }
        initWindow((Context) this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows whose view is disabled are ignored, so no strategy is looked up for them.
        if (!view.isEnabled()) {
            return;
        }
        // The row view's tag must hold an Integer login code, or the cast throws.
        LoginType loginType = LoginType.parseValue((Integer) view.getTag(), -1);
        // Passing this as the listener routes the strategy's onLoginStart and onLoginFinish calls
        // back to this activity.
        BaseLoginStrategy loginStrategy = FeatureManager.getInstance().getLoginStrategy(this, loginType, this);
        if (loginStrategy != null) {
            // When no strategy exists for the chosen type, the tap does nothing.
            loginStrategy.startBind();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the observers here and re-adding them in onResume keeps each one registered
        // exactly once while the screen is in front.
        unregisterObserver(loginListener);
        unregisterObserver(authListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerObserver(loginListener, 0);
        registerObserver(authListener, 0);
        hideSystemUi();
    }

    @Override
    public void onLoginFinish(int state, Map<String, String> params, BaseLoginStrategy strategy) {
    }

    @Override
    public void onLoginStart(int state, Map<String, String> params, BaseLoginStrategy strategy) {
        loginStrategy = strategy;
        extraParams = params;
    }

    /**
     * Receives the result of the bind flow started in onItemClick.
     */
    public final BindObserver loginListener = new BindObserver() {
        @Override
        public void onFail(int resultCode, Map<String, String> optArgs, JSONObject data) {
            LoginErrorHandler.handleLoginError(UILessMoreLoginActivity.this, resultCode, extraParams, loginStrategy);
        }

        @Override
        public void onSuccess(int resultCode, Map<String, String> optArgs, JSONObject data) {
            AccountSwitcher.getInstance().onLoginSuccess(UILessMoreLoginActivity.this);
        }
    };

    public final LoginObserver authListener = new LoginObserver() {
        @Override
        public void onFail(int resultCode, Map<String, String> optArgs, JSONObject data) {
            // handleAuthError returns true when it has taken over the failure, for example by
            // starting a captcha. Only when it returns false is the failure reported to
            // AccountSwitcher, tagged with the current strategy's type.
            if (!LoginErrorHandler.handleAuthError(UILessMoreLoginActivity.this, resultCode, optArgs, captchaListener)) {
                AccountSwitcher.getInstance().notifyLoginFailed(UILessMoreLoginActivity.this, loginStrategy.getType(), resultCode);
            }
        }

        @Override
        public void onSuccess(int resultCode, Map<String, String> optArgs, JSONObject data) {
            AccountSwitcher.getInstance().notifyLoginSuccess(UILessMoreLoginActivity.this);
        }
    };

    /**
     * Handles the captcha started from the auth failure path. It loops back to itself when the
     * captcha returns incomplete values.
     */
    public final CaptchaManager.CaptchaCallback captchaListener = new CaptchaManager.CaptchaCallback() {
        @Override
        public void onFail(String errMsg, int requestType) {
            LLog.d(TAG, "captcha onFail");
            // On captcha failure the user stays on this screen.
        }

        @Override
        public void onSuccess(String errMsg, String ticket, String randstr) {
            LLog.d(TAG, "captcha onSuccess: ticket = " + ticket + ", randStr = " + randstr);
            // Both the ticket and randstr must be non-empty to retry the login.
            if (!TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(randstr)) {
                // Copies the params from onLoginStart and adds the two captcha fields, then calls
                // login through the handler registered at index 0.
                HashMap<String, String> params = new HashMap<>(extraParams);
                params.put("captcha_ticket", ticket);
                params.put("captcha_randstr", randstr);
                ((LoginHandler) SDKRuntime.getInstance().getHandler(0)).login(params, null, loginStrategy);
                return;
            }
            // If either value is empty, the captcha is shown again with this same callback, so it
            // repeats until it returns both values or fails.
            CaptchaManager.getInstance().showCaptcha(UILessMoreLoginActivity.this, "qq", "", "", "", false, captchaListener);
        }
    };
}
