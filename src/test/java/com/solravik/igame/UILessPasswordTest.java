/*
 * Drives both UI-less password screens against the local server and checks the account's stored
 * hash after each one. The forget-password screen is opened with the extras the login screen would
 * give it, fed the first code the server logged for EMAIL, and must leave the hash of "second123".
 * The set-password screen is then opened for the same email, fed the next logged code, and must
 * leave the hash of "third1234". code(n) reads the codes from the program output, so each screen's
 * code is only available after that screen has sent its request.
 */
package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galnotra.sdk.common.util.EncryptUtils;
import com.galnotra.sdk.special.uiless.UILessForgetPassActivity;
import com.galnotra.sdk.special.uiless.UILessSetPasswordsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalSdkServer;
import localserver.ServerState;

/**
 * The older UI-less password screens, started as the login and more-function screens start them:
 * forget password sends a code (cmd 306) on opening and resets the password with it (cmd 330);
 * set password sends a code on opening too, checks it (cmd 307) and resets the password with the token it gives.
 */
@RunWith(RobolectricTestRunner.class)
public class UILessPasswordTest extends ProgramTest {

    private static final String EMAIL = UILessLoginTest.EMAIL;

    @Test
    public void forgetAndSetPasswordResetItOnTheServer() throws Exception {
        ServerState.Account account = UILessLoginTest.account(this, "secret123");
        startGame();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UILessForgetPassActivity.class);
        intent.putExtra("ACTION_TYPE", 10);
        intent.putExtra("type", 0);
        intent.putExtra("phone", EMAIL);
        intent.putExtra("session_id", 1);
        UILessForgetPassActivity forget = (UILessForgetPassActivity) launch(intent);
        assertNotNull(forget);
        // code(1) blocks until at least one code for EMAIL shows up in the output, so this waits
        // for the screen's own send-code request on opening.
        forget.emailInput.setText(code(1));
        forget.passwordInput.setText("second123");
        forget.nextButton.performClick();
        assertTrue(out.toString(), waitFor("POST /v2/api/sdk/account/reset_password/code -> 200 {\"result\":{\"code\":0"));
        // The expected hash is built the way UILessLoginTest.account stores it: MD5 of the
        // password followed by the fixed suffix.
        assertEquals(EncryptUtils.encryptMD5("second123PassHandler"), account.passHash);

        intent = new Intent(RuntimeEnvironment.getApplication(), UILessSetPasswordsActivity.class);
        intent.putExtra("phone", EMAIL);
        UILessSetPasswordsActivity set = (UILessSetPasswordsActivity) launch(intent);
        assertNotNull(set);
        // The first screen's code is still in the output, so this asks for a second one, sent when
        // this screen opened.
        set.emailInput.setText(code(2));
        set.passwordInput.setText("third1234");
        // Advances the main looper's clock by a second so tasks the screen posted with a delay run
        // before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        set.nextButton.performClick();
        assertTrue(out.toString(), waitFor("POST " + LocalSdkServer.cmd(307) + " -> 200"));
        // The reset follows the 307 check as a further request, so the test polls the account's
        // hash for up to 20 s instead of a log line.
        long end = System.currentTimeMillis() + 20_000;
        while (!EncryptUtils.encryptMD5("third1234PassHandler").equals(account.passHash) && System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(50);
        }
        assertEquals(out.toString(), EncryptUtils.encryptMD5("third1234PassHandler"), account.passHash);
    }

    /** The n-th code the server sent to the email. */
    private String code(int n) throws InterruptedException {
        // Quoting EMAIL makes its dots match literally; group 1 is the digits after it.
        Pattern p = Pattern.compile("verify code " + Pattern.quote(EMAIL) + " (\\d+)");
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            Matcher m = p.matcher(out.toString());
            String code = null;
            int found = 0;
            // Counts every match and keeps the last one, so once at least n codes are logged the
            // latest code is returned.
            while (m.find()) {
                code = m.group(1);
                found++;
            }
            if (found >= n) {
                return code;
            }
            pump();
            Thread.sleep(50);
        }
        // Runs out after 20 s without n codes; the output goes into the failure message.
        throw new AssertionError(out.toString());
    }
}
