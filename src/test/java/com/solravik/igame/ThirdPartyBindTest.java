/*
 * Runs the link flow by hand. It takes the guest's uid from the code 1 line and opens the profile
 * screen with switchOrLink. It polls for the "Link account" text, taps LINE on the bind screen,
 * then catches the intent the bind screen started for result and answers it with a LINE success.
 * The test expects code 25 with the same uid, and the server's binding of type 10 for the LINE
 * user id must map to that uid.
 */
package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galnotra.sdk.account.ui.BindActivity;
import com.galnotra.sdk.account.ui.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Link a third-party account from the game: the guest opens the account page (callApp switchOrLink), chooses
 * "Link account" and LINE; LINE's answer binds the LINE user to the guest at the server and the
 * game gets code 25.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyBindTest extends ProgramTest {

    @Test
    public void guestLinksLine() throws Exception {
        startAndLoginGuest();
        // Group 1 is the uid digits of the first code 1 success line.
        Matcher login = Pattern.compile("msgCallback 1 success (\\d+)").matcher(out.toString());
        assertTrue(login.find());

        IJavaInterface.callApp("{\"msg\":\"switchOrLink\"}");
        ProfileActivity profile = waitForActivity(ProfileActivity.class, 10_000);
        assertNotNull(out.toString(), profile);
        // The label may appear only after the screen has loaded, so this loop pumps and searches
        // for up to 10 seconds.
        long end = System.currentTimeMillis() + 10_000;
        TextView link = null;
        while (link == null && System.currentTimeMillis() < end) {
            pump();
            link = text(profile, "Link account");
        }
        assertNotNull(out.toString(), link);
        link.performClick();
        BindActivity bind = waitForActivity(BindActivity.class, 10_000);
        assertNotNull(out.toString(), bind);
        SwitchAccountTest.button(bind, "TYPE_LINE_LOGIN").performClick();
        ShadowActivity.IntentForResult signIn = null;
        end = System.currentTimeMillis() + 10_000;
        // Only an intent without a component counts. An explicit intent names an SDK screen, so it
        // is dropped and polling goes on.
        while (signIn == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            signIn = Shadows.shadowOf(bind).getNextStartedActivityForResult();
            if (signIn != null && signIn.intent.getComponent() != null) {
                signIn = null; // an SDK screen, not the sign-in
            }
        }
        assertNotNull(out.toString(), signIn);
        assertEquals(Intent.ACTION_VIEW, signIn.intent.getAction());
        // Hands the result to the bind screen as if the LINE sign-in had returned, with the extras
        // a successful LINE answer carries.
        Shadows.shadowOf(bind).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra("line_login_response_code", "SUCCESS").putExtra("line_login_id_token", "line-id-token")
                .putExtra("line_login_user_id", "U-line-7"));
        // The trailing space keeps a uid such as 12 from matching inside 123.
        assertTrue(out.toString(), waitFor("msgCallback 25 success " + login.group(1) + " "));
        assertEquals(Long.parseLong(login.group(1)), server.state().byBinding(10, "U-line-7").uid);
    }

    /**
     * Matches the whole text exactly, unlike button's substring match. It returns null instead of
     * failing, so the polling loop can try again.
     */
    private static TextView text(Activity activity, String text) {
        for (TextView view : SwitchAccountTest.views(activity, TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }
}
