package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galnotra.sdk.account.ui.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * After a guest and an email login, the user centre's "Switch account" lists both saved accounts
 * (the current one not choosable); choosing the guest switches back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalAccountsTest extends CentreTestBase {

    @Test
    public void savedAccountsListBothAndChoosingOneSwitches() throws Exception {
        startAndLoginGuest();
        switchToEmail("second@example.com");

        IJavaInterface.callApp("{\"msg\":\"switchOrLink\"}");
        ProfileActivity profile = waitForActivity(ProfileActivity.class, 10_000);
        assertNotNull(out.toString(), profile);
        pump();
        text(profile, "Switch account").performClick();
        pump();
        long accounts = SwitchAccountTest.views(profile, TextView.class).stream()
                .filter(v -> v.getText().toString().contains("TYPE_")).count();
        assertEquals(2, accounts);
        forget();
        text(profile, "TYPE_QUICK_LOGIN").performClick();
        assertTrue(out.toString(), waitFor("msgCallback 6 success 100001 "));
        assertTrue(profile.isFinishing());
    }
}
