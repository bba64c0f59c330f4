package com.solravik.igame;

import static org.junit.Assert.assertEquals;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Link from the game (code 25): the guest binds an email by code on the bind screen; the game is
 * told (code 25) and the current user shows the bound email and the Lilith account's id.
 */
@RunWith(RobolectricTestRunner.class)
public class BindTest extends ProgramTest {

    @Test
    public void guestBindsAnEmail() throws Exception {
        startAndLoginGuest();

        bindEmail("guest@example.com");
        JSONObject user = new JSONObject(IJavaInterface.callApp("{\"msg\":\"queryCurrentUserInfo\"}"));
        assertEquals(user.toString(), "guest@example.com", user.getString("SDK_BIND_EMAIL"));
        // the bound Lilith account's id is known at once, not only after the next login
        User current = LilithSDK.getInstance().queryCurrentUser();
        assertEquals(String.valueOf(server.state().account(current.getAppUid()).lilithId), current.userInfo.getLilithId());
    }
}
