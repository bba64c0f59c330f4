/*
 * Finishes the get_device_info reply. run adds the advertising id under google_aid when an
 * activity is present, then posts a MainThreadCallback to the main looper so the JS callback is
 * invoked on the UI thread. A failed put is only logged, and the reply still goes out without that
 * key.
 */
package com.galnotra.sdk.base.js;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.JsBridgeTarget;
import com.galnotra.sdk.common.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAidTask implements Runnable {
    public final LilithSDKJSInterface owner;
    public final Activity activity;
    public final JSONObject info;
    public final JsBridgeTarget.JsCallback callback;

    public GoogleAidTask(LilithSDKJSInterface owner, Activity activity, JSONObject info,
            JsBridgeTarget.JsCallback callback) {
        this.owner = owner;
        this.activity = activity;
        this.info = info;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            if (activity != null) {
                info.put("google_aid", DeviceUtils.getGoogleAdId(activity));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new MainThreadCallback(this));
    }

}
