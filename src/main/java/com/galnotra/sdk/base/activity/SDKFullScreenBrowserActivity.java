/*
 * Shows a web page full screen from the URL, title, orientation and header flag in the launching
 * Intent, and lets the page's JavaScript control the activity through an object registered as
 * "parkJSBridge". onCreate reads the extras, inflates the layout, builds the BrowserView, installs
 * the bridge and both clients through resetToastLock, then loads the URL. Bridge methods run on a
 * WebView background thread, so view changes and replies are posted to the main thread. Each reply
 * is a javascript:parkJSBridgeCallback(...) URL whose object carries func and code (0 success, -1
 * error). Every bridge method that parses a JSON body first passes checkParamValid, which compares
 * the current page's origin with the launch URL.
 */
package com.galnotra.sdk.base.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.web.BrowserView;
import com.galnotra.sdk.NotchHelper;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.UrlUtils;
import com.galnotra.sdk.base.network.HttpsEngine;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 全屏模式浏览器页面
 */
public class SDKFullScreenBrowserActivity extends BaseDialogActivity {
    public static final String TAG = "SDKBrowserActivity";
    /**
     * Intent key for the page to load; its value also becomes url, the reference origin that
     * checkParamValid compares the live page against.
     */
    public static final String EXTRA_URL = "extra_url";

    /**
     * 页面标题
     */
    public static final String EXTRA_TITLE = "extra_title";

    /**
     * 屏幕方向
     */
    public final static String EXTRA_ORIENTATION = "extra_orientation";

    /**
     * 是否隐藏页面头部header。即页面的标题栏。
     */
    public final static String IS_HIDE_HEADER = "is_hide_header";

    /**
     * View references filled in onCreate from the inflated layout; bridge methods null-check them
     * before posting UI work, and skip their callback when a view is null.
     */
    public RelativeLayout titleBar;
    public TextView titleText;
    public ImageView leftButton;
    public ImageView rightButton;
    public LinearLayout webviewContainer;
    public BrowserView browserView;
    public ProgressBar progressBar;

    /**
     * Launch URL from EXTRA_URL; stays "" when there is no Intent, and getStringExtra gives null
     * when the extra is absent.
     */
    public String url = "";
    public String title = "";
    public boolean hideHeader = false;
    /**
     * Stays -1 only without an Intent. It is applied with setRequestedOrientation only when the
     * extra is present; otherwise the BaseActivity default is stored but not applied here. It is
     * also reported by getSystemInfo and passed on to pages opened through openWebview.
     */
    public int orientation = -1;

    /**
     * 当前页面的地址，由 WebViewClient 在页面开始加载时记录；桥在非 UI 线程读取
     */
    private volatile String pageUrl;

    /**
     * Request codes passed to startActivityForResult; onActivityResult acts only on
     * REQUEST_FILE_CHOOSER.
     */
    public static final int REQUEST_FILE_CHOOSER = 12345;

    public static final int REQUEST_IMAGE_CAPTURE = 12346;

    /**
     * Set by onShowFileChooser and cleared once onActivityResult has answered it, so each chooser
     * request gets exactly one answer.
     */
    public ValueCallback<Uri[]> filePathCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        if (i != null) {
            if (i.hasExtra(EXTRA_ORIENTATION)) {
                orientation = i.getIntExtra(EXTRA_ORIENTATION, -1);
                setRequestedOrientation(orientation);
            } else {
                orientation = BaseActivity.getDefaultOrientation();
            }

            hideHeader = i.getBooleanExtra(IS_HIDE_HEADER, false);
            title = i.getStringExtra(EXTRA_TITLE);
            url = i.getStringExtra(EXTRA_URL);
        }

        setContentView(R.layout.lilith_sdk_new_browser);

