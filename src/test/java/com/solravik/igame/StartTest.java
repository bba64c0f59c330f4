package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The program's start (README "Start"): launcher, IGameActivity, SDK init against the server
 * stand-in, the user agreement on the first start, and the init message (code 3) to the game. A
 * second start finds the agreement accepted and does not show it again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ProgramTest {

    @Test
    public void firstStartAsksForTheAgreementThenInitReachesTheGame() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(IGameActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(IGameActivity.class, next).setup();

        acceptAgreement();
        assertTrue(out.toString(), waitFor("msgCallback 5 true"));
        assertTrue(out.toString(), waitFor("msgCallback " + MessageHandler.MSG_CODE_SDKINIT_SUCCEED + " success"));

        // Second start: the accepted agreement is kept, init completes without the screen.
        forget();
        Robolectric.buildActivity(IGameActivity.class, next).setup();
        assertTrue(out.toString(), waitFor("msgCallback " + MessageHandler.MSG_CODE_SDKINIT_SUCCEED + " success"));
        assertNull(waitForActivity("com.galnotra.sdk.action.user_agreement", 500));
    }
}
