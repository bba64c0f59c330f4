/*
 * Shows the forum web page in a full-screen SDK web activity and connects a bridge, a presenter
 * and JavaScript interfaces to its web view. onCreate registers the activity with the shared
 * LilithForumInternal list, then applies and records the current orientation. It then sets up the
 * web view and only after that creates the presenter. Later lifecycle, file chooser and activity
 * result callbacks are forwarded to the presenter. Orientation choices are saved in the same
 * preferences file that LilithForumInternal reads its server settings from.
 */
package sh.lilith.lilithforum.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galnotra.sdk.base.web.SDKFullScreenWebActivity;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.webkit.LLWebView;

import sh.lilith.lilithforum.common.LilithForumInternal;
import sh.lilith.lilithforum.common.web.ForumBridge;
import sh.lilith.lilithforum.common.web.ForumPresenterImpl;
import sh.lilith.lilithforum.common.web.IForumView;
import sh.lilith.lilithforum.common.web.IOrientation;
import sh.lilith.lilithforum.common.web.LilithForumCallbackHelper;
import sh.lilith.lilithforum.common.web.OrientationUtils;
import sh.lilith.lilithforum.utils.LocaleHelper;
import sh.lilith.lilithforum.utils.NotchUtils;
import sh.lilith.lilithforum.utils.PermissionCheck;
import sh.lilith.lilithforum.webview.ForumWebViewClient;
import sh.lilith.lilithforum.webview.JSParamsHelper;

public class LilithForumMainActivity extends SDKFullScreenWebActivity implements IOrientation, IForumView {

    private LLWebView webView;
    private ForumBridge forumBridge;
    private ForumPresenterImpl presenter;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before the framework attaches it, so resources for this activity
        // resolve in the locale chosen by LocaleHelper.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the activity to the singleton's weak list so finishAllActivities can close it;
        // onDestroy removes it again.
        LilithForumInternal.getInstance().attachActivity(this);

        int orientation = OrientationUtils.getOrientation(this);
        setForumOrientation(orientation);

        // Runs before the presenter exists, so the file chooser callback below must check
        // presenter for null.
        initForumWebView();

        presenter = new ForumPresenterImpl(this);
        presenter.onCreate(this);
    }

    private void initForumWebView() {
        webView = getWebView();
        // If either view is missing, setup stops here and forumBridge stays null, so
        // onActivityResult skips the bridge.
        if (webView == null || mRootView == null) {
            return;
        }

        // Any exception during setup is only logged at debug level, and the page keeps whichever
        // clients and interfaces were attached before the failure.
        try {
            forumBridge = new ForumBridge(this, webView, this);
            webView.setWebViewClient(new ForumWebViewClient());
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    if (presenter != null) {
                        presenter.onShowFileChooser(LilithForumMainActivity.this, filePathCallback);
                    }
                    // Returning true tells the WebView the request is handled here; the presenter
                    // must later call filePathCallback.
                    return true;
                }

            });
            // Exposes three Java objects to page scripts, each under the name its own class
            // supplies.
            webView.addJavascriptInterface(new LilithForumCallbackHelper(this), LilithForumCallbackHelper.getJavaScriptName());
            webView.addJavascriptInterface(JSParamsHelper.getInstance(), JSParamsHelper.getJavaScriptName());
            webView.addJavascriptInterface(forumBridge, ForumBridge.getJavaScriptName());

        } catch (Exception e) {
            LLog.d("LilithForumMainActivity", "initForumWebView exception" + e.getMessage());
        }
    }

    @Override
    public int getCurrentOrientation() {
        return OrientationUtils.getOrientation(this);
    }

    @Override
    public void setForumOrientation(int orientation) {
        setRequestedOrientation(orientation);

        // The preferences file is named after this class; LilithForumInternal keeps the server
        // URL, access type and game server in the same file.
        SharedPreferences sp = getSharedPreferences(LilithForumMainActivity.class.getName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("lilith_forum_sp_param_last_user_orientation", orientation).apply();

        // The notch result arrives through a callback and is stored, together with the requested
        // orientation, in static fields of PermissionCheck.
        NotchUtils.doHandleNotch(this, height -> {
            PermissionCheck.height = height;
            PermissionCheck.currentOrientation = orientation;
        });
    }

    @Override
    public WebView getForumWebView() {
        return webView;
    }

    /**
     * Intentionally empty; page loading is driven by the URL passed in the launch intent.
     */
    @Override
    public void onLoadWebPage(String url) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        // Removes this activity from the singleton's list so finishAllActivities no longer reaches
        // it.
        super.onDestroy();

        LilithForumInternal.getInstance().detachActivity(this);

        if (presenter != null) {
            presenter.onDestroy(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the bridge first and then to the presenter.
        if (forumBridge != null) {
            forumBridge.onActivityResult(this, requestCode, resultCode, data);
        }
        if (presenter != null) {
            presenter.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded to the PermissionCheck singleton, which decides what to do with the request
        // code.
        PermissionCheck.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
