/*
 * A WebView that applies one fixed settings setup in every constructor. It installs its own
 * view-client and chrome-client delegates, so a client a caller sets is handed to the delegate
 * instead of replacing it. It reports on every scroll change whether the page is at the top. It
 * also drops touch-up events that arrive without a down recorded by this view.
 */
package com.galnotra.sdk.base.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.galnotra.sdk.ChromeClientDelegate;
import com.galnotra.sdk.ViewClientDelegate;

public class BrowserView extends WebView {

    public BrowserView(Context context) {
        super(context);
        configure();
    }

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    public BrowserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure();
    }


    /**
     * Both delegates are created in configure. The setWebViewClient and setWebChromeClient
     * overrides below dereference them, so they must exist before either override runs.
     */
    public ViewClientDelegate viewClient;
    public ChromeClientDelegate chromeClient;

    @SuppressLint("SetJavaScriptEnabled")
    private void configure() {
        // setDatabaseEnabled(true) comes after the earlier false call, so database storage ends up
        // on, with its files under the app files directory at localstorage.
        final WebSettings settings = getSettings();
        settings.setDatabaseEnabled(false);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLightTouchEnabled(false);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(getContext().getFilesDir() + "/localstorage");
        settings.setSavePassword(false);

        // Each version check limits these removeJavascriptInterface calls to those platform
        // levels. Any exception while removing the accessibility pair is printed and configuration
        // carries on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // Remove the accessibility JavaScript interfaces exposed on older platforms
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < 17) {
            try {
                removeJavascriptInterface("accessibility");
                removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // File access is turned off. The two per-URL file flags need API 16 (JELLY_BEAN), hence
        // the version check around them.
        settings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // super is called here so that the overridden setters, which forward to the delegates, are
        // not used to install the delegates themselves. Otherwise each delegate would be passed to
        // its own setClient.
        viewClient = new ViewClientDelegate();
        super.setWebViewClient(viewClient);
        chromeClient = new ChromeClientDelegate();
        super.setWebChromeClient(chromeClient);
    }

    /**
     * Pins child at x 0, y 0 at full width and the given pixel height. A null child is ignored.
     */
    public void addFixedView(View child, int height) {
        if (null != child) {
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0);
            addView(child, params);
        }
    }

    public OnScrollTopListener scrollListener;

    @Override
    public void onScrollChanged(int lef, int top, int oldl, int oldt) {
        super.onScrollChanged(lef, top, oldl, oldt);
        if (scrollListener != null) {
            // Fires on every scroll change, not only when the top state flips. The value is true
            // exactly when the vertical offset is 0.
            scrollListener.onScrollTop(getScrollY() == 0);
        }
    }

    /**
     * Set by a down event and cleared by the matching up. An up that finds it false is dropped.
     */
    public boolean touchActive = false;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // older platforms need focus requested explicitly on touch
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (Build.VERSION.SDK_INT < 14) {
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                if (!hasFocus()) {
                    requestFocus();
                }
            }
        }
        // An up with no recorded down returns false and never reaches the WebView, for example
        // when the down went to another view.
        if (action == MotionEvent.ACTION_DOWN) {
            touchActive = true;
        } else if (action == MotionEvent.ACTION_UP) {
            if (!touchActive) {
                return false;
            } else {
                touchActive = false;
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setOnScrollTopListener(OnScrollTopListener listener) {
        scrollListener = listener;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // The caller's client goes inside the existing delegate rather than replacing it as the
        // WebView's client.
        chromeClient.setClient(client);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        viewClient.setClient(client);
    }

    public interface OnScrollTopListener {
        void onScrollTop(boolean isTop);
    }
}
