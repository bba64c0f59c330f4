/*
 * Passes account switch results from the LilithUILess SDK to the native layer through
 * callSwitchFinished, and lets native code start the switch-or-link flow. The observer is attached
 * in _start, so results are forwarded only after _start has run.
 */
package com.galnotra.sdk.special.uiless.jni;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.LilithUILess;

/**
 * 将切换账号结果回传给原生层
 */
public class UILessJniBridge extends JniBridge {

    public final UILessSDKObserver mObserver = new UILessSDKObserver() {
        @Override
        public void onSwitchAccountFailed(LoginType loginType, int errorCode) {
            // A null login type becomes TYPE_NONE so the getLoginType and getAuthType calls below
            // cannot fail on null.
            if (loginType == null) {
                loginType = LoginType.TYPE_NONE;
            }
            callSwitchFinished(false, errorCode, "Switch failed", loginType.getLoginType(),
                    loginType.getAuthType(), null, null);
        }

        @Override
        public void onSwitchAccountFinish(long appUid, String token, LoginType loginType) {
            if (loginType == null) {
                loginType = LoginType.TYPE_NONE;
            }
            // Success reports code 0, no message, and the uid as decimal text, so uid 1024 is sent
            // as "1024".
            callSwitchFinished(true, 0, null, loginType.getLoginType(),
                    loginType.getAuthType(), String.valueOf(appUid), token);
        }
    };

    @Override
    public void _start() {
        super._start();
        LilithSDK.getInstance(LilithUILess.class).addSDKObserver(mObserver);
    }

    @Override
    public void _switchOrBind() {
        LilithSDK.getInstance(LilithUILess.class).switchOrLinkAccount(getActivity());
    }
}
