/*
 * Builds the login page by hand inside a bare FragmentActivity and drives it as a user would. It
 * installs a Login whose callbacks collect users and errors, adds LoginFragmentDomestic, types a
 * phone number, ticks the agreement and submits. The code issued for that number is read back with
 * lastCode. It is typed into the CodeVerifyModal's AlertDialog, whose input findEditText locates
 * by walking the view tree. The test then polls until a callback fires or ten seconds pass. It
 * ends by recreating the activity to check that the modal fragment is gone.
 */
package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelProvider;

import com.galnotra.sdk.account.ui.CodeVerifyModal;
import com.galnotra.sdk.account.ui.LoginFragmentDomestic;
import com.galnotra.sdk.account.ui.LoginViewModel;
import com.galnotra.sdk.account.ui.login.Login;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.biz.account_ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

/**
 * The domestic phone login page, hosted in a plain activity (nothing in the program hosts it): with
 * no carrier one-key login it stays shown, and a phone number gets a code from the server stand-in
 * that logs the phone's account in (reported to the login funnel). Recreating the page while the
 * code dialog is open closes the dialog instead of crashing.
 */
@RunWith(RobolectricTestRunner.class)
public class DomesticLoginPageTest extends ProgramTest {

    @Test
    public void phoneCodeLogsInWhenOneKeyLoginIsUnavailable() throws Exception {
        startGame();

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = controller.get();
        // Every failure callback of the Login feeds failures and the success callback feeds users,
        // so the wait loop below ends on whichever comes first. Copy-on-write lists let callbacks
        // add entries while the loop reads them.
        List<User> users = new CopyOnWriteArrayList<>();
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        // The Login is set before the fragment is added. ViewModelProvider(host) yields the one
        // LoginViewModel scoped to this activity.
        new ViewModelProvider(host).get(LoginViewModel.class).setLogin(new Login(host, LifecycleOwnerKt.getLifecycleScope(host),
                (user, params) -> { users.add(user); return Unit.INSTANCE; },
                (e, params, autoUser) -> { failures.add(e); return Unit.INSTANCE; },
                (e, params) -> { failures.add(e); return Unit.INSTANCE; },
                (e, params) -> { failures.add(e); return Unit.INSTANCE; },
                (e, params) -> { failures.add(e); return Unit.INSTANCE; },
                (e, type) -> { failures.add(e); return Unit.INSTANCE; },
                () -> Unit.INSTANCE));
        // commitNow adds the page synchronously, so its views exist for findViewById once the
        // looper has been pumped.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new LoginFragmentDomestic()).commitNow();
        pump();
        assertEquals(View.VISIBLE, host.getWindow().getDecorView().getVisibility());

        ((EditText) host.findViewById(R.id.phoneEditText)).setText("138 0013 8000");
        ((CheckBox) host.findViewById(R.id.agreementCheckBox)).setChecked(true);
        host.findViewById(R.id.submitButton).performClick();
        pump();
        // The number was typed with spaces, but the code is looked up under the digits alone: 138
        // 0013 8000 becomes 13800138000.
        String code = lastCode("13800138000");
        CodeVerifyModal modal = (CodeVerifyModal) host.getSupportFragmentManager().findFragmentByTag("CodeVerifyModal");
        assertNotNull(modal);
        AlertDialog dialog = (AlertDialog) modal.getDialog();
        // The dialog's code field has no lookup by id here; it is the first EditText in the
        // dialog's view tree.
        EditText codeInput = findEditText(dialog.getWindow().getDecorView());
        codeInput.setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls for up to 10 s, pumping the main looper each round, until either list gets an
        // entry.
        long end = System.currentTimeMillis() + 10_000;
        while (users.isEmpty() && failures.isEmpty() && System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(50);
        }
        // Failures are checked before users, so an error shows its throwable instead of only an
        // empty user list.
        assertEquals(out.toString(), List.of(), failures);
        assertFalse(out.toString(), users.isEmpty());
        assertEquals(100001L, users.get(0).getAppUid());
        assertTrue(out.toString(), waitFor("\"event_name\":\"acc_login\""));

        // Turning the device with the code dialog open recreates the page; the dialog closes.
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("CodeVerifyModal"));
        // recreate() replaces the activity instance, so the check below reads the fragment manager
        // through controller.get() rather than host.
        controller.recreate();
        pump();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("CodeVerifyModal"));
    }

    /**
     * Searches depth-first in child order and returns the first EditText found, or null when the
     * tree holds none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
