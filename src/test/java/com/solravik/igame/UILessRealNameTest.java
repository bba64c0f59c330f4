package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.galnotra.sdk.special.uiless.UILessRealNameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.LocalSdkServer;

/**
 * The UI-less real-name form (Vietnam), started by its intent for the logged-in user: an ID number
 * of neither 9 nor 12 digits is refused by the form's own check without a request (a valid one
 * identifies the user: ProfileTest).
 */
@RunWith(RobolectricTestRunner.class)
public class UILessRealNameTest extends ProgramTest {

    @Test
    public void anIdOfAnotherLengthIsRefusedByTheForm() throws Exception {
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
    }
}
