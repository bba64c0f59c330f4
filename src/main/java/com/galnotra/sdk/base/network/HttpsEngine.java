package com.galnotra.sdk.base.network;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.RealRequestParamsWrapper;
import com.galnotra.sdk.base.model.ConfigParmsInfo;
import com.galnotra.sdk.common.util.LLog;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * HTTP client of the SDK server. Paths without a host go to the configured SDK hosts
 * (ConfigParmsInfo.sdkHostList, first one first); the retrying calls move on to the next host when
 * one cannot be reached. Calls with an explicit host take it bare (callers strip the scheme), and
 * the scheme and port come from the configured URL with that host, so a configured
 * http://127.0.0.1:port is reached over plain HTTP on its own port; a host that no configured URL
 * names is reached over HTTPS on the given port.
 * <p>
 * Listeners run on OkHttp's threads: onSuccess(HTTP code, body, extra) for a 2xx answer,
 * onFail(HTTP code, exception, extra) for any other code, onFail(-2, exception, extra) when the
 * server cannot be reached. extra is the caller's Bundle, or an empty one when it gave none.
 */
public class HttpsEngine {
    private static final String TAG = "HttpsEngine";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final int ERR_NETWORK = -2;

    private static volatile HttpsEngine sInstance;
    private static volatile String sFinalHostUrl;

    private final OkHttpClient mClient;
    private RequestParamsWrapper mRequestParamsWrapper;

    public interface HttpRequestListener {
        void onSuccess(int code, String result, Bundle extra);

        void onFail(int code, Exception e, Bundle extra);
    }

    /**
     * Result of a synchronous call: success means a 2xx answer with a body.
     */
    public static class Response {
        private final int responseCode;
        private final String responseMsg;

        Response(int responseCode, String responseMsg) {
            this.responseCode = responseCode;
            this.responseMsg = responseMsg;
        }

        public boolean isSuccess() {
            return responseCode >= 200 && responseCode < 300 && responseMsg != null;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public String getResponseMsg() {
            return responseMsg;
        }
    }

    private HttpsEngine() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    public static HttpsEngine getInstance() {
        if (sInstance == null) {
            synchronized (HttpsEngine.class) {
                if (sInstance == null) {
                    sInstance = new HttpsEngine();
                }
            }
        }
        return sInstance;
    }

    /**
     * The SDK host that answered last, else the first configured one; null when none is configured.
     */
    public static String getFinalHostUrl() {
        if (sFinalHostUrl != null) {
            return sFinalHostUrl;
        }
        List<String> hosts = sdkHosts();
        return hosts.isEmpty() ? null : hosts.get(0);
    }

    public synchronized RequestParamsWrapper getRequestParamsWrapper() {
        if (mRequestParamsWrapper == null) {
            mRequestParamsWrapper = new RealRequestParamsWrapper(SDKConfig.INSTANCE.getContext());
        }
        return mRequestParamsWrapper;
    }

    // ---------------------------------------------------------------- SDK host, form POST

    public void postHttpsRequestAsync(String file, Map<String, String> params, HttpRequestListener listener) {
        postHttpsRequestAsync(file, params, null, listener);
    }

    public void postHttpsRequestAsync(String file, Map<String, String> params, Bundle extra, HttpRequestListener listener) {
        sendToSdkHosts(file, formBody(wrap(params)), true, extra, listener);
    }

    public void postHttpsRequestAsyncWithoutCommonParams(String file, Map<String, String> params, Bundle retryInfo,
                                                         HttpRequestListener listener) {
        sendToSdkHosts(file, formBody(params), true, retryInfo, listener);
    }

    /**
     * Blocks the calling thread; on a thread of its own only. A server that cannot be reached gives
     * a response with code -2 and no body.
     */
    public Response postHttpsRequestSync(String file, Map<String, String> params) {
        RequestBody body = formBody(wrap(params));
        IOException last = null;
        for (String host : sdkHosts()) {
            HttpUrl url = resolve(host, file);
            if (url == null) {
                continue;
            }
            try (okhttp3.Response response = mClient.newCall(post(url, body)).execute()) {
                sFinalHostUrl = host;
                return new Response(response.code(), response.body() == null ? null : response.body().string());
            } catch (IOException e) {
                last = e;
                LLog.w(TAG, "postHttpsRequestSync " + url + " failed", e);
            }
        }
        LLog.re(TAG, "postHttpsRequestSync " + file + " failed: " + last);
        return new Response(ERR_NETWORK, null);
    }

