package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galnotra.sdk.common.util.EncryptUtils;
import com.galnotra.sdk.special.uiless.UILessLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import localserver.ServerState;

/**
 * The older UI-less login screen, started as the force-bind screen starts it (ACTION_TYPE 10): an
 * email with a password is checked (cmd 305), logged in (cmd 1) and the login success goes out as
 * the SDK's broadcast (CommSendBroadcast, type 3) with the account's uid.
 */
@RunWith(RobolectricTestRunner.class)
public class UILessLoginTest extends ProgramTest {

    static final String EMAIL = "uiless@example.com";

    /** An account bound to EMAIL with the password's hash, as the server keeps it. */
    static ServerState.Account account(ProgramTest test, String password) {
        ServerState state = test.server.state();
        ServerState.Account account = state.createAccount();
        state.bind(account, ServerState.TYPE_LILITH, EMAIL);
        account.passHash = password == null ? null : EncryptUtils.encryptMD5(password + "PassHandler");
        return account;
    }

    @Test
    public void emailAndPasswordLogInAndTheBroadcastGoesOut() throws Exception {
        ServerState.Account account = account(this, "secret123");
        launch(new Intent(RuntimeEnvironment.getApplication(), IGameActivity.class));
        acceptAgreement();
        assertTrue(out.toString(), waitFor("msgCallback 3 success"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UILessLoginActivity.class);
        intent.putExtra("ACTION_TYPE", 10);
        UILessLoginActivity login = (UILessLoginActivity) launch(intent);
        assertNotNull(login);
        login.emailInput.setText(EMAIL);
        login.nextButton.performClick();
        long end = System.currentTimeMillis() + 20_000;
        while (!"login".equals(String.valueOf(login.nextButton.getTag())) && System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(50);
        }
        assertEquals(out.toString(), "login", login.nextButton.getTag());
        login.passwordInput.setText("secret123");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.nextButton.performClick();

        Application app = RuntimeEnvironment.getApplication();
        Intent sent = null;
        end = System.currentTimeMillis() + 20_000;
        while (sent == null && System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(50);
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if (i.getIntExtra("type", -1) == 3) {
                    sent = i;
                }
            }
        }
        assertNotNull(out.toString(), sent);
        assertEquals(account.uid, sent.getLongExtra("uid", 0));
    }
}
