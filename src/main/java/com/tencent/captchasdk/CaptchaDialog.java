/*
 * Shows a captcha web page in a full-screen dialog and hands the outcome to a
 * CaptchaVerifyListener as a JSONObject. onCreate finds the views, sets up the window and WebView,
 * and loads the page once. It also schedules a 10-second check that reveals the dialog frame if
 * the progress bar is still visible. The page reports back through one of two JavaScript bridges,
 * chosen by the params type; both hop onto the main-thread handler and keep their result in
 * mResult until close delivers it. close passes mResult, or a default error object when nothing
 * was stored, to the listener, then dismiss destroys the WebView and drops the listener.
 */
package com.tencent.captchasdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.captchasdk.param.CaptchaParams;
import com.tencent.captchasdk.param.HeimdallrCaptchaParams;
import com.tencent.captchasdk.param.TencentCaptchaParams;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are single-use: dismiss destroys and nulls the WebView, and loadWebPage refuses a
 * second load.
 */
public class CaptchaDialog extends Dialog {

    private static final String TAG = "CaptchaDialog";

    private WebView mWebView;
    private CaptchaVerifyListener captchaVerifyListener;
    /**
     * Guard read and set only by loadWebPage.
     */
    private boolean mIsStartLoadWebPage = false;
    private final CaptchaParams params;
    private ViewGroup mDialogFrame;
    private View mIvClose;
    private View mProgressBar;
    /**
     * Result waiting for close. While it is null, close substitutes its default error object.
     */
    private JSONObject mResult;
    /**
     * Set by the WebViewClient error callbacks or by a JsBridge ret other than 0 or 2.
     * onPageFinished reads it to choose between showing the WebView and showing the frame.
     */
    private boolean mIsLoadError = false;

