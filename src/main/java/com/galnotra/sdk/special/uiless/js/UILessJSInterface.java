/*
 * Lets a web page start the switch-or-link flow and receive its outcome. Each instance adds its
 * switchObserver to the LilithUILess SDK when constructed and removes it in onOwnerDestroyed. In
 * between, every switch success or failure is turned into a JSONObject and sent to the page as a
 * "switch" event through sendToWeb. Both outcomes use the same event name, so the page tells them
 * apart by the payload: failures carry an "error" object, successes carry "appUid" and "appToken".
 */
package com.galnotra.sdk.special.uiless.js;

import android.app.Activity;

import com.galnotra.sdk.JsBridgeTarget;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LilithSDKWebApi;
import com.galnotra.sdk.base.js.JSCall;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.LilithUILess;

import org.json.JSONException;
import org.json.JSONObject;

public class UILessJSInterface extends JsBridgeTarget {

    /**
     * Relays switch results to the page as a "switch" event; a null login type is reported as
     * TYPE_NONE, as the native bridge does.
     */
    public final UILessSDKObserver switchObserver = new UILessSDKObserver() {

        @Override
        public void onSwitchAccountFailed(LoginType loginType, int errorCode) {
            if (loginType == null) {
                loginType = LoginType.TYPE_NONE;
            }
            // params is created outside the try block, so if a put throws, the keys added before
            // it are still sent.
            JSONObject params = new JSONObject();
            try {
                JSONObject errorObj = new JSONObject();
                errorObj.put("code", errorCode);
                errorObj.put("message", "");

                params.put("error", errorObj);

                JSONObject loginTypeObj = new JSONObject();
                loginTypeObj.put("loginTypeValue", loginType.getLoginType());
                loginTypeObj.put("authTypeValue", loginType.getAuthType());
                // For example, failure code 5 with a null login type sends
                // {"error":{"code":5,"message":""},"loginType":{...}} holding TYPE_NONE's two
                // values.
                params.put("loginType", loginTypeObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendSwitchFailed(UILessJSInterface.this, "switch", params);
        }

        @Override
        public void onSwitchAccountFinish(long newAppUid, String newAppToken, LoginType loginType) {
            if (loginType == null) {
                loginType = LoginType.TYPE_NONE;
            }
            JSONObject params = new JSONObject();
            try {
                JSONObject loginTypeObj = new JSONObject();
                loginTypeObj.put("loginTypeValue", loginType.getLoginType());
                loginTypeObj.put("authTypeValue", loginType.getAuthType());
                params.put("loginType", loginTypeObj);
                params.put("appUid", String.valueOf(newAppUid));
                // With Android's org.json, putting a null value removes the key, so a null token
                // leaves "appToken" out of the event.
                params.put("appToken", newAppToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendSwitchFinish(UILessJSInterface.this, "switch", params);
        }
    };

    /**
     * Removes the switch observer when the activity holding the web view is destroyed.
     */
    @Override
    protected void onOwnerDestroyed() {
        LilithSDK.getInstance(LilithUILess.class).removeSDKObserver(switchObserver);
    }

    public UILessJSInterface(Activity activity, LilithSDKWebApi.ILilithWebView view) {
        super(activity, view);
        // Each new bridge registers its own observer, so every live bridge receives each switch
        // result until the activity holding its web view is destroyed.
        LilithSDK.getInstance(LilithUILess.class).addSDKObserver(switchObserver);
    }

    /**
     * Both helpers pass the event unchanged to sendToWeb on the given bridge.
     */
    public static void sendSwitchFinish(UILessJSInterface jsInterface, String action, JSONObject params) {
        jsInterface.sendToWeb(action, params);
    }

    public static void sendSwitchFailed(UILessJSInterface jsInterface, String action, JSONObject params) {
        jsInterface.sendToWeb(action, params);
    }

    @JSCall(name = "switch_or_link")
    public void switchOrLink(JSONObject jsonParams, JsBridgeTarget.JsCallback callback) {
        // jsonParams and callback are not used; the page learns the outcome only from the later
        // "switch" event.
        LilithSDK.getInstance(LilithUILess.class).switchOrLinkAccount(getActivity());
    }

}
