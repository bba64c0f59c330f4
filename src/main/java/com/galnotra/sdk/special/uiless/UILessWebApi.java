/*
 * Provides one lazily created shared web API whose bridge list for each web view is the parent's
 * list plus a UILessJSInterface registered under the name "lilith".
 */
package com.galnotra.sdk.special.uiless;

import android.app.Activity;

import androidx.core.util.Pair;

import com.galnotra.sdk.JsBridgeTarget;
import com.galnotra.sdk.LilithSDKWebApi;
import com.galnotra.sdk.special.uiless.js.UILessJSInterface;

import java.util.List;

public class UILessWebApi extends LilithSDKWebApi {
    public static volatile UILessWebApi instance2;

    public static UILessWebApi getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the second check inside the lock stops two threads from both creating one.
        if (instance2 == null) {
            synchronized (UILessWebApi.class) {
                if (instance2 == null) {
                    instance2 = new UILessWebApi();
                }
            }
        }
        return instance2;
    }

    @Override
    public List<Pair<JsBridgeTarget, String>> buildJsInterfaces(Activity activity, ILilithWebView iLilithWebView) {
        List<Pair<JsBridgeTarget, String>> target = super.buildJsInterfaces(activity, iLilithWebView);

        target.add(new Pair<>(new UILessJSInterface(activity, iLilithWebView), "lilith"));
        return target;
    }
}
