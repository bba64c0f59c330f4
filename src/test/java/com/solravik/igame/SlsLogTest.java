/*
 * Runs the game's SLS path through the running program and reads every result from the captured
 * output. After start it waits for the token exchange, then asks for the tag (63) and common (64)
 * params and parses their JSON from the callback lines. It sends one log with the report off and
 * one with it on. Finally the test thread uploads 1000 game logs while a second thread keeps
 * destroying the game-debug producer client, and it expects every one of them at the server.
 */
package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.logalihelper.contant.LogType;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SLS log: the tag (63) and common params (64) come back to the game, and the game's logs reach
 * the SLS service with the credentials the SDK's server handed out, only while the log report is on.
 */
@RunWith(RobolectricTestRunner.class)
public class SlsLogTest extends ProgramTest {

    @Test
    public void paramsComeBackAndGameLogsFollowTheSwitch() throws Exception {
        startGame();
        // Later steps send logs, so the token exchange must have finished first.
        assertTrue(out.toString(), waitFor("[localserver] POST /v2/api/sdk/log/sls_token -> 200"));

        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_GET_SLS_TAG_PARAM);
        assertTrue(out.toString(), waitFor("msgCallback 63 success {"));
        // The greedy .* cannot cross a newline, so group 1 runs to the last closing brace on that
        // callback line.
        assertEquals("com.solravik.igame", json("msgCallback 63 success (\\{.*\\})").getString("package_name"));
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_GET_SLS_COMMON_PARAM);
        assertTrue(out.toString(), waitFor("msgCallback 64 success {"));
        assertEquals("10001", json("msgCallback 64 success (\\{.*\\})").getString("env_id"));

        // With the report off, the send is still answered as code 62 success. The check that this
        // log never reached the server comes only after the second log has arrived, which gives a
        // late first log time to show up.
        IJavaInterface.callApp("{\"msg\":\"enableLogReport\",\"enable\":false}");
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_SEND_CLIENT_LOG, "battle_off", "{\"stage\":\"2\"}");
        assertTrue(out.toString(), waitFor("msgCallback 62 success"));
        IJavaInterface.callApp("{\"msg\":\"enableLogReport\",\"enable\":true}");
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_SEND_CLIENT_LOG, "battle_end", "{\"stage\":\"3\"}");
        assertTrue(out.toString(), waitFor("\"log_type\":\"battle_end\""));
        // Picks the server's sls line whose JSON has log_type battle_end. The game's stage param
        // is expected as a top-level key of that same object.
        JSONObject log = json("\\[localserver\\] sls game (\\{.*\"log_type\":\"battle_end\".*\\})");
        assertEquals("3", log.getString("stage"));
        assertFalse(out.toString(), out.toString().contains("battle_off\""));

        // game logs sent while another thread keeps dropping the game client all arrive
        AliLogerLocalParmsCenter center = AliLogerLocalParmsCenter.getInstance();
        // The AtomicBoolean makes the stop flag written by the test thread visible to the
        // destroying thread.
        AtomicBoolean sending = new AtomicBoolean(true);
        new Thread(() -> { while (sending.get()) center.destroyProducerClient(LogType.LOGGER_GAME_DEBUG); }).start();
        for (int i = 0; i < 1000; i++) {
            Log race = new Log();
            // The waited text includes both quotes, so "race_1_" cannot match inside "race_10_".
            race.putContent("log_type", "race_" + i + "_");
            center.upLoadGameLogInfo(race);
        }
        // Stops the destroying thread only after all 1000 uploads were handed over. The waits
        // below check each log regardless of arrival order.
        sending.set(false);
        for (int i = 0; i < 1000; i++) {
            assertTrue("race_" + i, waitFor("\"race_" + i + "_\""));
        }
    }

    /**
     * Asserts a match before calling group(1), so a missing line fails with the whole output
     * instead of throwing from the matcher.
     */
    private JSONObject json(String regex) throws Exception {
        Matcher m = Pattern.compile(regex).matcher(out.toString());
        assertTrue(out.toString(), m.find());
        return new JSONObject(m.group(1));
    }
}
