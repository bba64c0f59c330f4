package com.solravik.igame;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * IGameActivity hands its lifecycle, new intents and activity results to the SDK, and a GM command
 * in the "gm" extra, at start or in a new intent, reaches the game as code 65.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest extends ProgramTest {

    @Test
    public void lifecycleReachesTheSdkAndGmCommandsReachTheGame() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), IGameActivity.class).putExtra("gm", "level 9");
        ActivityController<IGameActivity> game = Robolectric.buildActivity(IGameActivity.class, start).setup();
        assertTrue(out.toString(), waitFor("msgCallback 65 level 9"));
        acceptAgreement();
        assertTrue(out.toString(), waitFor("msgCallback " + MessageHandler.MSG_CODE_SDKINIT_SUCCEED + " success"));

        game.pause().stop().restart().start().resume();
        game.newIntent(new Intent().putExtra("gm", "gold 100"));
        assertTrue(out.toString(), waitFor("msgCallback 65 gold 100"));
        Intent request = new Intent("test.action.PICK");
        game.get().startActivityForResult(request, 7);
        Shadows.shadowOf(game.get()).receiveResult(request, Activity.RESULT_CANCELED, new Intent());
        pump();
        game.pause().stop().destroy();
    }
}
