package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.special.uiless.UILessBindEmailActivity;
import com.galnotra.sdk.special.uiless.UILessUserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The older UI-less user info screen, started as the login screen starts it (session_id), shows the
 * guest without an email; its account line opens the bind email screen, which sends a code (cmd
 * 306), checks the email is free (cmd 305) and binds it (cmd 7); the user info screen then shows the
 * bound email.
 */
@RunWith(RobolectricTestRunner.class)
public class UILessBindEmailTest extends ProgramTest {

    private static final String EMAIL = "bind-uiless@example.com";

    @Test
    public void userInfoShowsTheBindingAndBindsAnEmail() throws Exception {
        startAndLoginGuest();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UILessUserInfoActivity.class);
        intent.putExtra("session_id", 1);
        UILessUserInfoActivity info = (UILessUserInfoActivity) launch(intent);
        TextView account = info.findViewById(R.id.tv_lilith_park_userinfo_account);
        assertEquals(info.getString(R.string.lilith_park_sdk_uiless_bind_context), account.getText().toString());
        launched.clear();
        account.performClick();
        UILessBindEmailActivity bind = waitForActivity(UILessBindEmailActivity.class, 10_000);
        assertNotNull(out.toString(), bind);
        bind.emailInput.setText(EMAIL);
        bind.resendButton.performClick();
        bind.codeInput.setText(lastCode(EMAIL));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        launched.clear();
        bind.nextButton.performClick();
        UILessUserInfoActivity after = waitForActivity(UILessUserInfoActivity.class, 20_000);
        assertNotNull(out.toString(), after);
        assertEquals(out.toString(), EMAIL, ((TextView) after.findViewById(R.id.tv_lilith_park_userinfo_account)).getText().toString());
    }

}
