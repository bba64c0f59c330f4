package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.account.ui.LoginActivity;
import com.galnotra.sdk.account.ui.ProfileActivity;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.special.uiless.UILessRealNameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * callApp switchOrLink opens the user centre: it shows the account id and the bound email; tapping
 * the id copies it; "Devices" opens the device manager page; logging out (after the question)
 * clears the user and opens the login page. "Identify" (the guest is not identified) opens the
 * real-name form, which sends what is filled in to real-name verification and identifies the guest.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends CentreTestBase {

    @Test
    public void userCentreShowsTheAccountCopiesItsIdAndLogsOut() throws Exception {
        server.state().env("10001").features.add("show_device_manager");
        startAndLoginGuest(() -> SDKConfig.INSTANCE.getConfigParams().isShowDeviceManager());
        bindEmail("centre@example.com");

        IJavaInterface.callApp("{\"msg\":\"switchOrLink\"}");
        ProfileActivity profile = waitForActivity(ProfileActivity.class, 10_000);
        assertNotNull(out.toString(), profile);
        pump();
        text(profile, "centre@example.com");
        text(profile, "100001").performClick();
        assertEquals("Copied", String.valueOf(ShadowToast.getTextOfLatestToast()));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("100001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The linked account opens the device manager page of the account centre.
        text(profile, "Devices").performClick();
        android.net.Uri devices = android.net.Uri.parse(pageUrl(10_000));
        assertEquals(server.baseUrl() + "/devicemanage", devices.getScheme() + "://" + devices.getAuthority() + devices.getPath());
        assertEquals("100001", devices.getQueryParameter("app_uid"));

        // The guest is not identified: "Identify" opens the real-name form, whose valid id identifies the guest.
        text(profile, "Identify").performClick();
        UILessRealNameActivity form = waitForActivity(UILessRealNameActivity.class, 10_000);
        assertNotNull(out.toString(), form);
        text(form, "Real-name verification");
        form.nameEdit.setText("Nguyen Van A");
        form.idNumberEdit.setText("123456789");
        form.birthdayText.setText("07-03-1990");
        form.birthdayDateText.setText("01-02-2010");
        form.nextButton.performClick();
        assertTrue(out.toString(), waitFor("identified 100001 age "));
        assertTrue(LilithSDK.getInstance().queryCurrentUser().userInfo.isIdentified());

        text(profile, "Log out").performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        text(question.getWindow().getDecorView(), "Log out").performClick();
        assertNull(LilithSDK.getInstance().queryCurrentUser());
        assertNotNull(out.toString(), waitForActivity(LoginActivity.class, 10_000));
        assertTrue(profile.isFinishing());
    }
}
