package sh.lilith.lilithforum.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import sh.lilith.lilithforum.common.web.Messager;

/**
 * Passes messages from outside the forum ("<pkg>.lilith.outside") to the page. Type 10000 is the
 * result of the bind-account request the page made with showBindAccount.
 */
public class OutsideBroadcast extends BroadcastReceiver {
    public static final int TYPE_BIND_RESULT = 10000;

    private final WebView mWebView;

    public OutsideBroadcast(WebView webView) {
        mWebView = webView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra("type", 0) == TYPE_BIND_RESULT) {
            Messager.postMessage(mWebView, "showBindAccount", intent.getBooleanExtra("success", false));
        }
    }
}
