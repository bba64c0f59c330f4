package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.special.uiless.UILessAutoLoginActivity;
import com.galnotra.sdk.withoutui.abroad.handler.AutoLoginHandler;
import com.galnotra.sdk.withoutui.interfaces.callback.LoginCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The UI-less auto login (withoutui AutoLoginHandler.autoLogin): after a login from the game, it
 * logs in again with the saved account by its token and hands the user to its callback. On the
 * UI-less auto-login screen a closed captcha ends the login, told to the game as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class WithoutUiAutoLoginTest extends ProgramTest {

    @Test
    public void autoLoginWithTheSavedAccount() throws Exception {
        startAndLoginGuest();
        Matcher first = Pattern.compile("msgCallback 1 success (\\d+) ").matcher(out.toString());
        assertTrue(first.find());

        forget();
        AtomicReference<Object> result = new AtomicReference<>();
        new AutoLoginHandler().autoLogin(game, new LoginCallback() {
            @Override
            public void onSuccess(User user) {
                result.set(user);
            }

            @Override
            public void onFail(int errCode, String errMsg, HashMap<String, Object> extra) {
                result.set(errCode);
            }
        });
        long end = System.currentTimeMillis() + 20_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(50);
        }
        assertTrue(out + "\n" + result.get(), result.get() instanceof User);
        assertEquals(Long.parseLong(first.group(1)), ((User) result.get()).getAppUid());
        assertTrue(out.toString(), out.toString().contains("POST /v2/api/sdk/account/auto_login -> 200 {\"result\":{\"code\":0"));

        // On the UI-less auto-login screen, a login that asks for the captcha (11027) ends when the
        // user closes the captcha: the game is told it failed with the captcha's code.
        UILessAutoLoginActivity screen = (UILessAutoLoginActivity) launch(new Intent(game, UILessAutoLoginActivity.class));
        screen.onLoginFail(11027, null, null);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 10001, new Intent()
                .putExtra("server_type", "qq").putExtra("error_code", 10990103).putExtra("verify_state", false));
        pump();
        assertTrue(screen.isFinishing());
        assertTrue(out.toString(), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> i.getIntExtra("type", -1) == 3 && i.getIntExtra("", 0) == 10990103));
    }
}