        // Portrait values call queryNotchHeight(1) and landscape values call queryNotchHeight(2);
        // any other value, such as the -1 default, skips the call.
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                queryNotchHeight(1);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                queryNotchHeight(2);
                break;
        }

        progressBar = findViewById(R.id.progress_bar);

        titleBar = findViewById(R.id.common_title);
        titleText = findViewById(R.id.tv_common_title_context);
        leftButton = findViewById(R.id.iv_common_title_left_btn);
        rightButton = findViewById(R.id.iv_common_title_right_btn);

        if (hideHeader) {
            titleBar.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        // A failure while building or loading the web view finishes the activity. The button
        // listeners below are still set.
        try {
            webviewContainer = findViewById(R.id.container_webview);

            browserView = new BrowserView(this);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            browserView.setLayoutParams(layoutParams);
            webviewContainer.addView(browserView);

            // Registered with an empty body, so scroll-top events are ignored.
            browserView.setOnScrollTopListener((isScrollTop) -> {
            });

            // Must come before loadUrl so the bridge and both clients are in place for the first
            // page, and onPageStarted records pageUrl before any bridge call can be checked.
            resetToastLock();
            browserView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        rightButton.setOnClickListener(this::onCloseClick);
        leftButton.setOnClickListener(this::onBackClick);
    }

    private void onCloseClick(View view) {
        finish();
    }

    /**
     * Walks back through the WebView history first; when nothing is left, or navigation throws,
     * the activity closes.
     */
    private void onBackClick(View view) {
        try {
            if (browserView != null && browserView.canGoBack()) {
                browserView.goBack();
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or an empty result yields null, which the WebView reads as a cancelled
        // chooser. A single picked document yields a one-element array holding data.getData().
        if (requestCode == REQUEST_FILE_CHOOSER) {
            if (null != filePathCallback) {
                try {
                    Uri[] results = (data == null || data.getData() == null) ? null : new Uri[]{data.getData()};
                    filePathCallback.onReceiveValue(results);
                    // Cleared only after a successful delivery; if onReceiveValue throws, the
                    // callback stays stored.
                    filePathCallback = null;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Tears down the WebView after the base class has run its own destroy logic.
        super.onDestroy();
        dismissLoadingDialog();
    }

    @Override
    public void onBackPressed() {
        if (browserView.canGoBack()) {
            browserView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 移除并销毁 WebView
     */
    public void dismissLoadingDialog() {
        // Null when onCreate failed before the BrowserView was created. The view is removed from
        // its container before destroy() so the layout no longer holds a destroyed view.
        if (browserView == null)
            return;
        try {
            webviewContainer.removeAllViews();
            browserView.clearHistory();
            browserView.clearCache(true);
            browserView.setTag(null);
            browserView.clearFormData();
            browserView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the JavaScript bridge, a WebViewClient that tracks loading and errors, and a
     * WebChromeClient that handles file choosers. The bridge is added only above API level 17.
     */
    public void resetToastLock() {
        if (Build.VERSION.SDK_INT > 17) {
            browserView.addJavascriptInterface(createJsBridge(), "parkJSBridge");
        }

        browserView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the progress bar for every finished page. Only the bundled fallback page
                // is then told the language, for example an English game locale gives
                // getLanguage() "en" and the call javascript:show('en'). Without a game locale the
                // fallback is "zh_CN".
                progressBar.setVisibility(View.GONE);
                if ("file:///android_asset/park/index.html".equals(url)) {
                    Locale locale = SDKRuntime.getInstance().getGameLocale();
                    String lang = locale == null ? "zh_CN" : locale.getLanguage();
                    if (browserView != null) {
                        browserView.loadUrl("javascript:show('" + lang + "')");
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded for checkParamValid. The field is volatile because bridge calls read it
                // from a non-UI thread.
                pageUrl = url;
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (leftButton != null)
                    leftButton.setVisibility(View.GONE);
                if (browserView != null)
                    browserView.loadUrl("file:///android_asset/park/index.html");
            }
        });
        browserView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView the chooser will be answered later through the
                // stored callback. Returning false below Lollipop tells it the request was not
                // handled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SDKFullScreenBrowserActivity.this.filePathCallback = filePathCallback;
                    Intent intent = fileChooserParams.createIntent();
                    // The chooser Intent comes from the page's own file input parameters, and its
                    // result arrives in onActivityResult under REQUEST_FILE_CHOOSER.
                    startActivityForResult(intent, REQUEST_FILE_CHOOSER);
                    return true;
                }
                LLog.e(TAG, "mActivity is null");
                return false;
            }
        });
    }

    private Object createJsBridge() {
        // An anonymous object, so JavaScript sees only the methods marked @JavascriptInterface;
        // the private helpers at the end cannot be called from the page.
        return new Object() {

            // Closes the page whatever the argument, and posts no callback or checkParamValid
            // call.
            @JavascriptInterface
            public void close(String str) {
                Log.d(TAG, "close: ");
                finish();
            }

            @JavascriptInterface
            public void closePage(String str) {
                Log.d(TAG, "closePage: ");
                finish();
            }

            @JavascriptInterface
            public void getCommonInfo(String str) {
                if (!checkParamValid("getCommonInfo", str)) {
                    return;
                }
                String func = "";
                try {
                    JSONObject body = new JSONObject(str);
                    func = body.getString("func");
                    Map<String, String> map = HttpsEngine.getInstance().getRequestParamsWrapper().wrapRequestParams(null);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("func", func);
                    jsonObject.put("code", 0);
                    jsonObject.put("data", new JSONObject(map));

                    postCallback(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    postErrorCallback(func);
                }
            }

            @JavascriptInterface
            public void getSystemInfo(String str) {
                if (!checkParamValid("getSystemInfo", str)) {
                    return;
                }
                String func = "";
                try {
                    Locale locale = SDKRuntime.getInstance().getGameLocale();
                    String lang = locale == null ? "zh_CN" : locale.getLanguage();

                    JSONObject body = new JSONObject(str);
                    func = body.getString("func");

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("func", func);
                    jsonObject.put("code", 0);

                    JSONObject data = new JSONObject();
                    data.put("gameName", getString(R.string.app_name));
                    data.put("packageName", getPackageName());
                    data.put("gameId", SDKRuntime.getInstance().getConfigParmsInfo().getGameId());
                    data.put("lang", lang);
                    data.put("envId", SDKRuntime.getInstance().getParkWayEnvId());
                    data.put("appVersion", AppUtils.getVersionCode(SDKFullScreenBrowserActivity.this));
                    data.put("sdkVersion", AppUtils.getSDKVersionName(SDKFullScreenBrowserActivity.this));
                    data.put("statusBarHeight", NotchHelper.getStatusBarHeight(SDKFullScreenBrowserActivity.this));
                    data.put("brand", Build.BRAND);
                    data.put("model", Build.MODEL);
                    data.put("osType", "Android");
                    data.put("osVersion", Build.VERSION.SDK_INT);
                    data.put("deviceOrientation", (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) ? "portrait"
                            : ((orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                            || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) ? "landscape" : "portrait"));

                    jsonObject.put("data", data);
                    postCallback(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    postErrorCallback(func);
                }
            }

            @JavascriptInterface
            public void getUserInfo(String str) {
                if (!checkParamValid("getUserInfo", str)) {
                    return;
                }
                String func = "";
                try {
                    JSONObject body = new JSONObject(str);
                    func = body.getString("func");
                    User currentUser = LilithSDK.getInstance().queryCurrentUser();
                    if (currentUser == null) {
                        postErrorCallback(func);
                        return;
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("func", func);
                    jsonObject.put("code", 0);
                    JSONObject data = new JSONObject();
                    data.put("appId", SDKRuntime.getInstance().getConfigParmsInfo().getAppId());
                    data.put("appUid", currentUser.getAppUid());
                    data.put("appToken", currentUser.getAppToken());
                    data.put("lilithId", LilithSDK.getInstance().queryLilithId());
                    data.put("account", LilithSDK.getInstance().getLilithBindAccount());
                    jsonObject.put("data", data);

                    postCallback(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    postErrorCallback(func);
                }
            }

            @JavascriptInterface
            public void hideBackBtn(String str) {
                LLog.d(TAG, "hideCloseBtn: " + str);
                if (leftButton != null) {
                    ThreadManager.getUIHandler().post(() -> {
                        hideBackButton();
                    });
                    postSuccessCallback("hideBackBtn");
                }
            }

            @JavascriptInterface
            public void hideCloseBtn(String str) {
                LLog.d(TAG, "hideCloseBtn: " + str);
                if (rightButton != null) {
                    ThreadManager.getUIHandler().post(() -> {
                        hideCloseButton();
                    });
                    postSuccessCallback("hideCloseBtn");
                }
            }

            @JavascriptInterface
            public void hideNavigationBar(String str) {
                LLog.d(TAG, "hideNavigationBar: " + str);
                if (titleBar != null) {
                    ThreadManager.getUIHandler().post(() -> {
                        hideTitleBar();
                    });
                    postSuccessCallback("hideNavigationBar");
                }
            }

            @JavascriptInterface
            public void openExternalBrowser(String str) {
                if (!checkParamValid("openExternalBrowser", str)) {
                    return;
                }
                ThreadManager.getUIHandler().post(() -> {
                    openExternalBrowserPage(str);
                });
            }

            @JavascriptInterface
            public void openWebview(String str) {
                if (!checkParamValid("openWebview", str)) {
                    return;
                }
                ThreadManager.getUIHandler().post(() -> {
                    openWebviewPage(str);
                });
            }

            @JavascriptInterface
            public void setNavigationBar(String str) {
                if (!checkParamValid("setNavigationBar", str)) {
                    return;
                }
                if (titleBar != null) {
                    ThreadManager.getUIHandler().post(() -> {
                        applyNavigationBar(str);
                    });
                }
            }

            @JavascriptInterface
            public void showBackBtn(String str) {
                LLog.d(TAG, "showCloseBtn: " + str);
                if (leftButton != null) {
                    ThreadManager.getUIHandler().post(() -> {
                        showBackButton();
                    });
                    postSuccessCallback("showBackBtn");
                }
            }

            @JavascriptInterface
            public void showCamera(String str) {
                LLog.d(TAG, "showCamera: " + str);

                if (ActivityCompat.checkSelfPermission(SDKFullScreenBrowserActivity.this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(SDKFullScreenBrowserActivity.this,
                            new String[]{Manifest.permission.CAMERA}, 10023457);
                    postErrorCallback("showCamera");
                } else {
                    ThreadManager.getUIHandler().post(() -> {
                        openCamera();
                    });
                    postSuccessCallback("showCamera");
                }
            }

            @JavascriptInterface
            public void showCloseBtn(String str) {
                LLog.d(TAG, "showCloseBtn: " + str);
                if (rightButton != null) {
                    ThreadManager.getUIHandler().post(() -> {
                        showCloseButton();
                    });
                    postSuccessCallback("showCloseBtn");
                }
            }

            @JavascriptInterface
            public void showNavigationBar(String str) {
                LLog.d(TAG, "showNavigationBar: " + str);
                if (titleBar != null) {
                    Log.d(TAG, "showNavigationBar: " + titleBar);
                    ThreadManager.getUIHandler().post(() -> {
                        showTitleBar();
                    });
                    postSuccessCallback("showNavigationBar");
                }
            }

            // Reads {"url":...} and hands it to any app handling ACTION_VIEW. If no such app
            // exists, startActivity throws ActivityNotFoundException and the error callback is
            // sent.
            private void openExternalBrowserPage(String str) {
                try {
                    String url = new JSONObject(str).getString("url");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    postSuccessCallback("openExternalBrowser");
                } catch (Exception e) {
                    e.printStackTrace();
                    postErrorCallback("openExternalBrowser");
                }
            }

            // Starts capture only when some activity resolves the Intent; otherwise nothing
            // happens, and the success already sent by showCamera stands.
            private void openCamera() {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
            }

            // optString gives "" for missing keys, and Color.parseColor rejects "" with
            // IllegalArgumentException, so both colors are required, e.g.
            // {"title":"Help","titleColor":"#FFFFFF","bgColor":"#000000"}. A failure after the bar
            // was made visible keeps the changes already made and sends the error callback.
            private void applyNavigationBar(String str) {
                try {
                    JSONObject object = new JSONObject(str);

                    String title = object.optString("title");
                    String titleColor = object.optString("titleColor");
                    String bgColor = object.optString("bgColor");
                    if (titleBar != null) {
                        titleBar.setVisibility(View.VISIBLE);
                        titleBar.setBackgroundColor(Color.parseColor(bgColor));
                    }
                    if (titleText != null) {
                        titleText.setText(title);
                        titleText.setTextColor(Color.parseColor(titleColor));
                    }
                    postSuccessCallback("setNavigationBar");
                } catch (Exception e) {
                    e.printStackTrace();
                    postErrorCallback("setNavigationBar");
                }
            }

            private void openWebviewPage(String str) {
                try {
                    JSONObject object = new JSONObject(str);
                    String url = object.getString("url");
                    // Any failure to read url or start the page sends the error callback instead
                    // of success.
                    LilithSDK.getInstance().startFullScreenBrowserActivity(SDKFullScreenBrowserActivity.this, url, orientation);
                    postSuccessCallback("openWebview");
                } catch (Exception e) {
                    e.printStackTrace();
                    postErrorCallback("openWebview");
                }
            }

            // These helpers touch views directly, so they are only reached through runnables
            // posted to the UI handler.
            private void showTitleBar() {
                titleBar.setVisibility(View.VISIBLE);
            }

            private void hideTitleBar() {
                titleBar.setVisibility(View.GONE);
            }

            private void showCloseButton() {
                rightButton.setVisibility(View.VISIBLE);
            }

            private void hideCloseButton() {
                rightButton.setVisibility(View.GONE);
            }

            private void showBackButton() {
                leftButton.setVisibility(View.VISIBLE);
            }

            private void hideBackButton() {
                leftButton.setVisibility(View.GONE);
            }
        };
    }

    /**
     * A new main-looper Handler is made for each reply, so evaluateCallback, like every WebView
     * call, runs on the main thread whatever thread the bridge method used.
     */
    public void postCallback(final JSONObject jsonObject) {
        final SDKFullScreenBrowserActivity context = this;
        new Handler(Looper.getMainLooper()).post(() -> context.evaluateCallback(jsonObject));
    }

    private void evaluateCallback(JSONObject jsonObject) {
        try {
            // JSONObject.toString() yields an object literal used directly as the argument, e.g.
            // javascript:parkJSBridgeCallback({"func":"cb1","code":0,"data":{}}).
            String callback = "javascript:parkJSBridgeCallback(" + jsonObject + ")";
            browserView.loadUrl(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean checkParamValid(String tag, String str) {
        // Called on the bridge thread. A null, empty or "undefined" body is rejected with only a
        // log line, so the page gets no reply. pageUrl is the last URL onPageStarted saw, and url
        // is the launch URL.
        LLog.d(TAG, tag + ", " + str);
        if (TextUtils.isEmpty(str) || "undefined".equals(str)) {
            LLog.e(TAG, tag + ", str invalid " + str);
            return false;
        }
        // Only a page of the same origin as the one the app opened may use the bridge.
        return UrlUtils.areSameOrigin(pageUrl, url);
    }

    /**
     * Posts sendErrorCallback to the main looper in the same way postCallback posts
     * evaluateCallback.
     */
    public void postErrorCallback(final String func) {
        final SDKFullScreenBrowserActivity context = this;
        new Handler(Looper.getMainLooper()).post(() -> context.sendErrorCallback(func));
    }

    public void postSuccessCallback(final String func) {
        final SDKFullScreenBrowserActivity context = this;
        new Handler(Looper.getMainLooper()).post(() -> {
            context.sendSuccessCallback(func);
        });
    }

    /**
     * Error replies carry only func and code -1, with no data key.
     */
    private void sendErrorCallback(String func) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("func", func);
            jsonObject.put("code", -1);

            String callback = "javascript:parkJSBridgeCallback(" + jsonObject + ")";
            browserView.loadUrl(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Success replies from the show, hide, camera, browser and navigation methods carry only func
     * and code 0.
     */
    private void sendSuccessCallback(String func) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("func", func);
            jsonObject.put("code", 0);
            String callback = "javascript:parkJSBridgeCallback(" + jsonObject + ")";
            browserView.loadUrl(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
