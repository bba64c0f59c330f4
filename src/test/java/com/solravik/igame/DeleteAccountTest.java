package com.solravik.igame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.galnotra.sdk.account.ui.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user centre's "Delete account" of this abroad game opens customer service on its
 * close_account scene (a domestic game would open the account centre's cancel page).
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest extends CentreTestBase {

    @Test
    public void deleteEntryOpensCustomerServiceOnCloseAccount() throws Exception {
        startAndLoginGuest();
        IJavaInterface.callApp("{\"msg\":\"switchOrLink\"}");
        ProfileActivity profile = waitForActivity(ProfileActivity.class, 10_000);
        assertNotNull(out.toString(), profile);
        pump();
        text(profile, "Delete account").performClick();
        String url = pageUrl(10_000);
        assertNotNull(out.toString(), url);
        String ext = Uri.parse(url).getQueryParameter("ext_info");
        assertTrue(url, ext != null && ext.contains("close_account"));
    }
}
