package com.solravik.igame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galnotra.sdk.abroad.activity.ProtocolV2Activity;

/**
 * The program's start (README "Start"): launcher, IGameActivity, SDK init against the server
 * stand-in, the user agreement on the first start, and the init message (code 3) to the game. A
 * second start finds the agreement accepted and does not show it again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ProgramTest {

    @Test
    public void firstStartAsksForTheAgreementThenInitReachesTheGame() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        assertTrue(launched.get(0) instanceof SplashActivity);
        assertNotNull(waitForActivity(IGameActivity.class, 5_000));

        acceptAgreement();
        assertTrue(out.toString(), waitFor("msgCallback 5 true"));
        assertTrue(out.toString(), waitFor("msgCallback " + MessageHandler.MSG_CODE_SDKINIT_SUCCEED + " success"));

        // Second start: the accepted agreement is kept, init completes without the screen.
        forget();
        launched.clear();
        launch(new Intent(RuntimeEnvironment.getApplication(), IGameActivity.class));
        assertTrue(out.toString(), waitFor("msgCallback " + MessageHandler.MSG_CODE_SDKINIT_SUCCEED + " success"));
        assertNull(waitForActivity(ProtocolV2Activity.class, 500));
    }
}
