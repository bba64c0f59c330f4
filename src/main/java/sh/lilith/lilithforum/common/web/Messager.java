/*
 * Sends results to the page by calling its ForumBridgeCallback with the data object plus "func"
 * and "code" fields, where code 0 means success and 1 means failure. The call is posted to the UI
 * thread because WebView methods must run there, while bridge methods are invoked off it. The
 * given data object is modified in place, and null becomes an empty object.
 */
package sh.lilith.lilithforum.common.web;

import android.webkit.WebView;

import org.json.JSONObject;

import sh.lilith.lilithforum.common.async.Async;

public class Messager {
    public static void postMessage(final WebView webView, final String func, final boolean code) {
        postMessage(webView, func, code, new JSONObject());
    }

    public static void postMessage(final WebView webView,
                                   final String func,
                                   final boolean code,
                                   JSONObject data) {
        if (data == null) {
            data = new JSONObject();
        }
        final JSONObject finalData = data;
        Async.runOnUiThread(() -> {
            try {
                finalData.put("func", func);
                finalData.put("code", code ? 0 : 1);
                webView.evaluateJavascript("javascript:ForumBridgeCallback(" + finalData + ")", null);
            } catch (Exception e){
                e.printStackTrace();
            }
        });
    }
}
