/*
 * Creates a WebView with JavaScript enabled and adds it, full size, to the ll_common_web_safe
 * frame of the given layout. Loading, titles, back navigation and file picking all go through that
 * view. A load can ask to drop the earlier history: loadUrl sets a flag, and the WebViewClient
 * reads and clears it when the page finishes. For file picking, the WebView's callback goes to the
 * listener first, then the chooser intent is launched with SDKBrowserActivity's request code.
 * After destroy the view is null, and loading and navigation calls do nothing.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.galnotra.sdk.base.activity.SDKBrowserActivity;

/**
 * 页内浏览器：在页面的安全区容器（ll_common_web_safe）中放一个 WebView，加载地址、标题、返回历史，
 * 页面加载完成回调，网页选择文件时启动系统选择器（结果由页面在 onActivityResult 里交回回调）
 */
public class BrowserController {

    /**
     * 网页请求选择文件时交出其回调
     */
    public interface FileChooserListener {
        void onFileChooser(ValueCallback<Uri[]> callback);
    }

    /**
     * 页面加载完成
     */
    public interface PageListener {
        void onPageFinished(WebView view, String url);
    }

    /**
     * Used to launch the file chooser and to set the window title.
     */
    private final Activity activity;
    private WebView webView;
    /**
     * Set by every loadUrl and consumed by the next onPageFinished.
     */
    private boolean clearHistoryOnLoad;
    private String title;
    private FileChooserListener fileChooserListener;
    private PageListener pageListener;

    /**
     * @param root 含安全区容器的布局，或该容器本身
     */
    public BrowserController(Activity activity, View root) {
        this.activity = activity;
        // findViewById also matches the view it is called on, which is why root may be the
        // container itself.
        FrameLayout container = root.findViewById(R.id.ll_common_web_safe);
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
                if (pageListener != null) {
                    pageListener.onPageFinished(view, url);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // With no listener there is nobody to receive the picked files, so the request is
                // declined.
                if (fileChooserListener == null) {
                    return false;
                }
                // The listener receives the callback before the chooser starts, so it is in place
                // when the result comes back.
                fileChooserListener.onFileChooser(callback);
                activity.startActivityForResult(params.createIntent(), SDKBrowserActivity.FILE_CHOOSER_REQUEST_CODE);
                return true;
            }
        });
        container.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setFileChooserListener(FileChooserListener listener) {
        fileChooserListener = listener;
    }

    public void setPageListener(PageListener listener) {
        pageListener = listener;
    }

    /**
     * Kept here as well as shown, because getTitle returns the stored value, not the activity's.
     */
    public void setTitle(String title) {
        this.title = title;
        activity.setTitle(title);
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return webView == null ? null : webView.getUrl();
    }

    public void loadUrl(String url) {
        loadUrl(false, url);
    }

    public void loadUrl(boolean clearHistory, String url) {
        if (webView == null) {
            return;
        }
        // Example: loadUrl(true, a) followed by onPageFinished for a clears the history once. A
        // later loadUrl(b) sets the flag back to false.
        clearHistoryOnLoad = clearHistory;
        webView.loadUrl(url);
    }

    /**
     * 可以后退时后退并返回 true
     */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public boolean handleBack() {
        return goBack();
    }

    public void destroy() {
        if (webView != null) {
            // Setting the field to null makes later load and navigation calls return early instead
            // of using a destroyed view.
            webView.destroy();
            webView = null;
        }
    }
}
