/*
 * Tracks connectivity changes. On each CONNECTIVITY_ACTION broadcast it replaces the cached
 * NetworkInfo with a fresh one, read through the SDK's configured context. It then passes the old
 * and new values to the listener.
 */
package com.galnotra.sdk.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.NetworkEventListener;

public class NetworkInfoReceiver extends BroadcastReceiver {
    public NetworkInfo networkInfo;
    public NetworkEventListener listener;

    public NetworkInfoReceiver(NetworkEventListener listener) {
        this.listener = listener;
    }

    public void refreshNetworkInfo() {
        networkInfo = DeviceUtils.getNetworkInfo(SDKConfig.INSTANCE.getContext());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        // Captured before the refresh so the event carries the state from before the change. On
        // the first broadcast it is null unless refreshNetworkInfo was called beforehand.
        NetworkInfo previousInfo = networkInfo;
        refreshNetworkInfo();
        // 101: network state changed event, with the previous and the current network info
        listener.onEvent(new Object[]{101, previousInfo, networkInfo});
    }
}
