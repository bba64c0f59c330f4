package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Client logs: a log the game sends (62) is collected into the SLS game logstore and the game gets
 * "success"; when the server asks for the device's logs, the offline log is zipped and uploaded
 * once the agreement is confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientLogTest extends ProgramTest {

    @Test
    public void clientLogIsCollectedAndOfflineLogUploaded() throws Exception {
        server.state().envOrDefault(null).clientLogRequest = 1700000000L;
        startGame();
        assertTrue(out.toString(), waitFor("[localserver] oss client_log/10001/client_log_collect_"));
        assertTrue(out.toString(), out.toString().matches("(?s).*oss client_log/10001/client_log_collect_\\d+\\.zip \\d+ bytes, entries: log/\\S+ \\([1-9]\\d* bytes\\).*"));

        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_SEND_CLIENT_LOG, "shop_open", "{\"tab\":\"gems\",\"count\":2}");
        assertTrue(out.toString(), waitFor("msgCallback 62 success"));
        assertTrue(out.toString(), waitFor("\"log_type\":\"shop_open\""));
        Matcher m = Pattern.compile("\\[localserver\\] sls game (\\{.*\"log_type\":\"shop_open\".*\\})").matcher(out.toString());
        assertTrue(out.toString(), m.find());
        JSONObject log = new JSONObject(m.group(1));
        assertEquals("gems", log.getString("tab"));
        assertEquals("2", log.getString("count"));
    }
}
