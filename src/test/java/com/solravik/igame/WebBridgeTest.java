package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.galnotra.sdk.base.web.SDKFullScreenWebActivity;
import com.galnotra.sdk.webkit.LLWebJSBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * A page on the SDK's web page calls the JS bridge by name (window.parkJSBridge): the handlers run
 * and answer the page through parkJSBridgeCallback, with -400 for parameters they refuse; a name
 * the bridge does not hold gets no answer.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest extends ProgramTest {

    @Test
    public void pageCallsReachTheBridgeHandlersAndGetReplies() throws Exception {
        launch(new Intent(RuntimeEnvironment.getApplication(), IGameActivity.class));
        acceptAgreement();
        assertTrue(out.toString(), waitFor("msgCallback 3 success"));
        IJavaInterface.callApp("{\"msg\":\"showSDKWebview\",\"url\":\"" + server.baseUrl() + "/agreement/10001/en.html\"}");
        SDKFullScreenWebActivity page = waitForActivity(SDKFullScreenWebActivity.class, 10_000);
        assertNotNull(out.toString(), page);
        ShadowWebView web = Shadows.shadowOf(page.getWebView());
        LLWebJSBridge bridge = (LLWebJSBridge) web.getJavascriptInterface("parkJSBridge");

        bridge.setClipboardData("{\"content\":\"hello\",\"type\":\"text\",\"func\":\"cb1\"}");
        pump();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(0, reply(web, "cb1").getInt("code"));

        bridge.setClipboardData("{\"content\":\"x\",\"type\":\"image\",\"func\":\"cb2\"}");
        pump();
        assertEquals(-400, reply(web, "setClipboardData").getInt("code"));

        bridge.showToast("{\"content\":\"Saved\",\"func\":\"cb3\"}");
        pump();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        bridge.showLoading("{\"content\":\"Wait\"}");
        pump();
        assertEquals(0, reply(web, "showLoading").getInt("code"));
        bridge.hideLoading("{}");
        pump();
        assertEquals(0, reply(web, "hideLoading").getInt("code"));

        bridge.rotateScreen("{\"orientation\":\"landscapeLeft\",\"func\":\"cb4\"}");
        pump();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(0, reply(web, "cb4").getInt("code"));
        bridge.rotateScreen("{\"orientation\":\"upsideDown\",\"func\":\"cb5\"}");
        pump();
        assertEquals(-400, reply(web, "cb5").getInt("code"));

        bridge.vibrate("{\"func\":\"cb6\"}");
        pump();
        assertEquals(0, reply(web, "cb6").getInt("code"));

        bridge.getSystemInfo("{\"func\":\"x\"}");
        long end = System.currentTimeMillis() + 10_000;
        while (!web.getLastLoadedUrl().contains("getSystemInfo") && System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(50);
        }
        assertEquals(page.getPackageName(), reply(web, "getSystemInfo").getJSONObject("data").getString("packageName"));

        bridge.openExternalBrowser("{\"url\":\"https://example.org/help\",\"func\":\"cb7\"}");
        Intent view = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/help", view.getDataString());
        pump();
        assertEquals(0, reply(web, "cb7").getInt("code"));

        String last = web.getLastLoadedUrl();
        bridge.invoke("noSuchFunction", "{\"func\":\"cb8\"}");
        pump();
        assertEquals(last, web.getLastLoadedUrl());

        bridge.openWebview("{\"url\":\"" + server.baseUrl() + "/agreement/10001/ja.html\",\"func\":\"cb9\"}");
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(next.toString(), next.getComponent().getClassName().contains("Web"));
        assertEquals(0, reply(web, "cb9").getInt("code"));
    }

    /** The last reply the page got, which must be for func. */
    private static JSONObject reply(ShadowWebView web, String func) throws Exception {
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:parkJSBridgeCallback("));
        JSONObject reply = new JSONObject(Uri.decode(url.substring("javascript:parkJSBridgeCallback(".length(), url.length() - 1)));
        assertEquals(func, reply.getString("func"));
        return reply;
    }
}