    /**
     * Only acts while the dialog is showing and the progress bar is still visible, meaning
     * onPageFinished has not run yet. onStop removes it, so it does not fire for a stopped dialog.
     */
    private final Runnable mShowCloseIfTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // 10秒超时页面还未加载完成，显示关闭按钮
            if (isShowing() && mProgressBar.getVisibility() == View.VISIBLE) {
                mDialogFrame.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * JavascriptInterface methods run on a WebView background thread, so each bridge posts to this
     * main-looper handler before touching views, mResult or close.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public CaptchaDialog(Context context, CaptchaParams params, CaptchaVerifyListener captchaVerifyListener, int themeResId) {
        super(context, themeResId);
        this.captchaVerifyListener = captchaVerifyListener;
        this.params = params;
    }

    public CaptchaDialog(Context context, CaptchaParams params, CaptchaVerifyListener captchaVerifyListener) {
        // Delegates to the four-argument constructor with the bundled dialog theme.
        this(context, params, captchaVerifyListener, R.style.LilithCaptchaDialogTheme);
    }

    /**
     * The views must be found before webViewSetting and loadUrl use mWebView. loadUrl adds the
     * bridge before the request starts, so the page can reach it as soon as its scripts run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tcaptcha_popup);

        mWebView = findViewById(R.id.tcaptcha_indicator_layout);
        mDialogFrame = findViewById(R.id.dialogFrame);
        mIvClose = findViewById(R.id.captcha_close);
        mProgressBar = findViewById(R.id.progressBar);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        fullScreenSetting();
        webViewSetting(mWebView);
        loadUrl(mWebView);

        uiHandler.postDelayed(mShowCloseIfTimeoutRunnable, 10000);
    }

    @Override
    protected void onStop() {
        super.onStop();

        uiHandler.removeCallbacks(mShowCloseIfTimeoutRunnable);
    }

    /**
     * Called from the WebViewClient and from a failing JsBridge callback. It hides the progress
     * bar, then shows either the WebView or, when a load error was flagged, the dialog frame
     * instead.
     */
    private void onPageFinished()
    {
        mProgressBar.setVisibility(View.GONE);
        if (mIsLoadError) {
            mWebView.setVisibility(View.GONE);
            mDialogFrame.setVisibility(View.VISIBLE);
        } else {
            mWebView.setVisibility(View.VISIBLE);
            mDialogFrame.setVisibility(View.GONE);
        }
    }

    /**
     * The listener receives mResult if a bridge stored one, otherwise a new object with ret -1001
     * and errorCode 10990106. JSONObject.put with a non-null name and an int value does not throw,
     * so the empty catch is not reached here.
     */
    private void close() {
        // 关闭弹窗
        JSONObject result = mResult;
        if (result == null) {
            try {
                result = new JSONObject();
                result.put("ret", -1001);
                result.put("errorCode", 10990106);
            } catch (JSONException ignored) {

            }
        }
        if (captchaVerifyListener != null) {
            captchaVerifyListener.onVerifyCallback(result);
        }

        // dismiss nulls captchaVerifyListener, so a later close or cancel cannot call it a second
        // time.
        dismiss();
    }

    /**
     * Picks the bridge by params type before loading. For the JsBridge kind the URL becomes
     * base?appid=<captchaAppId> plus an optional language suffix, e.g. appid 123 and opt decoding
     * to {"userLanguage":"en"} gives base?appid=123&language=en. The HeimdallrCaptchaParams kind
     * loads params.getUrl() as is. Any other type loads nothing.
     */
    private void loadUrl(WebView view) {
        if (view != null) {
            if (params instanceof TencentCaptchaParams) {
                view.addJavascriptInterface(new JsBridge(), "TCaptchaJsBridgeHelper");

                String optStr = getOptString(((TencentCaptchaParams)params).getOpt());
                loadWebPage(params.getUrl() + "?appid=" + ((TencentCaptchaParams)params).getCaptchaAppId() + optStr);
            } else if (params instanceof HeimdallrCaptchaParams) {
                view.addJavascriptInterface(new ParkJsBridge(), "parkJSBridge");

                loadWebPage(params.getUrl());
            }
        }
    }

    private void webViewSetting(WebView view) {
        if (view == null) {
            return;
        }

        // setWebContentsDebuggingEnabled is static, so following the app's debuggable flag here
        // affects every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(
                (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        WebSettings settings = view.getSettings();

        settings.setLightTouchEnabled(false);
        settings.setSavePassword(false);
        // An exception part way through this block is only printed, and the settings after the
        // failing call are not applied. The file-URL restrictions below the block run regardless.
        try {
            //Web页面设置
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setNeedInitialFocus(false);
            if (params instanceof TencentCaptchaParams) {
                // Appends a token to the existing user agent only for the JsBridge kind of params.
                settings.setUserAgentString(settings.getUserAgentString() + " TCSDK/1.0.2");
            }
            settings.setAllowFileAccess(true);
            settings.setAppCacheEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setTextZoom(100);
            settings.setDatabaseEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            // 允许https下使用cookie
            CookieManager.getInstance().setAcceptCookie(true);
            // LOAD_NO_CACHE makes each load go to the network instead of the HTTP cache.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(view, true);
            // webview的client设置
            view.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (isPageOrigin(url)) {
                        view.loadUrl(url);
                    } else {
                        openExternally(url);
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    Log.d(TAG, "onPageFinished");
                    CaptchaDialog.this.onPageFinished();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                {
                    Log.d(TAG, "onReceivedError: " + errorCode + ", " + description);
                    mIsLoadError = true;
                }

                // Sub-resource HTTP errors are ignored; only a failing main document marks the
                // page as failed.
                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
                {
                    if (request.isForMainFrame())
                    {
                        Log.d(TAG, "onReceivedHttpError: " + errorResponse.getStatusCode());
                        mIsLoadError = true;
                    }
                }
            });
            // Transparent background, so the dialog theme shows behind the page.
            view.setBackgroundColor(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // File access is enabled above, but scripts in a file: page still cannot reach other file:
        // URLs or other origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }

    // 设置全面屏
    private void fullScreenSetting() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                //适配刘海屏
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(attributes);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * opt is URL-decoded as UTF-8 and parsed as JSON, and only userLanguage is kept, e.g. an opt
     * decoding to {"userLanguage":"fr"} yields &language=fr. An empty opt, or one that fails to
     * parse as JSON, yields no suffix.
     */
    private String getOptString(String opt) {
        if (!TextUtils.isEmpty(opt)) {
            try {
                String decode = URLDecoder.decode(opt, "utf-8");
                JSONObject optJO = new JSONObject(decode);
                return "&language=" + optJO.optString("userLanguage");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
    /**
     * Compares only host and scheme, ignoring case, against params.getUrl(); port and path are
     * ignored. A target that differs only in host letter case or path matches, while one using
     * http where the base uses https does not. A URL with no host never matches, so it is opened
     * externally.
     */
    private boolean isPageOrigin(String url) {
        if (TextUtils.isEmpty(url) || params == null || TextUtils.isEmpty(params.getUrl())) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(params.getUrl());
        String host = target.getHost();
        String scheme = target.getScheme();
        return host != null && host.equalsIgnoreCase(base.getHost())
                && scheme != null && scheme.equalsIgnoreCase(base.getScheme());
    }

    /**
     * NEW_TASK lets startActivity work when the context is not an Activity. If nothing handles the
     * URL, the exception is caught and only logged.
     */
    private void openExternally(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            Log.d(TAG, "openExternally failed: " + e.getMessage());
        }
    }

    /**
     * Loads at most once per dialog. An empty URL is skipped without setting the guard, so a later
     * non-empty URL could still load.
     */
    private void loadWebPage(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (mWebView != null && !mIsStartLoadWebPage) {
                mIsStartLoadWebPage = true;
                mWebView.loadUrl(url);
            }
        }
    }

    /**
     * A back press or outside touch comes here. close reports the result and dismisses first, so
     * by the time super.cancel dismisses again, the WebView and listener are already gone.
     */
    @Override
    public void cancel() {
        close();
        super.cancel();
    }

    /**
     * Removes the bridge named for the params type, detaches the WebView from its parent, then
     * destroys it. Both the WebView and the listener are nulled, so repeat calls go straight to
     * super.dismiss.
     */
    @Override
    public void dismiss() {
        try {
            if (mWebView != null) {
                Log.d(TAG, "dismiss");
                if (params instanceof TencentCaptchaParams) {
                    mWebView.removeJavascriptInterface("TCaptchaJsBridgeHelper");
                } else {
                    mWebView.removeJavascriptInterface("parkJSBridge");
                }
                if (mWebView.getParent() != null) {
                    ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                }
                mWebView.removeAllViews();
                mWebView.destroy();
                mWebView = null;
            }
            if (captchaVerifyListener != null) {
                captchaVerifyListener = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.dismiss();
    }

    /**
     * Bridge for the JsBridge kind of params. A missing ret counts as -1 and takes the error path,
     * which flags a load error and shows the frame without closing. Data that is not valid JSON is
     * only logged, leaving the dialog as it was.
     */
    public class JsBridge {
        @JavascriptInterface
        public void callback(String data) {
            Log.d(TAG, "JsBridge callback: " + data);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(data);
                        // ret为0或2时返回结果并关闭弹窗，其他值按加载失败处理
                        int ret = json.optInt("ret", -1);
                        if (ret == 0 || ret == 2) {
                            mResult = json;
                            close();
                        } else {
                            Log.e(TAG, "JsBridge callback error: " + data);
                            mIsLoadError = true;
                            onPageFinished();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "JsBridge callback error", e);
                    }
                }
            });
        }
    }

    /**
     * Bridge for HeimdallrCaptchaParams. passCaptchaData only replaces mResult and does not close,
     * so closePage must follow for the listener to receive it. A missing captchaId stores
     * errorCode 10990108. A parse failure stores an empty object, which close then passes on
     * instead of its default.
     */
    public class ParkJsBridge {
        @JavascriptInterface
        public void passCaptchaData(final String str) {
            Log.d(TAG, "passCaptchaData: " + str + ", current thread " + Thread.currentThread());

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    final JSONObject json = new JSONObject();

                    try {
                        String capchaId = new JSONObject(str).optString("captchaId", "");
                        if (TextUtils.isEmpty(capchaId)) {
                            json.put("errorCode", 10990108);
                        } else {
                            json.put("errorCode", 0);
                            json.put("captcha_id", capchaId);
                        }
                        Log.d(TAG, "json " + json);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mResult = json;
                }
            });
        }

        @JavascriptInterface
        public void closePage(String data) {
            Log.d(TAG, "closePage: ");
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    CaptchaDialog.this.close();
                }
            });
        }

        @JavascriptInterface
        public void getUserInfo(String jsonMsg) {
            Log.d(TAG, "getUserInfo");
        }

    }


}
