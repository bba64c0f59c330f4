package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.account.ui.AutoLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The older auto-login screen (AutoLoginActivity, declared in the manifest) started by its intent
 * on a later start: it logs the saved account in again by its token, the game gets code 1 with the
 * same account, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginScreenTest extends ProgramTest {

    private static final Pattern LOGGED_IN = Pattern.compile("msgCallback 1 success (\\d+) (\\S+)");

    @Test
    public void autoLoginScreenLogsTheSavedAccountIn() throws Exception {
        startAndLoginGuest();
        Matcher first = LOGGED_IN.matcher(out.toString());
        assertTrue(first.find());

        forget();
        launch(new Intent(RuntimeEnvironment.getApplication(), IGameActivity.class));
        assertTrue(out.toString(), waitFor("msgCallback 3 success"));
        Activity screen = launch(new Intent(RuntimeEnvironment.getApplication(), AutoLoginActivity.class));
        assertTrue(out.toString(), waitFor("msgCallback 1 success"));
        Matcher again = LOGGED_IN.matcher(out.toString());
        assertTrue(again.find());
        assertEquals(first.group(1), again.group(1));
        assertTrue(screen.isFinishing());
    }
}
