package com.galnotra.sdk;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * 页内浏览器：在给定容器中放一个 WebView，加载地址并处理返回
 */
public class BrowserController {

    private final Activity activity;
    private WebView webView;
    private boolean clearHistoryOnLoad;

    public BrowserController(Activity activity, FrameLayout container) {
        this.activity = activity;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A load asked to start a new history drops the pages before it once it is shown.
                if (clearHistoryOnLoad) {
                    clearHistoryOnLoad = false;
                    view.clearHistory();
                }
            }
        });
        container.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setTitle(String title) {
        activity.setTitle(title);
    }

    public void loadUrl(boolean clearHistory, String url) {
        if (webView == null) {
            return;
        }
        clearHistoryOnLoad = clearHistory;
        webView.loadUrl(url);
    }

    /**
     * 可以后退时后退并返回 true
     */
    public boolean handleBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void destroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
