package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.galnotra.sdk.account.ui.BindActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Link from the game (code 25): the guest binds an email by code on the bind screen; the game is
 * told (code 25) and the current user shows the bound email.
 */
@RunWith(RobolectricTestRunner.class)
public class BindTest extends ProgramTest {

    @Test
    public void guestBindsAnEmail() throws Exception {
        launch(new Intent(RuntimeEnvironment.getApplication(), IGameActivity.class));
        acceptAgreement();
        assertTrue(out.toString(), waitFor("msgCallback 3 success"));
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LOGIN);
        assertTrue(out.toString(), waitFor("msgCallback 1 success"));

        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LINK);
        BindActivity bind = waitForActivity(BindActivity.class, 10_000);
        assertNotNull(out.toString(), bind);
        List<EditText> inputs = SwitchAccountTest.views(bind, EditText.class);
        inputs.get(0).setText("guest@example.com");
        SwitchAccountTest.button(bind, "Send code").performClick();
        assertTrue(out.toString(), waitFor("verify code guest@example.com "));
        Matcher code = Pattern.compile("verify code guest@example.com (\\d+)").matcher(out.toString());
        assertTrue(code.find());
        inputs.get(1).setText(code.group(1));
        SwitchAccountTest.button(bind, "Bind").performClick();
        assertTrue(out.toString(), waitFor("msgCallback 25 success 100001 "));
        JSONObject user = new JSONObject(IJavaInterface.callApp("{\"msg\":\"queryCurrentUserInfo\"}"));
        assertEquals(user.toString(), "guest@example.com", user.getString("SDK_BIND_EMAIL"));
    }
}
