/*
 * Loads a sign-in page in a WebView and returns the text of the result page to the caller.
 * onPageFinished checks each loaded page against the expected result path. On a match it reads the
 * body text through JavaScript and passes it to deliver, which sets the result and closes.
 * mFinished keeps this to a single result.
 */
package com.galnotra.sdk.base.strategy.login.steam;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnotra.sdk.base.web.WebViewParams;
import com.galnotra.sdk.common.util.LLog;

import org.json.JSONArray;

/**
 * Steam 登录页：加载 extra_params 的地址；Steam 登录完成后服务器重定向到 path 指定的结果页，
 * 页面内容即 {"result":{"code":..},"data":{"pass":..,"player_id":..}}，以 RESULT_OK 的 steam_response 返回。
 * 返回键为 RESULT_CANCELED。
 */
public class SteamBrowserActivity extends Activity {
    private static final String TAG = "SteamBrowserActivity";

    private WebView mWebView;
    /**
     * Set by deliver; once true, later page loads and late script answers are ignored.
     */
    private boolean mFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewParams params = (WebViewParams) getIntent().getSerializableExtra("extra_params");
        final String resultPath = getIntent().getStringExtra("path");
        // Without a url there is nothing to load, so the caller gets RESULT_CANCELED at once and
        // mWebView stays null.
        if (params == null || TextUtils.isEmpty(params.getUrl())) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (!TextUtils.isEmpty(params.getTitle())) {
            setTitle(params.getTitle());
        }
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the path is compared, so host and query string are ignored; an empty path
                // extra means no page ever counts as the result.
                if (mFinished || url == null || TextUtils.isEmpty(resultPath)
                        || !resultPath.equals(Uri.parse(url).getPath())) {
                    return;
                }
                view.evaluateJavascript("document.body.innerText", value -> deliver(value));
            }
        });
        setContentView(mWebView);
        mWebView.loadUrl(params.getUrl());
    }

    /**
     * evaluateJavascript answers with a JSON string literal; it is unwrapped to the page text.
     */
    private void deliver(String jsValue) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        String response = null;
        try {
            // Brackets turn the literal into a one-element JSON array so org.json undoes its
            // quotes and escapes; if parsing fails the caller still gets RESULT_OK, with a null
            // steam_response.
            response = new JSONArray("[" + jsValue + "]").optString(0, null);
        } catch (Exception e) {
            LLog.w(TAG, "deliver: unreadable result page", e);
        }
        setResult(RESULT_OK, new Intent().putExtra("steam_response", response));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first; RESULT_CANCELED is set only when there is no
        // page to go back to.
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
