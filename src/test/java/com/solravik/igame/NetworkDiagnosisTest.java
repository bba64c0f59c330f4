/*
 * Sends each diagnosis probe to the SDK as a JSON command through IJavaInterface.callApp, then
 * waits for its code 41 line in the log. It parses the JSON after the probe's name to check one
 * field. Waiting first for the sls_token request ensures the credentials exist before any probe,
 * since uploads to the log service need them. The last part clears the local server's accepted
 * keys, then expects a refused upload (401) to be followed by a new token request and the next
 * probe to upload again.
 */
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
 * Network diagnosis (callApp networkDiagnosisCall): once the SDK's server has handed out the SLS
 * credentials, tcpping, http, ping, mtr and dns run against loopback, each result reaches the game
 * as code 41 and the diagnosis log service gets it; keys the service refuses are fetched anew.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDiagnosisTest extends ProgramTest {

    @Test
    public void probesAnswerTheGame() throws Exception {
        startGame();
        assertTrue(out.toString(), waitFor("[localserver] POST /v2/api/sdk/log/sls_token -> 200"));

        // input2 is the port, the same one the http probe below fetches from.
        IJavaInterface.callApp("{\"msg\":\"networkDiagnosisCall\",\"type\":\"tcpping\",\"input\":\"127.0.0.1\",\"input2\":\"18090\"}");
        assertTrue(out.toString(), waitFor("msgCallback 41 tcpping {"));
        JSONObject tcp = json("msgCallback 41 tcpping (\\{.*\\})");
        assertEquals(10, tcp.getInt("success"));

        IJavaInterface.callApp("{\"msg\":\"networkDiagnosisCall\",\"type\":\"http\",\"input\":\"http://127.0.0.1:18090/park/parkway/10001.json\"}");
        assertTrue(out.toString(), waitFor("msgCallback 41 http {"));
        assertEquals(200, json("msgCallback 41 http (\\{.*\\})").getInt("http_code"));

        IJavaInterface.callApp("{\"msg\":\"networkDiagnosisCall\",\"type\":\"dns\",\"input\":\"127.0.0.1\",\"input2\":\"localhost\"}");
        assertTrue(out.toString(), waitFor("msgCallback 41 dns {"));
        assertEquals("127.0.0.1", json("msgCallback 41 dns (\\{.*\\})").getJSONArray("answers").getString(0));

        IJavaInterface.callApp("{\"msg\":\"networkDiagnosisCall\",\"type\":\"ping\",\"input\":\"127.0.0.1\"}");
        assertTrue(out.toString(), waitFor("msgCallback 41 ping {"));
        assertEquals("127.0.0.1", json("msgCallback 41 ping (\\{.*\\})").getString("host_ip"));
        IJavaInterface.callApp("{\"msg\":\"networkDiagnosisCall\",\"type\":\"mtr\",\"input\":\"127.0.0.1\"}");
        assertTrue(out.toString(), waitFor("msgCallback 41 mtr {"));
        assertEquals("ICMP", json("msgCallback 41 mtr (\\{.*\\})").getString("protocol"));

        // At least one of the probe results above must have reached the server's network_diagnosis
        // log store.
        assertTrue(out.toString(), waitFor("[localserver] sls network_diagnosis {"));

        // Revoked keys are refused; the refusal makes the SDK fetch new ones, which the next result uses.
        server.state().slsKeys.clear();
        forget();
        IJavaInterface.callApp("{\"msg\":\"networkDiagnosisCall\",\"type\":\"tcpping\",\"input\":\"127.0.0.1\",\"input2\":\"18090\"}");
        // The order is checked: first the refused upload, then the new token fetch it causes.
        assertTrue(out.toString(), waitFor("POST /sls/logstores/network_diagnosis/track -> 401"));
        assertTrue(out.toString(), waitFor("POST /v2/api/sdk/log/sls_token -> 200"));
        forget();
        IJavaInterface.callApp("{\"msg\":\"networkDiagnosisCall\",\"type\":\"tcpping\",\"input\":\"127.0.0.1\",\"input2\":\"18090\"}");
        assertTrue(out.toString(), waitFor("[localserver] sls network_diagnosis {"));
    }

    /**
     * Returns the JSON from the first match of regex in the whole log, where group 1 must be the
     * object. Because . does not match a newline, \{.*\} runs to the last closing brace on that
     * line. For example, "msgCallback 41 http {"http_code":200}" yields {"http_code":200}.
     */
    private JSONObject json(String regex) throws Exception {
        Matcher m = Pattern.compile(regex).matcher(out.toString());
        assertTrue(out.toString(), m.find());
        return new JSONObject(m.group(1));
    }
}
