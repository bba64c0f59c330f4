package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galnotra.sdk.account.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Login from the game (code 1) as this game is set up (abroad, no publication login page): the
 * first login is a guest login without a screen; on the next start the saved account logs in again
 * by its token, also without a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ProgramTest {

    private static final Pattern LOGGED_IN = Pattern.compile("msgCallback 1 success (\\d+) (\\S+)");

    @Test
    public void guestLoginThenAutoLoginOnTheNextStart() throws Exception {
        startGame();
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LOGIN);
        assertTrue(out.toString(), waitFor("msgCallback 1 success"));
        Matcher first = LOGGED_IN.matcher(out.toString());
        assertTrue(first.find());
        assertTrue(out.toString(), out.toString().contains("POST /v2/api/sdk/account/login"));

        forget();
        launch(new Intent(RuntimeEnvironment.getApplication(), IGameActivity.class));
        assertTrue(out.toString(), waitFor("msgCallback 3 success"));
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LOGIN);
        assertTrue(out.toString(), waitFor("msgCallback 1 success"));
        Matcher again = LOGGED_IN.matcher(out.toString());
        assertTrue(again.find());
        assertEquals(first.group(1), again.group(1));
        assertNull(waitForActivity(LoginActivity.class, 200));
    }
}
