/*
 * Calls AccountVerification.showAccountVerification first for a guest, then for an email account
 * on CentreTestBase's local server, and collects every callback argument in results. The guest is
 * refused at once with a CallResult.Error. For the email account the test checks the URL loaded
 * into the verification activity's WebView and its query parameters. It then signals page load and
 * calls the bridge's verifyResult by hand, and expects a Success to reach the caller while the
 * page finishes.
 */
package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.galnotra.sdk.account.security.AccountVerification;
import com.galnotra.sdk.account.security.AccountVerificationParams;
import com.galnotra.sdk.account.security.AccountVerificationType;
import com.galnotra.sdk.account.ui.AccountVerificationActivity;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.webkit.LLWebBaseJSBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Account verification of the bound email: a guest (no email) is refused with 92004; the email
 * account gets the H5 /reCodeVerify page for its email, and the page's result reaches the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountVerificationTest extends CentreTestBase {

    @Test
    public void pageOpensForTheBoundEmailAndItsResultReachesTheCaller() throws Exception {
        startAndLoginGuest();
        // A thread-safe list, so additions made from any thread are seen by the test.
        List<Object> results = new CopyOnWriteArrayList<>();
        AccountVerificationParams params = new AccountVerificationParams(AccountVerificationType.EMAIL, null, "Check", null);
        AccountVerification.showAccountVerification(game, params, r -> results.add(r));
        // The guest has no bound email, so the first result is an Error with the refusal code;
        // removing it leaves the list empty for the second call.
        assertEquals(AccountVerification.ERR_NO_LILITH_BINDING, ((CallResult.Error<?>) results.remove(0)).getErrCode());

        switchToEmail("verify@example.com");
        AccountVerification.showAccountVerification(game, params, r -> results.add(r));
        AccountVerificationActivity page = waitForActivity(AccountVerificationActivity.class, 10_000);
        // The failure message shows the collected results and the log, in case the call answered
        // with an error instead of opening the page.
        assertNotNull(results + "\n" + out, page);
        ShadowWebView web = Shadows.shadowOf(page.getWebView());
        Uri url = Uri.parse(web.getLastLoadedUrl());
        // Scheme, authority and path are joined so only the page address is compared here, and the
        // query is checked one parameter at a time below.
        assertEquals(server.baseUrl() + "/reCodeVerify", url.getScheme() + "://" + url.getAuthority() + url.getPath());
        assertEquals("email", url.getQueryParameter("verify_type"));
        assertEquals("verify@example.com", url.getQueryParameter("account"));
        assertEquals("100002", url.getQueryParameter("app_uid"));
        assertEquals("Check", url.getQueryParameter("page_title"));

        // The Robolectric shadow WebView loads nothing, so page-finished is signalled by hand.
        web.getWebViewClient().onPageFinished(page.getWebView(), web.getLastLoadedUrl());
        // Lets the page-finished handling run before the bridge named parkJSBridge receives
        // verifyResult, as the page would send it.
        pump();
        ((LLWebBaseJSBridge) web.getJavascriptInterface("parkJSBridge")).invoke("verifyResult", "{\"success\":true}");
        // After a successful verifyResult the caller gets a Success and the activity is finishing.
        pump();
        assertTrue(String.valueOf(results), !results.isEmpty() && results.get(0) instanceof CallResult.Success);
        assertTrue(page.isFinishing());
    }
}
