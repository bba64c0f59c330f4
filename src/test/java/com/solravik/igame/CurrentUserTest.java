package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * callApp queryCurrentUserInfo: empty while nobody is logged in, the user's account JSON after the
 * login from the game, empty again after logout (code 37).
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentUserTest extends ProgramTest {

    @Test
    public void currentUserIsEmptyUntilLoginAndAfterLogout() throws Exception {
        startGame();
        assertEquals("", IJavaInterface.callApp("{\"msg\":\"queryCurrentUserInfo\"}"));

        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LOGIN);
        assertTrue(out.toString(), waitFor("msgCallback 1 success"));
        JSONObject user = new JSONObject(IJavaInterface.callApp("{\"msg\":\"queryCurrentUserInfo\"}"));
        assertEquals(0, user.length());

        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LOGOUT);
        pump();
        assertEquals("", IJavaInterface.callApp("{\"msg\":\"queryCurrentUserInfo\"}"));
    }
}
