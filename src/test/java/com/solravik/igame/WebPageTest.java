package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.base.web.SDKFullScreenWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * callApp showSDKWebview opens the SDK's full-screen web page on the URL, and its close button
 * returns to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends ProgramTest {

    @Test
    public void gameOpensTheSdkWebPageAndClosesIt() throws Exception {
        startGame();

        String url = server.baseUrl() + "/agreement/10001/en.html";
        IJavaInterface.callApp("{\"msg\":\"showSDKWebview\",\"url\":\"" + url + "\"}");
        SDKFullScreenWebActivity page = waitForActivity(SDKFullScreenWebActivity.class, 10_000);
        assertNotNull(out.toString(), page);
        assertEquals(url, Shadows.shadowOf(page.getWebView()).getLastLoadedUrl());

        page.ivClose.performClick();
        assertTrue(page.isFinishing());
    }
}
