/*
 * Ties two broadcast receivers to a WebView for the lifetime of an activity. One listens on the
 * package-specific outside action and the other on the fixed share-result action, and each
 * receives the WebView so it can forward events into the page. onCreate registers them, and
 * onDestroy must follow on the same activity because it unregisters both fields unconditionally.
 */
package sh.lilith.lilithforum.common.web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.webkit.WebView;

import sh.lilith.lilithforum.receivers.OutsideBroadcast;
import sh.lilith.lilithforum.receivers.SendActionReceiverBroadcast;

public class BroadcastReceiverManager {
    private BroadcastReceiver mReceiver;
    private BroadcastReceiver mSendActionReceiver;

    public void onCreate(Activity activity, WebView webView){
        registerReceivers(activity, webView);
    }

    public void onDestroy(Activity activity){
        activity.unregisterReceiver(mReceiver);
        activity.unregisterReceiver(mSendActionReceiver);
    }

    public void registerReceivers(Activity activity, WebView webView) {
        // 监听外部消息
        mReceiver = new OutsideBroadcast(webView);
        // From API 26 the flagged overload is used with RECEIVER_NOT_EXPORTED, so only broadcasts
        // from this app reach the receiver; older releases use the plain overload.
        if (Build.VERSION.SDK_INT >= 26) {
            activity.registerReceiver(mReceiver, new
                    IntentFilter(activity.getPackageName() + ".lilith.outside"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mReceiver, new IntentFilter(activity.getPackageName() + ".lilith.outside"));
        }

        // 监听分享类型渠道通知结果
        mSendActionReceiver = new SendActionReceiverBroadcast(webView);
        if (Build.VERSION.SDK_INT >= 26) {
            activity.registerReceiver(mSendActionReceiver, new
                    IntentFilter("sh.lilith.lilithforum.ReceivedSendAction"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mSendActionReceiver, new IntentFilter("sh.lilith.lilithforum.ReceivedSendAction"));
        }
    }
}
