package com.solravik.igame;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Link from the game (code 25): the guest binds an email by code on the bind screen; the game is
 * told (code 25) and the current user shows the bound email.
 */
@RunWith(RobolectricTestRunner.class)
public class BindTest extends ProgramTest {

    @Test
    public void guestBindsAnEmail() throws Exception {
        startAndLoginGuest();

        bindEmail("guest@example.com");
        JSONObject user = new JSONObject(IJavaInterface.callApp("{\"msg\":\"queryCurrentUserInfo\"}"));
        assertEquals(user.toString(), "guest@example.com", user.getString("SDK_BIND_EMAIL"));
    }
}
