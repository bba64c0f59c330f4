package com.solravik.igame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.galnotra.sdk.account.ui.LoginActivity;
import com.galnotra.sdk.account.ui.SwitchAccountActivity;
import com.galnotra.sdk.base.web.SDKFullScreenWebActivity;

import org.robolectric.Shadows;

import java.util.List;

/** The account centre's tests: the steps they share. */
abstract class CentreTestBase extends ProgramTest {
    /** Switches to the account of the email (uid 100002) by email code from the switch screen. */
    protected void switchToEmail(String email) throws Exception {
        IJavaInterface.callApp("{\"msg\":\"showLogin\"}");
        SwitchAccountActivity switcher = waitForActivity(SwitchAccountActivity.class, 10_000);
        assertNotNull(out.toString(), switcher);
        SwitchAccountTest.button(switcher, "Other account").performClick();
        LoginActivity login = waitForActivity(LoginActivity.class, 10_000);
        assertNotNull(out.toString(), login);
        List<EditText> inputs = SwitchAccountTest.views(login, EditText.class);
        inputs.get(0).setText(email);
        SwitchAccountTest.button(login, "Send code").performClick();
        inputs.get(1).setText(lastCode(email));
        SwitchAccountTest.button(login, "Login").performClick();
        assertTrue(out.toString(), waitFor("msgCallback 6 success 100002 "));
        launched.clear();
    }

    /** The first text view of the activity whose text contains the words. */
    protected static TextView text(Activity activity, String words) {
        for (TextView view : SwitchAccountTest.views(activity, TextView.class)) {
            if (view.getText().toString().contains(words)) {
                return view;
            }
        }
        throw new AssertionError("no text " + words);
    }

    /** The first view under root whose text is the text (a dialog's button, for one). */
    protected static TextView text(android.view.View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = text(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The URL the SDK's web page was opened on. */
    protected String pageUrl(long millis) throws InterruptedException {
        SDKFullScreenWebActivity page = waitForActivity(SDKFullScreenWebActivity.class, millis);
        assertNotNull(out.toString(), page);
        return Shadows.shadowOf(page.getWebView()).getLastLoadedUrl();
    }
}
