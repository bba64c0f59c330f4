/*
 * Drives the SDK through IJavaInterface as the game does and checks its answers in the output that
 * ProgramTest captures. Requests sent with sendMessage answer later as "msgCallback <code> {json}"
 * lines, which waitFor awaits and json() parses, while callApp requests return their answer as a
 * string. Between requests the test changes device state it controls: the SDK's cached ABI by
 * reflection, and Robolectric's shadowed Build fields and StatFs figures. forget() is called
 * before callback 33 is awaited a second time.
 */
package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.galnotra.sdk.common.util.DeviceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.Locale;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Device and app info for the game: export app info (38) from the SDK's configuration and the
 * device, the device score (33) from the score service for the device's SoC, the 32-bit check.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest extends ProgramTest {

    @Test
    public void deviceAndAppInfoAnswerTheGame() throws Exception {
        startGame();

        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_APPLICATIONINFO);
        assertTrue(out.toString(), waitFor("msgCallback 38 {"));
        JSONObject app = json("msgCallback 38 (\\{.*\\})");
        assertEquals("1001", app.getString("app_id"));
        assertEquals("android", app.getString("os_system"));

        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_DEVICE_SOC);
        assertTrue(out.toString(), waitFor("msgCallback 33 {"));
        JSONObject score = json("msgCallback 33 (\\{.*\\})");
        int cores = Runtime.getRuntime().availableProcessors();
        // The score must reach ten per available core, capped at 80: with 4 cores the floor is 40,
        // and with 8 or more it is 80.
        assertTrue(score.toString(), score.getInt("score") >= Math.min(80, cores * 10));

        // Before the cache is touched, the host's ABI is expected not to count as 32-bit.
        assertEquals("false", IJavaInterface.callApp("{\"msg\":\"is32bitDevice\"}"));
        // A 32-bit ARM device (the ABI the system reports, as the SDK keeps it) is a 32-bit device.
        Field abi = DeviceUtils.class.getDeclaredField("abiCache");
        // abiCache is a private static field, so it is made accessible and is then read and
        // written with a null target.
        abi.setAccessible(true);
        Object was = abi.get(null);
        abi.set(null, "armeabi-v7a");
        assertEquals("true", IJavaInterface.callApp("{\"msg\":\"is32bitDevice\"}"));
        // Puts the cached ABI back so that later calls see the device's own value.
        abi.set(null, was);

        // The score model for the device's SoC, kept for the given time.
        forget();
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_DEVICE_SOC_CACHE_TIME, "{\"time\":60}");
        assertTrue(out.toString(), waitFor("msgCallback 33 {"));
        assertTrue(json("msgCallback 33 (\\{.*\\})").has("match_result"));

        IJavaInterface.callApp("{\"msg\":\"getDeviceInfo\"}");
        assertTrue(out.toString(), waitFor("msgCallback 7 {"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
                json("msgCallback 7 (\\{.*\\})").getString("package_name"));

        // Emulator traits raise the emulator score.
        IJavaInterface.callApp("{\"msg\":\"checkEmulatorScore\"}");
        assertTrue(out.toString(), waitFor("msgCallback 45 0"));
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:14");
        ShadowBuild.setHardware("ranchu");
        IJavaInterface.callApp("{\"msg\":\"checkEmulatorScore\"}");
        // Only the fingerprint and hardware have changed, and the same check now answers 6 instead
        // of 0.
        assertTrue(out.toString(), waitFor("msgCallback 45 6"));

        // Registers 100 blocks in total, 40 free and 40 available, for the data directory.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 40, 40);
        // The expected bytes are the available blocks times a 4096-byte block: 40 × 4096 = 163840.
        assertEquals(String.valueOf(40L * 4096), IJavaInterface.callApp("{\"msg\":\"getAvailableStorage\"}"));
        assertEquals(Locale.getDefault().getLanguage(), IJavaInterface.callApp("{\"msg\":\"getDeviceLang\"}"));
        assertEquals(Locale.getDefault().getCountry(), IJavaInterface.callApp("{\"msg\":\"getDeviceLocale\"}"));
    }

    private JSONObject json(String regex) throws Exception {
        // Finds the first match in the whole output. Since . stops at line ends, the group runs
        // from the first { to the last } of that line.
        Matcher m = Pattern.compile(regex).matcher(out.toString());
        assertTrue(out.toString(), m.find());
        return new JSONObject(m.group(1));
    }
}
