package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ViewModelProvider;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.account.ui.LoginActivity;
import com.galnotra.sdk.account.ui.LoginViewModel;
import com.galnotra.sdk.account.ui.login.QRCodeLoginActivity;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.webkit.LLWebBaseJSBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/**
 * The QR-code login from the login page the game's code 1 shows: the QR page opens on the H5
 * host's /qrcode_login; when it reports the account another device confirmed, that account logs in
 * with the server, the game gets code 1 and the login page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeLoginTest extends CentreTestBase {

    @Test
    public void confirmedAccountLogsInAndReachesTheGame() throws Exception {
        startAndLoginGuest();
        String token = LilithSDK.getInstance().queryCurrentUser().getAppToken();
        // a publication build: code 1 shows the login page
        SDKConfig.INSTANCE.setParkConfigJson("{\"park_compliance_mode\":true}");
        forget();
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LOGIN);
        LoginActivity login = waitForActivity(LoginActivity.class, 10_000);
        assertNotNull(out.toString(), login);
        // the domestic page's QR action, with the view model of the page's activity
        new ViewModelProvider(login).get(LoginViewModel.class).showQRCodeLogin(login);

        QRCodeLoginActivity page = waitForActivity(QRCodeLoginActivity.class, 10_000);
        ShadowWebView web = Shadows.shadowOf(page.getWebView());
        assertEquals(server.baseUrl() + "/qrcode_login?app_id=1001", web.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(page.getWebView(), web.getLastLoadedUrl());
        pump();
        LLWebBaseJSBridge bridge = (LLWebBaseJSBridge) web.getJavascriptInterface("parkJSBridge");
        bridge.invoke("qrLoginResult", "{\"app_uid\":100001,\"app_token\":\"" + token + "\"}");
        assertTrue(out.toString(), waitFor("msgCallback 1 success 100001 "));
        assertTrue(out.toString(), out.toString().contains("[localserver] POST /v2/api/sdk/account/"));
        assertTrue(page.isFinishing());
        assertTrue(login.isFinishing());
    }
}
