/*
 * Runs a Twitter OAuth page in a WebView and returns the callback url once the browser reaches it.
 * Both shouldOverrideUrlLoading and onPageStarted pass urls to handleUrl. handleUrl decides
 * whether the url is the callback and, on the first match only, sets RESULT_OK and closes;
 * mFinished records that this happened.
 */
package com.galnotra.sdk.base.strategy.login.twitter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.util.LLog;

/**
 * Twitter OAuth 授权页：加载 extra_url，页面跳到回调地址（ConfigParmsInfo.twitterCallbackUrl，
 * 带 oauth_token 与 oauth_verifier）时以 RESULT_OK 返回，extra_callback 为该地址；返回键为 RESULT_CANCELED。
 */
public class AuthWebActivity extends Activity {
    private static final String TAG = "AuthWebActivity";

    private WebView mWebView;
    private boolean mFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is applied before the url check, so it is set even when the page closes right
        // away.
        String url = getIntent().getStringExtra("extra_url");
        String title = getIntent().getStringExtra("extra_title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        if (TextUtils.isEmpty(url)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading the callback url itself.
                return handleUrl(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The initial loadUrl does not go through shouldOverrideUrlLoading, so the url is
                // checked here as well; super runs only for pages that are not the callback.
                if (!handleUrl(url)) {
                    super.onPageStarted(view, url, favicon);
                }
            }
        });
        setContentView(mWebView);
        mWebView.loadUrl(url);
    }

    /**
     * True when the url is the callback: the result is returned and the page closes.
     */
    private boolean handleUrl(String url) {
        // The callback url is read from config on every call. A url matches if it starts with it,
        // or if it carries an oauth_verifier parameter, even when no callback url is configured.
        String callbackUrl = SDKConfig.INSTANCE.getConfigParams().getTwitterCallbackUrl();
        boolean isCallback = url != null && (
                (!TextUtils.isEmpty(callbackUrl) && url.startsWith(callbackUrl))
                        || url.contains("oauth_verifier="));
        if (!isCallback || mFinished) {
            return false;
        }
        LLog.d(TAG, "auth callback reached");
        mFinished = true;
        setResult(RESULT_OK, new Intent().putExtra("extra_callback", url));
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