    // ---------------------------------------------------------------- SDK host, JSON body

    public void postHttpsJsonRequestAsync(String file, Map<String, String> params, Bundle extra, HttpRequestListener listener) {
        sendToSdkHosts(file, jsonBody(wrap(params)), true, extra, listener);
    }

    /**
     * file may carry its own query string; the common parameters are added to that query and the
     * body holds the caller's parameters alone.
     */
    public void postHttpsJsonUrlRequestAsync(String file, Map<String, String> params, Bundle extra, HttpRequestListener listener) {
        Map<String, String> common = wrap(null);
        List<HttpUrl> urls = new ArrayList<>();
        List<String> urlHosts = new ArrayList<>();
        for (String host : sdkHosts()) {
            HttpUrl url = resolve(host, file);
            if (url != null) {
                urls.add(withQuery(url, common));
                urlHosts.add(host);
            }
        }
        send(urls, urlHosts, jsonBody(params), true, extra, listener);
    }

    // ---------------------------------------------------------------- explicit host

    public void postHttpsRequestAsync(String host, int port, String file, Map<String, String> params, HttpRequestListener listener) {
        postHttpsRequestAsync(host, port, file, params, null, listener);
    }

    public void postHttpsRequestAsync(String host, int port, String file, Map<String, String> params, Bundle extra,
                                      HttpRequestListener listener) {
        sendToHost(host, port, file, formBody(wrap(params)), null, true, extra, listener);
    }

    public void postHttpsRequestAsyncNoRetry(String host, int port, String file, Map<String, String> params,
                                             HttpRequestListener listener) {
        sendToHost(host, port, file, formBody(wrap(params)), null, false, null, listener);
    }

    public void getHttpsRequestAsync(String host, int port, String file, Map<String, String> params, Bundle extra,
                                     HttpRequestListener listener) {
        sendToHost(host, port, file, null, wrap(params), true, extra, listener);
    }

    /**
     * A GET with the common parameters, sent again on failure when retryCount is above 0.
     */
    public void getHttpsRequestAsync(String host, int port, String file, Map<String, String> params, Bundle extra,
                                     HttpRequestListener listener, int retryCount) {
        sendToHost(host, port, file, null, wrap(params), retryCount > 0, extra, listener);
    }

    /**
     * A GET without the common parameters; params may be null.
     */
    public void getHttpsRequestAsyncWithNoParams(String host, int port, String file, Map<String, String> params, Bundle extra,
                                                 HttpRequestListener listener) {
        sendToHost(host, port, file, null, params, true, extra, listener);
    }

    // ---------------------------------------------------------------- plumbing

    private Map<String, String> wrap(Map<String, String> params) {
        return getRequestParamsWrapper().wrapRequestParams(params);
    }

    private static List<String> sdkHosts() {
        List<String> hosts = SDKConfig.INSTANCE.getConfigParams().getSdkHostList();
        if (hosts == null) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<>();
        for (String host : hosts) {
            if (!TextUtils.isEmpty(host)) {
                result.add(host);
            }
        }
        return result;
    }

    /**
     * Configured URLs that a bare host may stand for.
     */
    private static List<String> configuredUrls() {
        ConfigParmsInfo info = SDKConfig.INSTANCE.getConfigParams();
        List<String> urls = new ArrayList<>(sdkHosts());
        urls.add(info.getIpv6Url());
        urls.add(info.getCaptchaUrl());
        return urls;
    }

    /**
     * host is a configured URL (with scheme) or a bare host, possibly with ":port".
     */
    static HttpUrl baseUrl(String host, int port) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        if (host.contains("://")) {
            return HttpUrl.parse(host);
        }
        String bare = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        for (String configured : configuredUrls()) {
            HttpUrl url = configured == null ? null : HttpUrl.parse(configured.contains("://") ? configured : "https://" + configured);
            if (url == null) {
                continue;
            }
            String authority = url.host() + ":" + url.port();
            if (bare.equals(url.host()) || bare.equals(authority)) {
                return url;
            }
        }
        HttpUrl url = HttpUrl.parse("https://" + bare);
        if (url == null) {
            return null;
        }
        return bare.contains(":") ? url : url.newBuilder().port(port).build();
    }

