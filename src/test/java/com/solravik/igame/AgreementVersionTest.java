package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galnotra.sdk.abroad.activity.ProtocolV2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The agreement accepted at the start is kept per version: a new version on the server makes the
 * next start ask again (status versionUpdated, the screen's reason "agreement_upgrade"). The
 * confirmed state lives in the SDK's lifecycle, which LilithSDK.init starts anew when the
 * Application is created, as at each start of the program's process.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementVersionTest extends ProgramTest {

    @Test
    public void aNewVersionOnTheServerIsAskedForAtTheNextStart() throws Exception {
        startGame();

        server.state().env("10001").eulaVersion = 2;
        forget();
        launched.clear();
        RuntimeEnvironment.getApplication().onCreate();
        launch(new Intent(RuntimeEnvironment.getApplication(), IGameActivity.class));
        ProtocolV2Activity protocol = waitForActivity(ProtocolV2Activity.class, 20_000);
        assertNotNull(out.toString(), protocol);
        assertEquals("agreement_upgrade", protocol.getIntent().getStringExtra("reason"));
        acceptAgreement();
        assertTrue(out.toString(), waitFor("msgCallback 5 false"));
        assertTrue(out.toString(), waitFor("msgCallback 3 success"));
    }
}
