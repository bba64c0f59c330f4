package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.special.uiless.UILessRealNameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import localserver.LocalSdkServer;

/**
 * The UI-less real-name form (Vietnam), started by its intent for the logged-in user: an ID number
 * of another length is refused by the form's own check without a request; a valid one is sent with
 * the name and the dates (as yyyyMMdd) to real-name verification, which identifies the user, and the
 * form closes.
 */
@RunWith(RobolectricTestRunner.class)
public class UILessRealNameTest extends ProgramTest {

    @Test
    public void aValidIdIdentifiesTheUserAndABadOneIsRefusedByTheForm() throws Exception {
        startAndLoginGuest();

        UILessRealNameActivity form = (UILessRealNameActivity) launch(
                new Intent(RuntimeEnvironment.getApplication(), UILessRealNameActivity.class));
        assertNotNull(form);
        form.nameEdit.setText("Nguyen Van A");
        form.idNumberEdit.setText("0010900123");
        form.birthdayText.setText("07-03-1990");
        form.birthdayDateText.setText("01-02-2010");
        form.nextButton.performClick();
        pump();
        assertEquals(View.VISIBLE, form.idNoticeText.getVisibility());
        assertFalse(out.toString(), out.toString().contains(LocalSdkServer.cmd(300)));

        form.idNumberEdit.setText("001090012345");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        form.nextButton.performClick();
        long end = System.currentTimeMillis() + 20_000;
        while (!form.isFinishing() && System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(50);
        }
        assertTrue(out.toString(), form.isFinishing());
        long uid = LilithSDK.getInstance().queryCurrentUser().getAppUid();
        assertTrue(out.toString(), out.toString().contains("identified " + uid + " age "));
        assertEquals("Nguyen Van A", server.state().account(uid).realName);
        assertTrue(LilithSDK.getInstance().queryCurrentUser().userInfo.isIdentified());
    }
}
