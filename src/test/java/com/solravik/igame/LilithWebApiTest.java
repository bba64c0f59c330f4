package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LilithSDKWebApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.util.Locale;

/**
 * The older jsbridge:// API on the game's own web view: get_device_info answers the page's
 * callback with the device and app info, set_language sets the SDK's language, report is taken;
 * every bridge URL is consumed and told to the page, an unknown method is not consumed.
 */
@RunWith(RobolectricTestRunner.class)
public class LilithWebApiTest extends ProgramTest {
    private static final String BASE = "jsbridge://com.galnotra.sdk/lilith/";

    @Test
    public void bridgeUrlsReachTheSdkAndAnswerThePage() throws Exception {
        startGame();
        WebView web = new WebView(game);
        LilithSDKWebApi.getInstance().start(game, web);
        ShadowWebView shadow = Shadows.shadowOf(web);
        WebViewClient client = shadow.getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(web, BASE + "get_device_info?callback_id=7"));
        long end = System.currentTimeMillis() + 10_000;
        while (!shadow.getLastLoadedUrl().contains("handleCallbacks") && System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(50);
        }
        String answer = shadow.getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:window.lilithBridge.handleCallbacks('get_device_info', '7', "));
        assertTrue(answer, answer.contains(game.getPackageName()));

        assertTrue(client.shouldOverrideUrlLoading(web, BASE + "set_language?params=" + Uri.encode("{\"language\":\"ja_JP\"}")));
        assertEquals(new Locale("ja", "JP"), LilithSDK.getInstance().getLocale());
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith("javascript:window.lilithBridge.onBridgeRequested("));

        assertTrue(client.shouldOverrideUrlLoading(web, BASE + "report?params=" + Uri.encode("{\"name\":\"web_open\",\"args\":[\"home\"]}")));
        assertFalse(client.shouldOverrideUrlLoading(web, BASE + "no_such_method"));
    }
}
