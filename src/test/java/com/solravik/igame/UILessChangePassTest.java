package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.EncryptUtils;
import com.galnotra.sdk.special.uiless.UILessChangePassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import localserver.ServerState;

/**
 * The older UI-less change password screen, started as the more-function screen starts it (the
 * bound email under "account"), after a login on the UI-less login screen: old and new password go
 * to the server (cmd 331), the current user takes the new token the answer carries, and the flow
 * ends (every SDK screen closes).
 */
@RunWith(RobolectricTestRunner.class)
public class UILessChangePassTest extends ProgramTest {

    @Test
    public void oldAndNewPasswordChangeItOnTheServer() throws Exception {
        ServerState.Account account = UILessLoginTest.account(this, "secret123");
        startGame();
        String oldToken = UILessLoginTest.logIn(this, 10, UILessLoginTest.EMAIL, "secret123", 3).getStringExtra("token");

        User user = UserManager.getInstance().getCurrentUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UILessChangePassActivity.class);
        intent.putExtra("account", user.userInfo.getBindEmail());
        UILessChangePassActivity change = (UILessChangePassActivity) launch(intent);
        assertNotNull(change);
        change.oldPassInput.setText("secret123");
        change.newPassInput.setText("second123");
        change.newPassAgainInput.setText("second123");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        change.changePassButton.performClick();

        long end = System.currentTimeMillis() + 20_000;
        while (!change.isFinishing() && System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(50);
        }
        assertTrue(out.toString(), change.isFinishing());
        assertEquals(EncryptUtils.encryptMD5("second123PassHandler"), account.passHash);
        String token = UserManager.getInstance().getCurrentUser().getAppToken();
        assertNotEquals(oldToken, token);
        assertEquals(account, server.state().session(account.uid, token));
    }
}
