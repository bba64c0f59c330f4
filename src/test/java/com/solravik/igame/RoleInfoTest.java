/*
 * Reports a role through callApp, then checks that the role id and server id reach both the code
 * 64 reply and the SLS log line the local server prints. The json helper parses the first JSON
 * object captured by a regex's group 1 from out.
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
 * The role the game reports (callApp reportRoleInfo) becomes the SDK's current role: the SLS common
 * params (64) and the tracker's core events carry its role and server.
 */
@RunWith(RobolectricTestRunner.class)
public class RoleInfoTest extends ProgramTest {

    @Test
    public void reportedRoleReachesTheTracker() throws Exception {
        startAndLoginGuest();

        // roleInfo is itself a JSON string nested inside the message's JSON, hence the doubled
        // escaping.
        IJavaInterface.callApp("{\"msg\":\"reportRoleInfo\",\"roleInfo\":\"{\\\"roleId\\\":\\\"r7\\\",\\\"roleName\\\":\\\"Ayla\\\",\\\"serverId\\\":\\\"12\\\",\\\"level\\\":\\\"5\\\"}\"}");
        // Clearing out after the report makes the regex at the next lookup see only the reply to
        // this request.
        forget();
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_GET_SLS_COMMON_PARAM);
        assertTrue(out.toString(), waitFor("msgCallback 64 success {"));
        JSONObject common = json("msgCallback 64 success (\\{.*\\})");
        assertEquals("r7", common.getString("role_id"));
        assertEquals("12", common.getString("server_id"));

        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_SEND_CLIENT_LOG, "role_login", "{\"level\":\"5\"}");
        assertTrue(out.toString(), waitFor("\"log_type\":\"role_login\""));
        // Because . does not cross line breaks, the greedy braces stay within the single log line
        // that contains role_login.
        JSONObject log = json("\\[localserver\\] sls game (\\{.*\"log_type\":\"role_login\".*\\})");
        assertEquals("r7", log.getString("role_id"));
        assertEquals("12", log.getString("server_id"));
    }

    private JSONObject json(String regex) throws Exception {
        Matcher m = Pattern.compile(regex).matcher(out.toString());
        // find takes the first match; if there is none, the assertion fails and shows everything
        // printed.
        assertTrue(out.toString(), m.find());
        return new JSONObject(m.group(1));
    }
}
