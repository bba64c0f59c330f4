/*
 * Classifies the active connection as Wi-Fi, 2G or 3G mobile (each split into WAP or plain by the
 * APN extra info), or unavailable. It tags the result with an extra label and the carrier name.
 * The result is kept in a static field. getNetworkState(context) returns that cached value once
 * one exists, while the physicsCheck variant and isEnable recompute it every time and overwrite
 * the cache.
 */
package sh.lilith.lilithpsp.common.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

    /**
     * Holds the last computed state, shared by all callers; it stays null until the first
     * computation.
     */
    private static NetworkState sNetworkState;

    public static NetworkState getNetworkState(Context context) {
        return getNetworkState(context, false);
    }

    /**
     * @param context 上下文
     * @param physicsCheck 是否需要做物理检测
     * @return net work state
     */
    public static NetworkState getNetworkState(Context context, boolean physicsCheck) {
        // Without physicsCheck, a cached state is returned even if connectivity has changed since
        // it was computed.
        if (!physicsCheck && sNetworkState != null) {
            return sNetworkState;
        }

        NetworkState networkState = null;
        NetworkInfo info = null;
        try {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            info = connManager.getActiveNetworkInfo();
            // Only a network that is connected or connecting counts as usable, roaming or not.
            if (info != null && info.isConnectedOrConnecting()) {

                // Connected types other than Wi-Fi and mobile leave networkState null, so they end
                // up as UNAVAILABLE below.
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkState = NetworkState.WIFI;
                }
                // Subtypes numerically at or below NETWORK_TYPE_CDMA count as 2G, and all higher
                // subtypes count as 3G.
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // mobile network
                    if (info.getSubtype() <= TelephonyManager.NETWORK_TYPE_CDMA) {
                        if (isWapConnection(info.getExtraInfo())) {
                            networkState = NetworkState.WAP_2G;
                        } else {
                            networkState = NetworkState.NET_2G;
                        }
                    } else {
                        if (isWapConnection(info.getExtraInfo())) {
                            networkState = NetworkState.WAP_3G;
                        } else {
                            networkState = NetworkState.NET_3G;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        if (networkState == null) {
            networkState = NetworkState.UNAVAILABLE;
        }
        // Wi-Fi gets the fixed extra "wifi". Otherwise the extra is the APN name or, if that is
        // absent, the subtype name; setExtra is not called when there is no NetworkInfo.
        if (networkState == NetworkState.WIFI) {
            networkState.setExtra("wifi");
        } else {
            if (info != null) {
                networkState.setExtra(getExtra(info));
            }
        }


        // A null or empty carrier name is recorded as "unknown".
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getNetworkOperatorName();
        if (operator == null || operator.length() == 0) {
            networkState.setOperator("unknown");
        } else {
            networkState.setOperator(operator);
        }
        sNetworkState = networkState;
        return networkState;
    }

    private static String getExtra(NetworkInfo networkInfo) {
        String extraInfo = networkInfo.getExtraInfo();
        if (extraInfo == null) {
            return networkInfo.getSubtypeName();
        } else {
            return extraInfo;
        }
    }

    /**
     * This is a case-sensitive substring test, so "cmwap" matches but "CMWAP" does not.
     */
    public static boolean isWapConnection(String extraInfo) {
        return extraInfo != null && extraInfo.contains("wap");
    }

    /**
     * Forces a fresh check, then reports whether the refreshed cached state is anything other than
     * UNAVAILABLE.
     */
    public static boolean isEnable(Context context) {
        NetworkState networkState = getNetworkState(context, true);
        if (networkState == null) {
            return false;
        }
        return sNetworkState != NetworkState.UNAVAILABLE;
    }
}