    private static HttpUrl resolve(String host, String file) {
        HttpUrl base = baseUrl(host, 443);
        return base == null || file == null ? null : base.resolve(file);
    }

    private static HttpUrl withQuery(HttpUrl url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null && url.queryParameter(entry.getKey()) == null) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    private static RequestBody formBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder.build();
    }

    private static RequestBody jsonBody(Map<String, String> params) {
        JSONObject json = new JSONObject();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        json.put(entry.getKey(), entry.getValue());
                    }
                } catch (Exception ignore) {
                    // a key JSONObject refuses is left out
                }
            }
        }
        return RequestBody.create(json.toString(), JSON);
    }

    private static Request post(HttpUrl url, RequestBody body) {
        return new Request.Builder().url(url).post(body).build();
    }

    private void sendToSdkHosts(String file, RequestBody body, boolean retry, Bundle extra, HttpRequestListener listener) {
        List<String> hosts = sdkHosts();
        List<HttpUrl> urls = new ArrayList<>();
        List<String> urlHosts = new ArrayList<>();
        for (String host : hosts) {
            HttpUrl url = resolve(host, file);
            if (url != null) {
                urls.add(url);
                urlHosts.add(host);
            }
        }
        send(urls, urlHosts, body, retry, extra, listener);
    }

    /**
     * A retrying call to an explicit host tries it a second time when it cannot be reached.
     */
    private void sendToHost(String host, int port, String file, RequestBody body, Map<String, String> query, boolean retry,
                            Bundle extra, HttpRequestListener listener) {
        HttpUrl base = baseUrl(host, port);
        HttpUrl resolved = base == null || file == null ? null : base.resolve(file);
        HttpUrl url = resolved == null ? null : withQuery(resolved, query);
        List<HttpUrl> urls = new ArrayList<>();
        if (url != null) {
            urls.add(url);
            if (retry) {
                urls.add(url);
            }
        }
        send(urls, null, body, retry, extra, listener);
    }

    /**
     * Tries urls in order while they cannot be reached (only the first one without retry).
     * body null means GET.
     */
    private void send(final List<HttpUrl> urls, final List<String> sdkHosts, final RequestBody body, final boolean retry,
                      Bundle requestExtra, final HttpRequestListener listener) {
        // Listeners written in Kotlin declare extra and the body non-null, so neither is ever null.
        final Bundle extra = requestExtra != null ? requestExtra : new Bundle();
        if (urls.isEmpty()) {
            LLog.re(TAG, "no server address configured");
            if (listener != null) {
                listener.onFail(ERR_NETWORK, new IOException("no server address configured"), extra);
            }
            return;
        }
        enqueue(0, urls, sdkHosts, body, retry, extra, listener);
    }

    private void enqueue(final int index, final List<HttpUrl> urls, final List<String> sdkHosts, final RequestBody body,
                         final boolean retry, final Bundle extra, final HttpRequestListener listener) {
        final HttpUrl url = urls.get(index);
        Request.Builder builder = new Request.Builder().url(url);
        if (body == null) {
            builder.get();
        } else {
            builder.post(body);
        }
        LLog.d(TAG, "request " + url.scheme() + "://" + url.host() + ":" + url.port() + url.encodedPath());
        mClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (retry && index + 1 < urls.size()) {
                    LLog.w(TAG, "request " + url.encodedPath() + " failed, retry", e);
                    enqueue(index + 1, urls, sdkHosts, body, retry, extra, listener);
                    return;
                }
                LLog.re(TAG, "request " + url.encodedPath() + " failed: " + e);
                if (listener != null) {
                    listener.onFail(ERR_NETWORK, e, extra);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                int code = response.code();
                String result;
                try {
                    result = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                if (sdkHosts != null) {
                    sFinalHostUrl = sdkHosts.get(index);
                }
                if (listener == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    listener.onSuccess(code, result, extra);
                } else {
                    LLog.re(TAG, "request " + url.encodedPath() + " answered " + code);
                    listener.onFail(code, new IOException("HTTP " + code + " " + response.message()), extra);
                }
            }
        });
    }
}
