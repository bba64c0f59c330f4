/*
 * Reports the device's network kind to a Listener whenever it changes. The system's
 * default-network callback fires on availability, on a capability change and on loss. Each time,
 * getDeviceNetwork re-reads the active network, and the listener is called only when the kind
 * differs from the last one reported. registerNetworkCallback and unregisterNetworkCallback
 * bracket the watching. Unregistering forgets the last kind, so the next registration reports
 * afresh.
 */
package com.solravik.igame.tools.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Watches the default network and tells the listener each time its kind changes. Kinds are
 * "WIFI", "MOBILE", "ETHERNET", "OTHER" and "NONE".
 */
public class NetworkUtil {
    private static final String TAG = "[igame]";
    public static final String NETWORK_WIFI = "WIFI";
    public static final String NETWORK_MOBILE = "MOBILE";
    public static final String NETWORK_ETHERNET = "ETHERNET";
    public static final String NETWORK_OTHER = "OTHER";
    public static final String NETWORK_NONE = "NONE";

    public interface Listener {
        void onNetworkChanged(String network);
    }

    private final ConnectivityManager mConnectivityManager;
    private final Listener mListener;
    private boolean mRegistered = false;
    /**
     * Null until the first callback, so the first kind found always reaches the listener.
     */
    private String mLastNetwork = null;

    /**
     * All three events do the same thing: the Network argument is ignored and the active network
     * is read again.
     */
    private final ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            notifyIfChanged();
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            notifyIfChanged();
        }

        @Override
        public void onLost(Network network) {
            notifyIfChanged();
        }
    };

    public NetworkUtil(Context context, Listener listener) {
        // This may be null; registering then does nothing, and getDeviceNetwork answers NONE.
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mListener = listener;
    }

    /**
     * Anything but "NONE" (and the not-yet-known "UNKNOWN") counts as available.
     */
    public static boolean isNetworkAvailable(String network) {
        return network != null && !NETWORK_NONE.equals(network) && !"UNKNOWN".equals(network);
    }

    /**
     * Safe to call again while registered: the callback is registered only once.
     */
    public synchronized void registerNetworkCallback() {
        // This also returns when the service is missing, so mRegistered stays false.
        if (mRegistered || mConnectivityManager == null) {
            return;
        }
        try {
            mConnectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
            // Set only after the registration succeeds. An exception leaves it false, so a later
            // call can try again.
            mRegistered = true;
        } catch (Exception e) {
            Log.e(TAG, "registerNetworkCallback failed: " + e);
        }
    }

    public synchronized void unregisterNetworkCallback() {
        if (!mRegistered) {
            return;
        }
        try {
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        } catch (Exception e) {
            Log.e(TAG, "unregisterNetworkCallback failed: " + e);
        }
        // Cleared even if unregistering threw, so the object counts as unregistered either way.
        mRegistered = false;
        mLastNetwork = null;
    }

    public String getDeviceNetwork() {
        if (mConnectivityManager == null) {
            return NETWORK_NONE;
        }
        Network network = mConnectivityManager.getActiveNetwork();
        if (network != null) {
            NetworkCapabilities caps = mConnectivityManager.getNetworkCapabilities(network);
            if (caps != null) {
                // The order matters when a network has several transports: Wi-Fi wins over
                // cellular, and cellular over ethernet. For example, a network with both Wi-Fi and
                // cellular is reported as WIFI.
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return NETWORK_WIFI;
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return NETWORK_MOBILE;
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return NETWORK_ETHERNET;
                return NETWORK_OTHER;
            }
        }
        // Without capabilities the older network info still tells the kind.
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return NETWORK_ETHERNET;
            default:
                return NETWORK_OTHER;
        }
    }

    private void notifyIfChanged() {
        String network = getDeviceNetwork();
        // The network is read outside the lock and only compared and stored inside it; the
        // listener is called after the lock is released. For example, once WIFI has been reported,
        // a capabilities change that is still on WIFI returns here without calling the listener.
        synchronized (this) {
            if (network.equals(mLastNetwork)) {
                return;
            }
            mLastNetwork = network;
        }
        if (mListener != null) {
            mListener.onNetworkChanged(network);
        }
    }
}
