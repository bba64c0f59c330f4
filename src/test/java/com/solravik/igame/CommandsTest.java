package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The game's plain callApp commands answer from the platform's configuration and the device (or act
 * on it: clipboard, vibration), and a command the shell does not know answers "".
 */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest extends ProgramTest {

    private static String call(String json) {
        return IJavaInterface.callApp(json);
    }

    @Test
    public void miscCommandsAnswerTheGame() throws Exception {
        launch(new Intent(RuntimeEnvironment.getApplication(), IGameActivity.class));
        acceptAgreement();
        assertTrue(out.toString(), waitFor("msgCallback 3 success"));

        assertEquals("true", call("{\"msg\":\"isSDKInited\"}"));
        assertEquals("10001", call("{\"msg\":\"getParkEnvId\"}"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), call("{\"msg\":\"getPackageName\"}"));

        call("{\"msg\":\"copyToClipboard\",\"content\":\"invite-42\"}");
        pump();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Wide screen is a choice only where the device can be a tablet; this one cannot.
        assertEquals("false", call("{\"msg\":\"canTablet\"}"));
        call("{\"msg\":\"setTabletMode\",\"isTablet\":true}");
        assertEquals("false", call("{\"msg\":\"isTabletMode\"}"));

        call("{\"msg\":\"vibrate\",\"duration\":0.5,\"amplitude\":128}");
        ShadowVibrator vibrator = Shadows.shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertEquals(500L, vibrator.getMilliseconds());

        assertEquals("", call("{\"msg\":\"noSuchCommand\"}"));
        assertEquals("", call("not json"));
    }
}
