package com.solravik.igame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.account.ui.ProfileActivity;
import com.galnotra.sdk.special.uiless.jni.UILessJniBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localserver.ServerState;

/**
 * The UI-less JNI bridge as the game's native side drives it (creates it, calls _start, then
 * _switchOrBind): switch-or-link opens the account centre for the logged-in user, and a switch
 * made afterwards (on the UI-less login screen, ACTION_TYPE 3) reaches the game through the
 * bridge's native callSwitchFinished with the new account.
 */
@RunWith(RobolectricTestRunner.class)
public class UILessJniBridgeTest extends ProgramTest {

    @Test
    public void switchResultsReachTheGameThroughTheBridge() throws Exception {
        ServerState.Account account = UILessLoginTest.account(this, "secret123");
        startGame();
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LOGIN);
        assertTrue(out.toString(), waitFor("msgCallback 1 success"));

        UILessJniBridge bridge = new UILessJniBridge();
        bridge._start();
        bridge._switchOrBind();
        assertNotNull(out.toString(), waitForActivity(ProfileActivity.class, 10_000));

        String token = UILessLoginTest.logIn(this, 3, UILessLoginTest.EMAIL, "secret123", 6).getStringExtra("token");
        assertTrue(out.toString(), waitFor("callSwitchFinished true 0 null 1 0 " + account.uid + " " + token));
    }
}
