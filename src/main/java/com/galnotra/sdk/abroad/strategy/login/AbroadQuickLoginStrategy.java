/*
 * A quick-login strategy that builds its own CommonLoginButton with the quick-login background and
 * label. When a login fails and shouldShowErrorTip is set, it queues an error tip on the main
 * thread and then passes the result on to the parent unchanged.
 */
package com.galnotra.sdk.abroad.strategy.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galnotra.sdk.R;
import com.galnotra.sdk.abroad.widget.CommonLoginButton;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.QuickLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.CommonUtils;

import java.util.Map;

public class AbroadQuickLoginStrategy extends QuickLoginStrategy {

    public AbroadQuickLoginStrategy(Activity activity, LoginType loginType, BaseLoginStrategy.LoginCallback2 loginCallback) {
        super(activity, loginType, loginCallback);
    }

    @Override
    public View getLoginButton(int factor) {
        Activity activity = getActivity();
        // With no live Activity there is nothing to inflate a view into, so no button is returned.
        if (activity == null) {
            return null;
        }

        CommonLoginButton button = new CommonLoginButton(activity);
        // The background must be set on the button itself, because CommonLoginButton shifts its
        // label right by one eleventh of this drawable's intrinsic width at layout time.
        button.setBackgroundResource(R.drawable.lilith_sdk_abroad_quick_login);

        button.setText(R.string.lilith_sdk_abroad_quick_login_name);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(layoutParams);

        return button;
    }

    @Override
    public void onLoginResult(boolean isSucc, final int errorCode, Map<String, String> result) {
        if (!isSucc && shouldShowErrorTip) {
            // The result may arrive on a worker thread, so the tip is posted to the main looper.
            // The Activity is read again inside run because it may be gone by the time the post
            // executes.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        CommonUtils.showErrorTip(activity, errorCode);
                    }
                }
            });
        }

        // This runs synchronously, so the parent handles the result before the posted tip appears.
        super.onLoginResult(isSucc, errorCode, result);
    }
}
