package com.solravik.igame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.galnotra.sdk.account.ui.ProfileActivity;
import com.galnotra.sdk.special.uiless.UILessWebApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * A page bound to the UI-less web API calls the JS bridge "lilith/switch_or_link": it reaches the
 * SDK's switchOrLinkAccount, which opens the account centre for the logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class UILessWebApiTest extends ProgramTest {

    @Test
    public void switchOrLinkFromThePageOpensTheAccountCentre() throws Exception {
        startAndLoginGuest();

        WebView web = new WebView(game);
        UILessWebApi.getInstance().start(game, web);
        String url = "jsbridge://com.galnotra.sdk/lilith/switch_or_link?params=%7B%7D";
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        assertNotNull(out.toString(), waitForActivity(ProfileActivity.class, 10_000));
    }
}
