/*
 * Base for objects reachable from a page through the JS bridge. It holds the owning activity
 * weakly and the web view strongly. It watches the application's activity lifecycle and calls
 * onOwnerDestroyed when that activity is destroyed. Events go to the page by loading a javascript:
 * URL that calls window.lilithBridge.handleEvents. Both arguments are escaped into single-quoted
 * JavaScript string literals before the URL is built.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 网页 JS 桥的目标对象：用 {@link com.galnotra.sdk.base.js.JSCall} 标注的方法供 JS 调用，
 * 通过 {@link #sendEvent(String, JSONObject)} 向网页发送事件。
 */
public abstract class JsBridgeTarget {

    /**
     * JS 调用的结果回调
     */
    public interface JsCallback {

        void call(String name, LilithSDKWebApi.ILilithWebView webView, @Nullable JSONObject params);

        /**
         * The default result hook forwards to call, so an implementation only has to supply call.
         */
        default void onResult(String name, LilithSDKWebApi.ILilithWebView webView, @Nullable JSONObject params) {
            call(name, webView, params);
        }
    }

    /**
     * Weak, so a bridge that outlives its page does not keep the activity reachable. getActivity
     * returns null once the activity has been collected.
     */
    private final WeakReference<Activity> mActivityRef;

    private final LilithSDKWebApi.ILilithWebView mWebView;

    /**
     * Calls {@link #onOwnerDestroyed()} once the activity holding the web view is destroyed.
     */
    private final Application.ActivityLifecycleCallbacks mOwnerLifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityDestroyed(Activity activity) {
            // Registered on the Application, so this sees every activity being destroyed and acts
            // only on the owner. Unregistering first means onOwnerDestroyed runs at most once per
            // registration.
            if (activity == getActivity()) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                onOwnerDestroyed();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };

    public JsBridgeTarget(Activity activity, LilithSDKWebApi.ILilithWebView webView) {
        mActivityRef = new WeakReference<>(activity);
        mWebView = webView;
        // With a null activity nothing is registered, so onOwnerDestroyed is never called for this
        // bridge.
        if (activity != null) {
            activity.getApplication().registerActivityLifecycleCallbacks(mOwnerLifecycle);
        }
    }

    /**
     * The activity holding the web view is destroyed: a bridge releases what it registered here.
     */
    protected void onOwnerDestroyed() {
    }

    public Activity getActivity() {
        return mActivityRef.get();
    }

    public LilithSDKWebApi.ILilithWebView getWebView() {
        return mWebView;
    }

    /**
     * 向网页发送事件：window.lilithBridge.handleEvents(name, params)
     */
    public void sendEvent(String name, @Nullable JSONObject params) {
        sendToWeb(name, params);
    }

    public void sendToWeb(String name, @Nullable JSONObject params) {
        if (mWebView == null) {
            return;
        }
        // A null params stays null here and becomes the text "null" in toJsStringContent. The page
        // therefore receives the string 'null', not an empty argument.
        String paramStr = params == null ? null : params.toString();
        mWebView.llhLoadUrl(String.format(Locale.US, "javascript:window.lilithBridge.handleEvents('%s', '%s')",
                toJsStringContent(name), toJsStringContent(paramStr)));
    }

    /**
     * 作为 JS 单引号字符串内容：字母、数字、'_'、'-'、'.' 以外的字符写成 \\uXXXX
     */
    private static String toJsStringContent(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            } else {
                // Writes the char as lowercase four-digit hex, which JavaScript reads back as that
                // same character inside the quoted literal. A quote or backslash in the value
                // therefore cannot end or change the literal.
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
