/*
 * Resolves a URL's host to a textual IP address and reads the active network's info from the
 * system connectivity service. Both helpers return null rather than throwing when input is missing
 * or the lookup fails, and log a warning on failure.
 */
package com.galnotra.sdk.base.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.galnotra.sdk.common.util.LLog
import java.net.InetAddress
import java.net.URL
import java.net.UnknownHostException

object NetworkUtil {
    private const val TAG = "NetworkUtil"

    @JvmStatic
    fun queryIPAddress(url: URL?): String? {
    
    
        if (url != null) {
    
    
            val host = url.host
            try {
    
    
                // getByName may block on a DNS query. An unresolvable host is caught below and
                // yields null.
                val address = InetAddress.getByName(host)
                return address.hostAddress
    
    
            } catch (e: UnknownHostException) {
    
    
                LLog.w(TAG, "queryIPAddress", e)
    
    
            }
        }
        return null
    }

    /**
     * 当前正在使用的网络信息
     */
    @JvmStatic
    fun getNetworkInfo(context: Context?): NetworkInfo? {
    
    
        if (context == null) return null
        var networkInfo: NetworkInfo? = null
        try {
    
    
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            networkInfo = connectivityManager?.activeNetworkInfo
        } catch (e: Throwable) {
    
    
            LLog.w(TAG, "getNetworkInfo", e)
        }
        return networkInfo
    }
}
