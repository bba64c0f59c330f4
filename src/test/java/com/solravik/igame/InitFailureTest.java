/*
 * Starts the game with a blank env id, polls until the init failure alert is showing, then
 * restores the id and presses the dialog's positive button so init runs again. Each assertion is
 * checked against the output log that ProgramTest supplies.
 */
package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * With no env id to fetch the SDK's configuration for, the game shows its init failure dialog;
 * Retry runs init again and it succeeds once the env id is there.
 */
@RunWith(RobolectricTestRunner.class)
public class InitFailureTest extends ProgramTest {

    @Test
    public void initFailureDialogRetriesUntilTheServerAnswers() throws Exception {
        // The env id is a static field, so its value is kept here and written back before Retry is
        // pressed.
        String envId = IPlatform.mFormalEnvID;
        IPlatform.mFormalEnvID = "";
        Robolectric.buildActivity(IGameActivity.class).setup();

        AlertDialog dialog = waitForDialog();
        assertNotNull(out.toString(), dialog);
        assertEquals("Game init failed.", Shadows.shadowOf(dialog).getTitle().toString());

        IPlatform.mFormalEnvID = envId;
        // The id must be restored before the click, because the click starts init again straight
        // away.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        acceptAgreement();
        assertTrue(out.toString(), waitFor("msgCallback " + MessageHandler.MSG_CODE_SDKINIT_SUCCEED + " success"));
    }

    /**
     * Polls for up to 30 s. Each round pumps pending work and then takes Robolectric's most
     * recently created dialog, returning it only if it is an AlertDialog that is showing.
     * Otherwise it sleeps 50 ms and tries again, and it returns null once the deadline has passed.
     */
    private AlertDialog waitForDialog() throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            pump();
            android.app.Dialog latest = ShadowAlertDialog.getLatestDialog();
            if (latest instanceof AlertDialog && latest.isShowing()) {
                return (AlertDialog) latest;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
