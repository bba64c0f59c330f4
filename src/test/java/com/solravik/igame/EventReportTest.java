/*
 * Sends three kinds of event through sendMessage and then checks two traces of them. The first is
 * the server's log lines in the captured output, which carry the JSON each event was posted with.
 * The second is Robolectric's ShadowLog, which logs() filters down to reporter tags. Debug logging
 * is switched on before startGame. The test also waits until the SLS token request has been
 * answered before it sends any event.
 */
package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.common.util.LLog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The game's events: report (9) and report with revenue (8) reach DAP, which logs them per reporter
 * to the SLS service, and each enabled reporter with the name and values (TikTok's, enabled by the
 * config's TikTok ads app id, hands them to the TikTok events SDK); reportJsonToLilithImmediate (10)
 * sends its JSON to the SLS service.
 */
@RunWith(RobolectricTestRunner.class)
public class EventReportTest extends ProgramTest {

    @Test
    public void eventsReachReportersAndJsonIsSent() throws Exception {
        LLog.setDebug(true);
        startGame();
        assertTrue(out.toString(), waitFor("[localserver] POST /v2/api/sdk/log/sls_token -> 200"));

        // args is a flat list. Its second entry, "7", comes back as event_value2 in the params of
        // the record checked below.
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_UA_REPROT, "{\"name\":\"level_up\",\"args\":[\"stage\",\"7\"]}");
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_UA_REPROT_REVENUE,
                "{\"name\":\"Purchase\",\"token\":\"\",\"currency\":\"USD\",\"orderID\":\"o-42\",\"revenue\":4.99,\"args\":[]}");
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_REPROT, "battle_result", "{\"win\":\"1\",\"stage\":\"7\"}");

        assertTrue(out.toString(), waitFor("\"event_name\":\"battle_result\""));
        // custom_content keeps the game's JSON as a string, exactly as it was sent.
        JSONObject json = json("\\[localserver\\] sls game (\\{.*\"event_name\":\"battle_result\".*\\})");
        assertEquals("{\"win\":\"1\",\"stage\":\"7\"}", json.getString("custom_content"));

        // Each record's params field is JSON inside JSON, so its quotes appear escaped in the
        // output. This wait marks the arrival of the revenue event.
        assertTrue(out.toString(), waitFor("\"params\":\"{\\\"currency\\\":\\\"USD\\\""));
        JSONObject dap = json("\\[localserver\\] sls sdk (\\{.*\"event_name\":\"level_up\".*\"media\":\"facebook\".*\\})");
        assertEquals("7", new JSONObject(dap.getString("params")).getString("event_value2"));
        // The revenue event was sent as Purchase but is expected lower-cased in the record.
        // orderID is renamed order_id, and revenue is kept as the string 4.99.
        JSONObject purchase = new JSONObject(json("\\[localserver\\] sls sdk (\\{.*\"event_name\":\"purchase\".*\"media\":\"firebase\".*\\})").getString("params"));
        assertEquals("USD", purchase.getString("currency"));
        assertEquals("4.99", purchase.getString("revenue"));
        assertEquals("o-42", purchase.getString("order_id"));

        String logs = logs();
        for (String line : new String[]{"FacebookReporter: report name = level_up", "FirebaseReporter: report name = level_up",
                "AppsFlyerReporter: af report name level_up", "FacebookReporter: reportWithRevenue: name = Purchase, currency = USD, revenue = 4.99",
                "FirebaseReporter: reportWithRevenue=Purchase=USD=4.99", "AppsFlyerReporter: report Revenue name = Purchase, currency = USD, revenue = 4.99",
                "TikTokBusinessSdk: track local-tiktok-ads-1001 level_up {}",
                "TikTokBusinessSdk: track local-tiktok-ads-1001 Purchase {\"currency\":\"USD\",\"value\":4.99}"}) {
            // The trailing newline makes each expected text match a whole log line, not just the
            // start of a longer message.
            assertTrue(logs, logs.contains(line + "\n"));
        }
        // These two texts must appear in none of the filtered log lines.
        assertFalse(logs, logs.contains("mFirebaseAnalytics is null"));
        assertFalse(logs, logs.contains("invokeOnReporters"));
    }

    /**
     * Keeps only entries whose tag ends with Reporter or equals one of the two exact tags. Each
     * entry becomes one line of tag: message, with the throwable appended when there is one.
     */
    private String logs() {
        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.endsWith("Reporter") || item.tag.equals("ReportContext") || item.tag.equals("TikTokBusinessSdk")) {
                logs.append(item.tag).append(": ").append(item.msg).append(item.throwable == null ? "" : " " + item.throwable).append('\n');
            }
        }
        return logs.toString();
    }

    private JSONObject json(String regex) throws Exception {
        // Returns the first match in the output; the group spans to the last } on that line.
        Matcher m = Pattern.compile(regex).matcher(out.toString());
        assertTrue(out.toString(), m.find());
        return new JSONObject(m.group(1));
    }
}
