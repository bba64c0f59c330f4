package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.R;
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
 * the SDK's broadcast (CommSendBroadcast, type 3) with the account's uid; a wrong password goes out
 * as a failed login with the server's code and no login type.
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
        startGame();

        // A wrong password after a tap on the Facebook row is an email login: it goes out as a
        // failed login with no login type.
        Intent refused = logIn(this, 10, EMAIL, "wrong1234", 3, LoginType.TYPE_FACEBOOK_LOGIN);
        assertFalse(refused.getBooleanExtra("success", true));
        assertEquals(LoginType.TYPE_NONE, refused.getSerializableExtra("login_type"));
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

        // A wrong password is refused by the server and goes out as a failed login with its code.
        refused = logIn(this, 10, EMAIL, "wrong1234", 3);
        assertFalse(refused.getBooleanExtra("success", true));
        assertEquals(10010002, refused.getIntExtra("", 0));
        assertEquals(LoginType.TYPE_NONE, refused.getSerializableExtra("login_type"));
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

        Intent sent = logIn(this, 10, EMAIL, "secret123", 3);
        assertEquals(account.uid, sent.getLongExtra("uid", 0));
    }

    /**
     * Logs in on the UI-less login screen started with the ACTION_TYPE (10 login, 3 switch): the
     * email is checked, then the password is sent. Returns the broadcast of the given type that went out.
     */
    static Intent logIn(ProgramTest test, int action, String email, String password, int type) throws Exception {
        return logIn(test, action, email, password, type, null);
    }

    /** As above, with a tap on the third-party row of the login type first, when one is given. */
    static Intent logIn(ProgramTest test, int action, String email, String password, int type, LoginType row) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UILessLoginActivity.class);
        intent.putExtra("ACTION_TYPE", action);
        UILessLoginActivity login = (UILessLoginActivity) test.launch(intent);
        assertNotNull(login);
        if (row != null) {
            ListView rows = login.findViewById(R.id.lv_abroad_login);
            boolean tapped = false;
            for (int i = 0; i < rows.getAdapter().getCount() && !tapped; i++) {
                View view = rows.getAdapter().getView(i, null, rows);
                if (Integer.valueOf(row.getLoginType()).equals(view.getTag())) {
                    tapped = rows.performItemClick(view, i, rows.getAdapter().getItemId(i));
                }
            }
            assertTrue(tapped);
            test.pump();
        }
        login.emailInput.setText(email);
        login.nextButton.performClick();
        long end = System.currentTimeMillis() + 20_000;
        while (!"login".equals(String.valueOf(login.nextButton.getTag())) && System.currentTimeMillis() < end) {
            test.pump();
            Thread.sleep(50);
        }
        assertEquals(test.out.toString(), "login", login.nextButton.getTag());
        login.passwordInput.setText(password);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.nextButton.performClick();
        return broadcast(test, type);
    }

    /** Runs the program until the SDK's result broadcast of the type has gone out, for up to 20 s. */
    static Intent broadcast(ProgramTest test, int type) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            test.pump();
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if (i.getIntExtra("type", -1) == type) {
                    return i;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(test.out.toString());
    }
}
