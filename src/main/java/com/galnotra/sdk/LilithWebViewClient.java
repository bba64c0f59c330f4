/*
 * WebViewClient that gives an optional Callback the first say on each navigation and tells it when
 * a page finishes loading. Without a callback it behaves as the default client.
 */
package com.galnotra.sdk;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页客户端：页面的自定义链接（如 jsbridge://）交给 {@link Callback} 处理
 */
public class LilithWebViewClient extends WebViewClient {

    public interface Callback {
        /**
         * @return 已处理（不再由 WebView 加载）时为 true
         */
        boolean shouldHandleUrl(WebView view, String url);

        void onPageFinished(WebView view, String url);
    }

    private Callback mCallback;

    public LilithWebViewClient() {
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request-based overload forwards only the URL string, so both overloads share one
        // decision path.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // If the callback is absent or returns false, the URL falls back to the default handling.
        if (mCallback != null && mCallback.shouldHandleUrl(view, url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The callback runs after the framework's own onPageFinished. It can be replaced or
        // cleared to null through setCallback at any time.
        if (mCallback != null) {
            mCallback.onPageFinished(view, url);
        }
    }
}
