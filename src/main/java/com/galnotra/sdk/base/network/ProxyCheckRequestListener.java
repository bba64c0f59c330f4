package com.galnotra.sdk.base.network;

import android.os.Bundle;

import com.galnotra.sdk.common.util.LLog;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Passes every result on to the wrapped listener. When a request fails and the check is on, it
 * first looks whether the device sends that request through a proxy and logs it with the request's
 * path, port and parameter names, since a proxy is the usual cause of such failures.
 */
public class ProxyCheckRequestListener implements HttpsEngine.HttpRequestListener {
    private static final String TAG = "ProxyCheckRequest";

    private final HttpsEngine.HttpRequestListener mListener;
    private final int mPort;
    private final String mFile;
    private final Map<String, String> mParams;
    private final boolean mCheckProxy;

    public ProxyCheckRequestListener(HttpsEngine.HttpRequestListener listener, int port, String file, Map<String, String> params) {
        this(listener, port, file, params, true);
    }

    public ProxyCheckRequestListener(HttpsEngine.HttpRequestListener listener, int port, String file, Map<String, String> params,
                                     boolean checkProxy) {
        this.mListener = listener;
        this.mPort = port;
        this.mFile = file;
        this.mParams = params;
        this.mCheckProxy = checkProxy;
    }

    @Override
    public void onSuccess(int code, String result, Bundle extra) {
        if (mListener != null) {
            mListener.onSuccess(code, result, extra);
        }
    }

    @Override
    public void onFail(int code, Exception e, Bundle extra) {
        if (mCheckProxy) {
            Proxy proxy = findProxy();
            if (proxy != null) {
                LLog.re(TAG, "request " + mFile + " (port " + mPort + ", params "
                        + (mParams == null ? "[]" : mParams.keySet()) + ") failed with " + code + " through proxy " + proxy.address());
            }
        }
        if (mListener != null) {
            mListener.onFail(code, e, extra);
        }
    }

    /**
     * The proxy the device would use for the SDK host, or null for a direct connection.
     */
    private Proxy findProxy() {
        try {
            String host = HttpsEngine.getFinalHostUrl();
            if (host == null) {
                return null;
            }
            URI uri = URI.create(host.contains("://") ? host : "https://" + host);
            ProxySelector selector = ProxySelector.getDefault();
            List<Proxy> proxies = selector == null ? null : selector.select(uri);
            if (proxies != null) {
                for (Proxy proxy : proxies) {
                    if (proxy.type() != Proxy.Type.DIRECT) {
                        return proxy;
                    }
                }
            }
        } catch (Exception ex) {
            LLog.w(TAG, "proxy check failed", ex);
        }
        return null;
    }
}
