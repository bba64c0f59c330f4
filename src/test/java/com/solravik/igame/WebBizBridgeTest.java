/*
 * Opens the SDK's full-screen web page for a logged-in guest, takes the JS object it registers as
 * "parkJSBridge", and calls four of its openers directly. Each call must bring up its screen
 * within 10 s: the bind screen, the switch-account screen, a second web page for customer service,
 * and the scan screen. The scan opener also needs the server features enabled and the camera
 * permission granted before login.
 */
package com.solravik.igame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.galnotra.sdk.account.ui.BindActivity;
import com.galnotra.sdk.account.ui.SwitchAccountActivity;
import com.galnotra.sdk.base.activity.LilithScanActivity;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.web.SDKFullScreenWebActivity;
import com.galnotra.sdk.webkit.LLWebJSBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import sh.lilith.lilithpsp.common.Config;

/**
 * The business bridge of the SDK's web page: a logged-in user's page opens the bind screen, the
 * switch-account screen, the customer-service page and the scan login (its switches on) through the SDK
 * calls they name.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBizBridgeTest extends ProgramTest {

    @Test
    public void pageOpensBindSwitchCustomerServiceAndScan() throws Exception {
        // These features are switched on for the environment before the game starts, so the
        // login-time config carries them.
        server.state().env("10001").features.add("login_qrcode");
        server.state().env("10001").features.add("pup_auth");
        // The scan screen needs the camera; granting it first keeps it from being a permission
        // request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The lambda is a condition on the SDK config: the login step also waits until the
        // scan-login entrance is enabled.
        startAndLoginGuest(() -> SDKConfig.INSTANCE.getConfigParams().isShowScanLoginEntrance());
        IJavaInterface.callApp("{\"msg\":\"showSDKWebview\",\"url\":\"" + server.baseUrl() + "/agreement/10001/en.html\"}");
        SDKFullScreenWebActivity page = waitForActivity(SDKFullScreenWebActivity.class, 10_000);
        assertNotNull(out.toString(), page);
        LLWebJSBridge bridge = (LLWebJSBridge) Shadows.shadowOf(page.getWebView()).getJavascriptInterface("parkJSBridge");

        bridge.openNativeBindView("{\"func\":\"cb1\"}");
        assertNotNull(out.toString(), waitForActivity(BindActivity.class, 10_000));
        bridge.openNativeSwitchAccountView("{\"func\":\"cb2\"}");
        assertNotNull(out.toString(), waitForActivity(SwitchAccountActivity.class, 10_000));
        // Customer service opens a second SDKFullScreenWebActivity, so the check below makes sure
        // a new one came up, not the page itself.
        bridge.openNativePSP("{\"func\":\"cb3\",\"ext\":{\"from\":\"faq\"}}");
        SDKFullScreenWebActivity psp = waitForActivity(SDKFullScreenWebActivity.class, 10_000);
        assertNotSame(page, psp);
        String url = Shadows.shadowOf(psp.getWebView()).getLastLoadedUrl();
        // The customer-service page loads the configured web page URL with a query string
        // appended.
        assertTrue(url, url.startsWith(Config.getInstance().getWebPageUrl() + "?"));
        bridge.openNativeQRCodeScanner("{\"func\":\"cb4\"}");
        assertNotNull(out.toString(), waitForActivity(LilithScanActivity.class, 10_000));
    }
}
