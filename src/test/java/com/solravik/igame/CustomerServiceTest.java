package com.solravik.igame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.web.SDKFullScreenWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * Customer service from the game: set up with a PSP app id, the red point of the PSP server
 * stand-in's unread messages reaches the game (code 4, 1), the page opens on the PSP page URL for
 * the player and the cleared red point reaches the game (code 4, 0); set up without one, a game whose
 * park config names a customer-service email gets the email dialog instead.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest extends ProgramTest {

    @Test
    public void pageOpensWithAnAppIdAndTheEmailShowsWithout() throws Exception {
        SDKConfig.INSTANCE.setParkConfigJson("{\"park_psp_customer_service_email\":\"help@example.org\","
                + "\"parkway_env_ids\":[\"10001\"],\"parkway_endpoints\":[\"" + server.baseUrl() + "\"]}");
        startGame();
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LOGIN);
        assertTrue(out.toString(), waitFor("msgCallback 1 success"));

        server.state().account(100001).pspUnread = 3;
        IJavaInterface.callApp("{\"msg\":\"setUpCustomerService\",\"pspAppId\":\"psp7\",\"bbxRegion\":\"US\"}");
        assertTrue(out.toString(), waitFor("msgCallback 4 1"));
        assertTrue(out.toString(), out.toString().contains("GET /psp/api/v1/messages/unread -> 200 {\"total\":3}"));
        IJavaInterface.callApp("{\"msg\":\"showCustomerServicePage\",\"exInfo\":\"{}\"}");
        SDKFullScreenWebActivity page = waitForActivity(SDKFullScreenWebActivity.class, 10_000);
        assertNotNull(out.toString(), page);
        String url = Shadows.shadowOf(page.getWebView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/psp/web-mono-ingame?") && url.contains("psp_app_id=psp7"));
        assertTrue(out.toString(), waitFor("msgCallback 4 0"));
        page.finish();

        IJavaInterface.callApp("{\"msg\":\"setUpCustomerService\",\"pspAppId\":\"\",\"bbxRegion\":\"US\"}");
        IJavaInterface.callApp("{\"msg\":\"showCustomerServicePage\",\"exInfo\":\"{}\"}");
        long end = System.currentTimeMillis() + 10_000;
        Dialog dialog = null;
        while ((dialog == null || !dialog.isShowing()) && System.currentTimeMillis() < end) {
            pump();
            dialog = ShadowDialog.getLatestDialog();
            Thread.sleep(50);
        }
        assertNotNull(dialog);
        assertTrue(AbusePreventionTest.hasText(dialog.getWindow().getDecorView(),
                page.getString(com.galnotra.sdk.base.i18n.R.string.lilith_psp_customer_service_email_message, "help@example.org")));
    }
}
