package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.account.ui.BindActivity;
import com.galnotra.sdk.account.ui.LoginActivity;
import com.galnotra.sdk.account.ui.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * callApp switchOrLink opens the user centre: it shows the account id and the bound email; tapping
 * the id copies it; "Devices" opens the device manager page; logging out (after the question)
 * clears the user and opens the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends CentreTestBase {

    @Test
    public void userCentreShowsTheAccountCopiesItsIdAndLogsOut() throws Exception {
        server.state().env("10001").features.add("show_device_manager");
        startAndLoginGuest();
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LINK);
        BindActivity bind = waitForActivity(BindActivity.class, 10_000);
        assertNotNull(out.toString(), bind);
        List<EditText> inputs = SwitchAccountTest.views(bind, EditText.class);
        inputs.get(0).setText("centre@example.com");
        SwitchAccountTest.button(bind, "Send code").performClick();
        assertTrue(out.toString(), waitFor("verify code centre@example.com "));
        Matcher code = Pattern.compile("verify code centre@example.com (\\d+)").matcher(out.toString());
        assertTrue(code.find());
        inputs.get(1).setText(code.group(1));
        SwitchAccountTest.button(bind, "Bind").performClick();
        assertTrue(out.toString(), waitFor("msgCallback 25 success 100001 "));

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

        text(profile, "Log out").performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        text(question.getWindow().getDecorView(), "Log out").performClick();
        assertNull(LilithSDK.getInstance().queryCurrentUser());
        assertNotNull(out.toString(), waitForActivity(LoginActivity.class, 10_000));
        assertTrue(profile.isFinishing());
    }
}
