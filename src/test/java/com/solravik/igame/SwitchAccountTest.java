/*
 * Drives the account-switch screens by finding and clicking views in the live activities. "Other
 * account" leads to the login screen, where the email goes into the first input. The code the
 * server printed is read back from the output, and a wrong code and then the right one are
 * submitted. Success shows as code 6 with the new uid. Reopening the switch screen and tapping the
 * quick-login entry brings code 6 back with the first uid. The view helpers are shared with the
 * other UI tests.
 */
package com.solravik.igame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.galnotra.sdk.account.ui.LoginActivity;
import com.galnotra.sdk.account.ui.SwitchAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * callApp showLogin opens the switch screen: another account logs in by email code on the login
 * screen (a wrong code is refused there with the screen's message), then the switch screen lists both saved accounts and choosing the first logs it in
 * again. The game is told each switch.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest extends ProgramTest {

    @Test
    public void switchToAnEmailAccountAndBack() throws Exception {
        startAndLoginGuest();

        IJavaInterface.callApp("{\"msg\":\"showLogin\"}");
        SwitchAccountActivity switcher = waitForActivity(SwitchAccountActivity.class, 10_000);
        assertNotNull(out.toString(), switcher);
        button(switcher, "Other account").performClick();
        LoginActivity login = waitForActivity(LoginActivity.class, 10_000);
        assertNotNull(out.toString(), login);
        // Inputs come in depth-first tree order, so index 0 is the email field and index 1 the
        // code field as this screen lays them out.
        List<EditText> inputs = views(login, EditText.class);
        inputs.get(0).setText("player@example.com");
        button(login, "Send code").performClick();
        assertTrue(out.toString(), waitFor("verify code player@example.com "));
        // The code exists only in the server's printed line. Group 1 holds its digits for the
        // second login attempt.
        Matcher code = Pattern.compile("verify code player@example.com (\\d+)").matcher(out.toString());
        assertTrue(code.find());
        // A wrong code is refused by the server and shown on the login screen.
        inputs.get(1).setText("000000");
        button(login, "Login").performClick();
        // The server answers a wrong code with HTTP 200 and an error code in the body. The test
        // then pumps for up to 5 seconds until a toast appears.
        assertTrue(out.toString(), waitFor("POST /v2/api/sdk/account/login -> 200 {\"result\":{\"code\":"));
        long end = System.currentTimeMillis() + 5_000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            pump();
        }
        // String.valueOf turns a missing toast into "null", so the assertion fails with a readable
        // message instead of throwing.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("login fail: "));
        // The screen stays open after the refusal, so the same input fields are reused for the
        // right code.
        assertFalse(login.isFinishing());

        inputs.get(1).setText(code.group(1));
        forget();
        button(login, "Login").performClick();
        assertTrue(out.toString(), waitFor("msgCallback 6 success 100002 "));

        IJavaInterface.callApp("{\"msg\":\"showLogin\"}");
        // Drops the earlier screens from launched, including the previous switch screen.
        launched.clear();
        switcher = waitForActivity(SwitchAccountActivity.class, 10_000);
        assertNotNull(out.toString(), switcher);
        // The first button whose text contains TYPE_QUICK_LOGIN in tree order is expected to be
        // the first saved account, as the uid 100001 below checks.
        button(switcher, "TYPE_QUICK_LOGIN").performClick();
        assertTrue(out.toString(), waitFor("msgCallback 6 success 100001 "));
    }

    /**
     * Matches a substring, not the whole text, and returns the first hit in tree order. With no
     * match it fails the test and names the text sought.
     */
    static Button button(Activity activity, String text) {
        for (Button b : views(activity, Button.class)) {
            if (b.getText().toString().contains(text)) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Starts at the window's decor view, so only views in this activity's own window are searched.
     */
    static <T extends View> List<T> views(Activity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    /**
     * Pre-order recursion: a matching ViewGroup is added before its children, and the children of
     * a match are still searched.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
