package sh.lilith.lilithforum.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithforum.common.web.Messager;
import sh.lilith.lilithforum.webview.JSBridgeManager;

/**
 * Tells the page which app a shared post went to, through the callback sharePost stored.
 */
public class SendActionReceiverBroadcast extends BroadcastReceiver {
    public static final String ACTION = "sh.lilith.lilithforum.ReceivedSendAction";
    public static final String EXTRA_TARGET = "target";

    private final WebView mWebView;

    public SendActionReceiverBroadcast(WebView webView) {
        mWebView = webView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String func = JSBridgeManager.getInstance().takeFunc("SHARE_POST");
        if (func == null || func.isEmpty()) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("target", intent.getStringExtra(EXTRA_TARGET));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Messager.postMessage(mWebView, func, true, data);
    }
}
