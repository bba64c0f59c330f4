/*
 * Classifies the active connection as a NetworkState value: WIFI, 2G or 3G each with a WAP
 * variant, or UNAVAILABLE. It tags that value with an extra label and the carrier name and keeps
 * the result in a static field, which later calls reuse unless they ask for a refresh.
 */
package sh.lilith.lilithforum.common.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {
    /**
     * Last computed state; null until the first call, then returned directly whenever refresh is
     * false.
     */
    private static NetworkState sNetworkState;

    public static NetworkState getNetworkState(Context context) {
        return getNetworkState(context, false);
    }

    public static NetworkState getNetworkState(Context context, boolean refresh) {
        if (!refresh && sNetworkState != null) {
            return sNetworkState;
        }
        ConnectivityManager conn = null;
        NetworkState state = null;
        NetworkInfo info = null;
        try {
            conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = conn.getActiveNetworkInfo();
            // Only a network that is connected or connecting counts as available, roaming or not.
            if (info != null && info.isConnectedOrConnecting()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    state = NetworkState.WIFI;
                }
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Subtypes up to NETWORK_TYPE_CDMA count as 2G and higher ones as 3G, so LTE
                    // (13) lands in the 3G branch; an extra info string containing "wap" selects
                    // the WAP variant.
                    if (info.getSubtype() <= TelephonyManager.NETWORK_TYPE_CDMA) {
                        if (isWapConnection(info.getExtraInfo())) {
                            state = NetworkState.WAP_2G;
                        } else {
                            state = NetworkState.NET_2G;
                        }
                    } else {
                        if (isWapConnection(info.getExtraInfo())) {
                            state = NetworkState.WAP_3G;
                        } else {
                            state = NetworkState.NET_3G;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A connected type other than Wi-Fi or mobile, an exception during the lookup, or no
        // connection at all ends up here as UNAVAILABLE.
        if (state == null) {
            state = NetworkState.UNAVAILABLE;
        }

        if (state == NetworkState.WIFI) {
            state.setExtra("wifi");
        } else if (info != null) {
            state.setExtra(getExtra(info));
        }

        // Runs for every outcome, including UNAVAILABLE; a null or empty operator name is recorded
        // as "unknown".
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager.getNetworkOperatorName();
        if (operator == null || operator.length() == 0) {
            state.setOperator("unknown");
        } else {
            state.setOperator(operator);
        }
        sNetworkState = state;
        return state;
    }

    /**
     * Prefers the network's extra info and falls back to the subtype name, such as "LTE", when the
     * extra info is null.
     */
    private static String getExtra(NetworkInfo info) {
        String extra = info.getExtraInfo();
        if (extra == null) {
            extra = info.getSubtypeName();
        }
        return extra;
    }

    public static boolean isWapConnection(String extra) {
        if (extra != null && extra.contains("wap")) {
            return true;
        }
        return false;
    }

    public static boolean isEnable(Context context) {
        // Forces a fresh lookup, which also replaces the cached state used by later non-refresh
        // calls.
        NetworkState state = getNetworkState(context, true);
        if (state == null) {
            return false;
        }
        return sNetworkState != NetworkState.UNAVAILABLE;
    }
}
