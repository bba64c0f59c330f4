package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnotra.sdk.special.uiless.UILessLoginActivity;
import com.galnotra.sdk.special.uiless.UILessRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import localserver.LocalSdkServer;
import localserver.ServerState;

/**
 * Register by email code from the older UI-less login screen (ACTION_TYPE 10): an email without an
 * account (cmd 305) opens the email code screen, which sends a code (cmd 306); the typed code is
 * checked (cmd 307) and its token logs in, registering the account (cmd 1), and the login success
 * goes out as the SDK's broadcast (type 3). A wrong code shows the screen's "Verification failed".
 */
@RunWith(RobolectricTestRunner.class)
public class UILessRegisterTest extends ProgramTest {

    private static final String EMAIL = "new-uiless@example.com";

    @Test
    public void anEmailWithoutAccountRegistersByCode() throws Exception {
        startGame();

        Intent login = new Intent(RuntimeEnvironment.getApplication(), UILessLoginActivity.class);
        login.putExtra("ACTION_TYPE", 10);
        UILessLoginActivity screen = (UILessLoginActivity) launch(login);
        screen.emailInput.setText(EMAIL);
        screen.nextButton.performClick();
        UILessRegisterActivity register = waitForActivity(UILessRegisterActivity.class, 20_000);
        assertNotNull(out.toString(), register);
        String code = lastCode(EMAIL);
        // a wrong code shows the screen's own message
        register.codeEditText.setText(code.equals("000000") ? "111111" : "000000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        register.nextButton.performClick();
        long end = System.currentTimeMillis() + 10_000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(50);
        }
        assertNotNull(out.toString(), ShadowToast.getLatestToast());
        String shown = text(ShadowToast.getLatestToast().getView());
        assertTrue(shown, shown.startsWith("Verification failed.("));
        register.codeEditText.setText(code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        register.nextButton.performClick();

        Intent sent = UILessLoginTest.broadcast(this, 3);
        assertTrue(out.toString().contains("POST " + LocalSdkServer.cmd(307) + " -> 200"));
        ServerState.Account account = server.state().byBinding(ServerState.TYPE_LILITH, EMAIL);
        assertNotNull(out.toString(), account);
        assertEquals(account.uid, sent.getLongExtra("uid", 0));
    }

    /** The text of the TextViews in the view, as the player reads it. */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
