package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Vibrator;

import com.galnotra.sdk.base.config.SDKConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVibrator;

import java.util.Locale;

/**
 * The game's plain callApp commands answer from the platform's configuration and the device (or act
 * on it: clipboard, vibration, locale, links, restart), the thermal status reaches the engine, and a
 * command the shell does not know answers "".
 */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest extends ProgramTest {

    private static String call(String json) {
        return IJavaInterface.callApp(json);
    }

    @Test
    public void miscCommandsAnswerTheGame() throws Exception {
        startGame();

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

        assertEquals("lilith", call("{\"msg\":\"getPlatformName\"}"));
        assertEquals("1.0.0", call("{\"msg\":\"getCurrentAppVersion\"}"));
        call("{\"msg\":\"setLocal\",\"locale\":\"de_AT\"}");
        assertEquals(new Locale("de", "AT"), SDKConfig.INSTANCE.getLocale());

        // The thermal status reaches the engine's AndroidThermalManager object.
        IGameThermalManager thermal = new IGameThermalManager();
        assertTrue(thermal.registerListener(RuntimeEnvironment.getApplication()));
        Shadows.shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE))
                .setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
        assertTrue(out.toString(), waitFor("UnitySendMessage AndroidThermalManager ThermalStatusChanged 3"));

        // Links open in the app that views them; restart starts the game over from its launcher.
        call("{\"msg\":\"startActivity\",\"url\":\"https://example.org/news\",\"urlDefault\":\"https://example.org\"}");
        Intent view = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/news", view.getDataString());
        call("{\"msg\":\"restart\"}");
        ShadowLooper.idleMainLooper();
        Intent restart = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
