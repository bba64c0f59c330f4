/*
 * Runs one end-to-end password flow against the local server and checks each step by text printed
 * into out. The test first binds the guest's email and sets a password. It then logs out and logs
 * in by password through openLogin and loginByPassword. Finally it resets the password on the
 * forgot-password screen with the code lastCode reads, and checks that the old password fails and
 * the new one works. openLogin clears launched so waitForActivity finds only new screens, and
 * forget clears out so each waitFor matches only the latest callback.
 */
package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.galnotra.sdk.account.ui.AccountNavigator;
import com.galnotra.sdk.account.ui.ForgetPasswordActivity;
import com.galnotra.sdk.account.ui.LoginActivity;
import com.galnotra.sdk.account.ui.SetPasswordActivity;
import com.galnotra.sdk.account.ui.SwitchAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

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
        startAndLoginGuest();
        bindEmail(EMAIL);

        // The SDK has no other path to this screen here, so the navigator opens it directly; the
        // first EditText it shows is the new password.
        AccountNavigator.INSTANCE.showSetPassword(game, null, false, true);
        SetPasswordActivity set = waitForActivity(SetPasswordActivity.class, 10_000);
        assertNotNull(out.toString(), set);
        SwitchAccountTest.views(set, EditText.class).get(0).setText("first-secret");
        SwitchAccountTest.button(set, "Confirm").performClick();
        assertTrue(out.toString(), waitFor("POST /v2/api/sdk/account/reset_password/login -> 200 {\"result\":{\"code\":0"));

        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LOGOUT);
        pump();
        // An empty reply to the user query shows the logout left no current user.
        assertEquals("", IJavaInterface.callApp("{\"msg\":\"queryCurrentUserInfo\"}"));
        LoginActivity login = openLogin();
        // Clearing out here keeps the guest's earlier code 1 line from satisfying the waitFor
        // below.
        forget();
        loginByPassword(login, "first-secret");
        // The uid is the guest's 100001, so the password login returned the same account that was
        // bound.
        assertTrue(out.toString(), waitFor("msgCallback 6 success 100001 "));

        login = openLogin();
        SwitchAccountTest.views(login, EditText.class).get(0).setText(EMAIL);
        SwitchAccountTest.button(login, "Forgot password").performClick();
        ForgetPasswordActivity forgot = waitForActivity(ForgetPasswordActivity.class, 10_000);
        assertNotNull(out.toString(), forgot);
        SwitchAccountTest.button(forgot, "Send code").performClick();
        // lastCode takes the last "verify code" match for the email, so the code sent earlier
        // during bindEmail is skipped.
        String code = lastCode(EMAIL);
        SwitchAccountTest.button(forgot, "Next").performClick();
        set = waitForActivity(SetPasswordActivity.class, 10_000);
        assertNotNull(out.toString(), set);
        List<EditText> inputs = SwitchAccountTest.views(set, EditText.class);
        // On the reset screen the code goes in the first field and the new password in the second.
        inputs.get(0).setText(code);
        inputs.get(1).setText("second-secret");
        SwitchAccountTest.button(set, "Confirm").performClick();
        assertTrue(out.toString(), waitFor("POST /v2/api/sdk/account/reset_password/code -> 200 {\"result\":{\"code\":0"));

        // Clearing the toast lets the loop below wait for a new one instead of seeing an old
        // toast.
        ShadowToast.reset();
        loginByPassword(login, "first-secret");
        // This polls for up to 10 s, pumping the looper, until a toast appears.
        long end = System.currentTimeMillis() + 10_000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            pump();
        }
        // String.valueOf turns a missing toast into "null", so a timeout fails here with that text
        // as the message.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("login fail: "));
        forget();
        loginByPassword(login, "second-secret");
        assertTrue(out.toString(), waitFor("msgCallback 6 success 100001 "));
    }

    /** The switch screen from the game (callApp showLogin), then its login screen. */
    private LoginActivity openLogin() throws InterruptedException {
        // Without this, waitForActivity could return a switch or login screen from an earlier
        // round that is not yet finishing.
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
        // The second field is emptied so only the email and the password are filled.
        inputs.get(1).setText("");
        inputs.get(2).setText(password);
        SwitchAccountTest.button(login, "Login").performClick();
    }

}
