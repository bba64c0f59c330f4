package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.account.ui.AccountNavigator;
import com.galnotra.sdk.account.ui.login.QRCodeLoginActivity;
import com.galnotra.sdk.account.ui.login.QRCodeResult;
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
 * The QR-code login page opens on the H5 host's /qrcode_login; when the page reports the account
 * another device confirmed, that account logs in with the server and the caller gets it.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeLoginTest extends CentreTestBase {

    @Test
    public void confirmedAccountLogsInAndReachesTheCaller() throws Exception {
        startAndLoginGuest();
        String token = LilithSDK.getInstance().queryCurrentUser().getAppToken();
        List<Object> results = new CopyOnWriteArrayList<>();
        assertTrue(AccountNavigator.INSTANCE.showQRCodeLogin(game, r -> results.add(r)));

        QRCodeLoginActivity page = waitForActivity(QRCodeLoginActivity.class, 10_000);
        ShadowWebView web = Shadows.shadowOf(page.getWebView());
        assertEquals(server.baseUrl() + "/qrcode_login?app_id=1001", web.getLastLoadedUrl());
        web.getWebViewClient().onPageStarted(page.getWebView(), web.getLastLoadedUrl(), null);
        pump();
        forget();
        LLWebBaseJSBridge bridge = (LLWebBaseJSBridge) web.getJavascriptInterface("parkJSBridge");
        bridge.invoke("qrLoginResult", "{\"app_uid\":100001,\"app_token\":\"" + token + "\"}");
        long end = System.currentTimeMillis() + 10_000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(50);
        }
        assertTrue(out.toString(), out.toString().contains("[localserver] POST /v2/api/sdk/account/"));
        assertTrue(String.valueOf(results), results.get(0) instanceof CallResult.Success);
        assertEquals(100001L, ((QRCodeResult) ((CallResult.Success<?>) results.get(0)).getData()).getAppUid());
        assertTrue(page.isFinishing());
    }
}
