/*
 * Shows a web page in an activity: it inflates the browser layout, hands it to a
 * BrowserController, and feeds the controller a title and a URL from a Bundle. On a fresh start
 * the Bundle is the launching intent's extras. After recreation it is the saved state, which
 * onSaveInstanceState fills with the controller's current URL and title under the same keys, so
 * both paths read it the same way. Back presses go to the browser first, and the header back
 * button closes the activity at once.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.galnotra.sdk.R;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.BrowserController;

/**
 * Hosts a BrowserController in this activity's own process; the URL, title and optional orientation come
 * from the extras named below.
 */
public class SDKBrowserInProcessActivity extends NotchBaseActivity implements View.OnClickListener {
    public static final String TAG = "SDKBrowserInProcessActivity";

    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_ORIENTATION = "extra_orientation";

    public BrowserController browser;
    public ImageButton backButton;
    public FrameLayout container;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_ORIENTATION)) {
                // Presence of the extra was just checked, so the -1 default only applies if the
                // extra holds a non-int value.
                setRequestedOrientation(intent.getIntExtra(EXTRA_ORIENTATION, -1));
            }
            // initView must run before applyBundle, because applyBundle returns early while
            // browser is still null.
            initView();
            // Saved state takes priority over the intent, so a recreated activity reopens the page
            // it last showed instead of the starting URL.
            Bundle bundle = savedInstanceState;
            if (bundle == null) {
                bundle = intent.getExtras();
            }
            applyBundle(bundle);
            backButton = findViewById(R.id.ib_back);
            backButton.setOnClickListener(this);
        }

    }

    private void applyBundle(Bundle bundle) {
        if (bundle == null || browser == null) {
            LLog.e(TAG, "bundle or mSDKBrowser is null");
            return;
        }
        browser.setTitle(bundle.getString(EXTRA_TITLE));
        browser.loadUrl(bundle.getString(EXTRA_URL));
    }

    private void initView() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.lilith_sdk_browser, null);
        container = view.findViewById(R.id.ll_common_web_safe);
        // The inner container and a title-bar colour resource go to the base class's two-argument
        // setContentView. Only after that is the whole inflated root set as content.
        super.setContentView(container, R.color.lilith_sdk_common_browser_title_bar);
        browser = new BrowserController(this, view);
        setContentView(view);
    }

    @Override
    public void onBackPressed() {
        // With no controller, the press is swallowed and the activity stays open.
        if (browser == null) {
            return;
        }

        // A true result from goBack means the press was consumed. Only false passes the press on
        // to the superclass.
        if (browser.goBack()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        browser.destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys applyBundle reads, so the restored Bundle drives the controller just
        // as the intent extras do.
        if (browser != null) {
            outState.putString(EXTRA_URL, browser.getUrl());
            outState.putString(EXTRA_TITLE, browser.getTitle());
        }
    }

}
