package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.galnotra.sdk.base.web.BrowserStarter;
import com.galnotra.sdk.base.web.SDKFullScreenWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * callApp showSDKWebview opens the SDK's full-screen web page on the URL, its refresh button takes
 * away a failed load's error panel, and its close button returns to the game; a page opened with
 * its back and close buttons hidden shows neither.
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

        // a failed load's error panel goes away when the header's refresh reloads the page
        page.onReceiveError(page.getWebView(), -2, "offline", url);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        page.ivFresh.performClick();
        assertFalse(panel.isShowing());

        page.ivClose.performClick();
        assertTrue(page.isFinishing());

        // a caller that asks to hide the back and close buttons gets a page without them
        BrowserStarter.startFullScreenBrowserActivity(game, url, "", -1, false, true, true);
        SDKFullScreenWebActivity bare = waitForActivity(SDKFullScreenWebActivity.class, 10_000);
        assertEquals(View.GONE, bare.ivReturn.getVisibility());
        assertEquals(View.GONE, bare.ivClose.getVisibility());
    }
}
