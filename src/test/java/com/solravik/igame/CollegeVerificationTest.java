package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.galnotra.sdk.account.ui.AccountNavigator;
import com.galnotra.sdk.account.ui.CollegeVerificationActivity;
import com.galnotra.sdk.base.service.SDKRemoteCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The college verification page opens on the H5 host's /chsiIdentityPrePhase; its verify button
 * shows only on a page with a vcode; without the value hidden in the maker's image nothing is
 * submitted and the page shows its failure and stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class CollegeVerificationTest extends CentreTestBase {

    @Test
    public void pageOpensOnItsUrlAndRefusesToSubmitWithoutTheHiddenValue() throws Exception {
        startAndLoginGuest();
        List<String> results = new ArrayList<>();
        AccountNavigator.INSTANCE.showCollegeVerification(game, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int errCode, Bundle data) {
                results.add(success + " " + errCode);
            }
        });
        CollegeVerificationActivity page = waitForActivity(CollegeVerificationActivity.class, 10_000);
        assertNotNull(out.toString(), page);
        WebView webView = page.getWebView();
        ShadowWebView web = Shadows.shadowOf(webView);
        assertEquals(server.baseUrl() + "/chsiIdentityPrePhase", web.getLastLoadedUrl());
        View verify = page.findViewById(com.galnotra.sdk.biz.account_ui.R.id.btnVerify);
        View panel = (View) verify.getParent();
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        assertEquals(View.GONE, panel.getVisibility());

        String chsi = server.baseUrl() + "/chsi/report?vcode=ABCD1234";
        webView.loadUrl(chsi);
        web.getWebViewClient().onPageFinished(webView, chsi);
        assertEquals(View.VISIBLE, panel.getVisibility());
        verify.performClick();
        pump();
        // the page answers with its body, as the web view would
        assertTrue(web.getLastEvaluatedJavascript().contains("innerHTML"));
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"<div>name: Student</div>\"");
        pump();
        assertEquals(page.getString(com.galnotra.sdk.base.ui.R.string.lilith_sdk_college_verification_fail),
                String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(out.toString().contains("/chsi/verify"));
        // the page stays for another try and nothing has reached the caller yet
        assertFalse(page.isFinishing());
        assertTrue(results.isEmpty());
    }
}
