package com.solravik.igame;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galnotra.sdk.account.ui.AutoLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older auto-login screen with no saved account (a class of its own: the SDK keeps its state
 * in statics): it logs in as a guest, the config's login types offering no Google Play Games.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginScreenGuestTest extends ProgramTest {

    @Test
    public void withoutASavedAccountTheScreenLogsInAsGuest() throws Exception {
        startGame();
        forget();
        launch(new Intent(RuntimeEnvironment.getApplication(), AutoLoginActivity.class));
        assertTrue(out.toString(), waitFor("msgCallback 1 success"));
        assertTrue(out.toString(), out.toString().contains("POST /v2/api/sdk/account/login"));
    }
}
