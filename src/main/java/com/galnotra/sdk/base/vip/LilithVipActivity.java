/*
 * Shows the VIP web page in a full-screen portrait WebView. onCreate builds the views, sets up the
 * WebView with JavaScript on and file access off, and exposes this activity and the shared
 * JavascriptBridge to page script. It then loads the configured VIP URL once, with login, role and
 * locale query parameters appended. The page controls the title bar and exit button by navigating
 * to jsbridge URLs that shouldHandleUrl intercepts. A back press is first offered to the page's
 * router through getGoBackResult, and destroying the activity sends a VIP refresh broadcast
 * through SDKRuntime.
 */
package com.galnotra.sdk.base.vip;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galnotra.sdk.ActivityHelper;
import com.galnotra.sdk.JavascriptBridge;
import com.galnotra.sdk.LilithWebViewClient;
import com.galnotra.sdk.LoginSnapshot;
import com.galnotra.sdk.R;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.Locale;

public class LilithVipActivity extends BaseActivity implements LilithWebViewClient.Callback {
    public static final String TAG = "LilithVipActivity";
    public View header;
    public View titleBar;
    public View titleBarButtons;
    public WebView webView;
    public ImageView exitButton;
    public ProgressBar progressBar;
    /**
     * Set by loadUrl, so each activity instance loads the page at most once.
     */
    public boolean urlLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_vip_activity);
        ActivityHelper.init(this);
        header = findViewById(R.id.lilith_sdk_vip_header);
        webView = findViewById(R.id.lilith_sdk_vip_webview);
        titleBarButtons = findViewById(R.id.lilith_sdk_vip_titlebar_buttons);
        exitButton = findViewById(R.id.lilith_sdk_vip_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar = findViewById(R.id.lilith_sdk_vip_titlebar);
        progressBar = findViewById(R.id.lilith_sdk_vip_progress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Lets the layout draw under the status bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES; // 全屏显示，内容延伸至刘海区
            this.getWindow().setAttributes(lp);
        }

        // Remote debugging of the page is switched on only in debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (webView != null) {
            LilithWebViewClient webViewClient = new LilithWebViewClient();
            webViewClient.setCallback(this);
            webView.setWebViewClient(webViewClient);
            WebChromeClient webChromeClient = new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The bar reappears when a new load reports under 100 and hides again at 100,
                    // so one bar serves every page load.
                    if (newProgress < 100 && getProgressBar().getVisibility() == View.GONE) {
                        getProgressBar().setVisibility(View.VISIBLE);
                    }
                    // The animated setProgress overload needs API 24.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        getProgressBar().setProgress(newProgress, true);
                    } else {
                        getProgressBar().setProgress(newProgress);
                    }
                    if (newProgress >= 100) {
                        getProgressBar().setVisibility(View.GONE);
                    }
                }
            };
            webView.setWebChromeClient(webChromeClient);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setLightTouchEnabled(false);
            webSettings.setSavePassword(false);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }
            // On API levels 11 through 16 these named JavaScript interfaces are removed; any
            // exception is printed and ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    webView.removeJavascriptInterface("searchBoxJavaBridge_");
                    webView.removeJavascriptInterface("accessibility");
                    webView.removeJavascriptInterface("accessibilityTraversal");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // Page script reaches getGoBackResult through this name, which the script built in
            // onBackPressed uses.
            webView.addJavascriptInterface(this, "LilithVipCallbackHelper");
            webView.addJavascriptInterface(JavascriptBridge.getInstance(), JavascriptBridge.getInterfaceName());
        }
        loadUrl(SDKRuntime.getInstance().getConfigParmsInfo().getVipWebViewUrl());
    }

    public boolean isBackEnabled() {
        return true;
    }

    private void loadUrl(String url) {

        // An empty URL, a missing WebView and an already loaded page all end in the same
        // "vip_view_host=null" log line.
        if (!TextUtils.isEmpty(url) && webView != null && !urlLoaded) {
            urlLoaded = true;
            // The parameter string starts with "?", so the configured URL is expected to carry no
            // query of its own.
            url += buildUrlParams();
            // The token is masked only in the log: "sdk_token=abc&role_id=7" is logged as
            // "sdk_token=***&role_id=7".
            LLog.d(TAG, url.replaceAll("sdk_token=[^&]*", "sdk_token=***"));
            webView.loadUrl(url);
        } else {
            LLog.e(TAG, "vip_view_host=null");
        }
    }

    private String buildUrlParams() {
        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(0);
        LoginSnapshot loginSnapshot = userManager.getLoginSnapshot();
        String gameId = SDKRuntime.getInstance().getConfigParmsInfo().getAppId();
        String version = AppUtils.getSDKVersionName(this);
        // A locale override takes priority over the device default.
        String locale = DeviceUtils.getLilithLanguageCode(sOverrideLocale != null ? sOverrideLocale : Locale.getDefault());
        // Without a login snapshot, the page gets vip_id=0 and an empty sdk_token.
        long vipId = 0;
        String sdkToken = "";
        if (loginSnapshot != null) {
            vipId = loginSnapshot.getUserId();
            sdkToken = loginSnapshot.getToken();
        }

        String roleId = "";
        String roleName = "";
        long guildId = 0;
        String guildName = "";
        long serverId = 0;
        String serverName = "";
        RoleInfo info = userManager.getRoleInfo();
        // Without role info, every role, guild and server field stays empty or 0.
        if (info != null) {
            roleId = info.getRoleId();
            roleName = info.getRoleName();
            guildId = info.getGuidId();
            guildName = info.getGuidName();
            serverId = info.getServerId();
            serverName = info.getServerName();
        }
        // Only the role, guild and server names pass through Uri.encode; the version, locale,
        // token and app id are appended as they are, and orientation is always portrait.
        return "?vip_sdk_version=" + version +
                "&vip_sdk_platform=android" + "&locale=" + locale +
                "&orientation=portrait" +
                "&vip_id=" + vipId +
                "&sdk_token=" + sdkToken + "&role_id=" + Uri.encode(roleId) +
                "&role_name=" + Uri.encode(roleName) +
                "&guild_id=" + guildId +
                "&guild_name=" + Uri.encode(guildName) +
                "&server_id=" + serverId +
                "&server_name=" + Uri.encode(serverName) + "&app_id=" + gameId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public boolean shouldHandleUrl(WebView view, String url) {
        // Returning true for any URL starting with "jsbridge" stops the WebView from navigating to
        // it, and other URLs return false.
        if (url != null && url.startsWith("jsbridge")) {
            if (url.equals("jsbridge://lilith_vip_close")) {
                finish();
                return true;
            } else if (url.startsWith("jsbridge://lilith_vip_show_title_bar")) {
                titleBar.setVisibility(View.VISIBLE);
                return true;
            } else if (url.startsWith("jsbridge://lilith_vip_hide_title_bar")) {
                titleBar.setVisibility(View.GONE);
                return true;
            } else if (url.startsWith("jsbridge://lilith_vip_show_exit_btn")) {
                titleBarButtons.setVisibility(View.VISIBLE);
                return true;

            } else if (url.startsWith("jsbridge://lilith_vip_hide_exit_btn")) {
                titleBarButtons.setVisibility(View.GONE);
                return true;
            }
            // Unrecognized jsbridge URLs are consumed as well
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Runs after every finished page, so each page's script can see it is hosted by this
        // native WebView.
        webView.loadUrl("javascript:" + "window.lilith_native_webview=true;" + "void(0);");
    }

    @Override
    public void onBackPressed() {
        // The page router's goBack result, or false when no router exists, comes back through
        // getGoBackResult, which decides whether the activity handles the back press itself.
        String msg = "javascript:LilithVipCallbackHelper.getGoBackResult(" + "(window.lilith_native_router && window.lilith_native_router.goBack) ? window.lilith_native_router.goBack() : false" + ");void(0);";
        webView.loadUrl(msg);
    }

    /**
     * JavaScript interface calls arrive off the UI thread, hence the post to the main looper
     * before the activity's own back handling.
     */
    @JavascriptInterface
    public void getGoBackResult(boolean result) {
        // A true result means the page handled back navigation itself, and the activity stays.
        if (!result) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    superOnBackPressed();
                }
            });
        }
    }

    /**
     * Lets the posted Runnable reach the base back handling without going through this class's
     * override, which would ask the page again.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Any requested orientation is replaced with portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The refresh broadcast goes out each time the VIP page is destroyed, whatever made it
        // close.
        SDKRuntime.getInstance().sendRefreshVipBroadcast();
    }
}
