package com.solravik.igame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.galnotra.sdk.account.ui.ProfileActivity;
import com.galnotra.sdk.special.uiless.UILessWebApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A page bound to the UI-less web API calls the JS bridge "lilith/switch_or_link": it reaches the
 * SDK's switchOrLinkAccount, which opens the account centre for the logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class UILessWebApiTest extends ProgramTest {

    @Test
    public void switchOrLinkFromThePageOpensTheAccountCentre() throws Exception {
        Activity game = launch(new Intent(RuntimeEnvironment.getApplication(), IGameActivity.class));
        acceptAgreement();
        assertTrue(out.toString(), waitFor("msgCallback 3 success"));
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LOGIN);
        assertTrue(out.toString(), waitFor("msgCallback 1 success"));

        WebView web = new WebView(game);
        UILessWebApi.getInstance().start(game, web);
        String url = "jsbridge://com.galnotra.sdk/lilith/switch_or_link?params=%7B%7D";
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        assertNotNull(out.toString(), waitForActivity(ProfileActivity.class, 10_000));
    }
}
