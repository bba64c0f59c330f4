/*
 * WebChromeClient that forwards progress, title, console and file-chooser callbacks to a
 * replaceable client. When no client is set, it uses the base WebChromeClient behavior. The client
 * can be swapped or cleared at any time, and the next callback uses whichever is set then.
 * Callbacks other than these four always get the base behavior.
 */
package com.galnotra.sdk;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 把回调转给可替换的 WebChromeClient；没有设置时使用默认行为
 */
public class ChromeClientDelegate extends WebChromeClient {

    /**
     * Null means default handling.
     */
    private WebChromeClient mClient;

    public void setClient(WebChromeClient client) {
        mClient = client;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mClient != null) {
            mClient.onProgressChanged(view, newProgress);
        } else {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (mClient != null) {
            mClient.onReceivedTitle(view, title);
        } else {
            super.onReceivedTitle(view, title);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return mClient != null ? mClient.onConsoleMessage(consoleMessage) : super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The delegate's return value decides whether the file-chooser request is taken, so it is
        // passed straight back.
        return mClient != null ? mClient.onShowFileChooser(webView, filePathCallback, fileChooserParams)
                : super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
