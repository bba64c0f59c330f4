package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galnotra.sdk.account.ui.AccountNavigator;
import com.galnotra.sdk.account.ui.BindActivity;
import com.galnotra.sdk.account.ui.ForgetPasswordActivity;
import com.galnotra.sdk.account.ui.LoginActivity;
import com.galnotra.sdk.account.ui.SetPasswordActivity;
import com.galnotra.sdk.account.ui.SwitchAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Password: the guest, bound to an email (code 25), sets a password (nothing in the program opens
 * the set-password screen, so the test opens it through AccountNavigator), logs out (code 37) and
 * logs in on the login screen by email and password; then "Forgot password" resets it by a code,
 * after which the old password is refused and the new one logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends ProgramTest {

    private static final String EMAIL = "pass@example.com";

    @Test
    public void setPasswordLoginByPasswordAndResetItByCode() throws Exception {
        Activity game = launch(new Intent(RuntimeEnvironment.getApplication(), IGameActivity.class));
        acceptAgreement();
        assertTrue(out.toString(), waitFor("msgCallback 3 success"));
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LOGIN);
        assertTrue(out.toString(), waitFor("msgCallback 1 success"));
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LINK);
        BindActivity bind = waitForActivity(BindActivity.class, 10_000);
        assertNotNull(out.toString(), bind);
        List<EditText> inputs = SwitchAccountTest.views(bind, EditText.class);
        inputs.get(0).setText(EMAIL);
        SwitchAccountTest.button(bind, "Send code").performClick();
        inputs.get(1).setText(code());
        SwitchAccountTest.button(bind, "Bind").performClick();
        assertTrue(out.toString(), waitFor("msgCallback 25 success 100001 "));

        AccountNavigator.INSTANCE.showSetPassword(game, null, false, true);
        SetPasswordActivity set = waitForActivity(SetPasswordActivity.class, 10_000);
        assertNotNull(out.toString(), set);
        SwitchAccountTest.views(set, EditText.class).get(0).setText("first-secret");
        SwitchAccountTest.button(set, "Confirm").performClick();
        assertTrue(out.toString(), waitFor("POST /v2/api/sdk/account/reset_password/login -> 200 {\"result\":{\"code\":0"));

        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LOGOUT);
        pump();
        assertEquals("", IJavaInterface.callApp("{\"msg\":\"queryCurrentUserInfo\"}"));
        LoginActivity login = openLogin();
        forget();
        loginByPassword(login, "first-secret");
        assertTrue(out.toString(), waitFor("msgCallback 6 success 100001 "));

        login = openLogin();
        SwitchAccountTest.views(login, EditText.class).get(0).setText(EMAIL);
        SwitchAccountTest.button(login, "Forgot password").performClick();
        ForgetPasswordActivity forgot = waitForActivity(ForgetPasswordActivity.class, 10_000);
        assertNotNull(out.toString(), forgot);
        SwitchAccountTest.button(forgot, "Send code").performClick();
        String code = code();
        SwitchAccountTest.button(forgot, "Next").performClick();
        set = waitForActivity(SetPasswordActivity.class, 10_000);
        assertNotNull(out.toString(), set);
        inputs = SwitchAccountTest.views(set, EditText.class);
        inputs.get(0).setText(code);
        inputs.get(1).setText("second-secret");
        SwitchAccountTest.button(set, "Confirm").performClick();
        assertTrue(out.toString(), waitFor("POST /v2/api/sdk/account/reset_password/code -> 200 {\"result\":{\"code\":0"));

        ShadowToast.reset();
        loginByPassword(login, "first-secret");
        long end = System.currentTimeMillis() + 10_000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            pump();
        }
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("login fail: "));
        forget();
        loginByPassword(login, "second-secret");
        assertTrue(out.toString(), waitFor("msgCallback 6 success 100001 "));
    }

    /** The switch screen from the game (callApp showLogin), then its login screen. */
    private LoginActivity openLogin() throws InterruptedException {
        launched.clear();
        IJavaInterface.callApp("{\"msg\":\"showLogin\"}");
        SwitchAccountActivity switcher = waitForActivity(SwitchAccountActivity.class, 10_000);
        assertNotNull(out.toString(), switcher);
        SwitchAccountTest.button(switcher, "Other account").performClick();
        LoginActivity login = waitForActivity(LoginActivity.class, 10_000);
        assertNotNull(out.toString(), login);
        return login;
    }

    private void loginByPassword(LoginActivity login, String password) {
        List<EditText> inputs = SwitchAccountTest.views(login, EditText.class);
        inputs.get(0).setText(EMAIL);
        inputs.get(1).setText("");
        inputs.get(2).setText(password);
        SwitchAccountTest.button(login, "Login").performClick();
    }

    /** The last code the server sent to the email. */
    private String code() throws InterruptedException {
        assertTrue(out.toString(), waitFor("verify code " + EMAIL + " "));
        Matcher m = Pattern.compile("verify code " + Pattern.quote(EMAIL) + " (\\d+)").matcher(out.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }
}
