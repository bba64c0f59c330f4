package com.solravik.igame;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.galnotra.sdk.base.config.SDKConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A "pupLogin" deep link reaches PupAuthManager through ParkAuthActivity; the callback the game's
 * initApp registered gets onReadyShow and, with a user logged in, opens the auth page on the link's
 * URL (same origin as the scan-login URL). A link for another event opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PupAuthTest extends CentreTestBase {

    @Test
    public void pupLoginLinkOpensTheAuthPage() throws Exception {
        server.state().env("10001").features.add("pup_auth");
        startAndLoginGuest(() -> SDKConfig.INSTANCE.getReadOnlyConfigBundle().getBoolean("lilith_sdk_switcher_pup_auth", false));
        String page = server.baseUrl() + "/pup/auth?ticket=t1";

        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("lilithsdk://auth?event=other&webview_url="
                + Uri.encode(Uri.encode(page)))));
        pump();
        assertTrue(!IPlatform.launchPupAuth);

        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("lilithsdk://auth?event=pupLogin&webview_url="
                + Uri.encode(Uri.encode(page)))));
        assertTrue(IPlatform.launchPupAuth);
        assertTrue(pageUrl(10_000).startsWith(page + "&lang="));
    }
}
