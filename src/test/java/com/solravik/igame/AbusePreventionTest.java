package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnotra.sdk.account.ui.LoginActivity;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.web.SDKFullScreenWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.ServerState;

/**
 * A game published in Vietnam (the park config's region, compliance mode): code 1 shows the login
 * page, whose "Guest" logs in; back in the game the abuse-prevention heartbeat runs. A guest past the
 * guest limit gets the H5 identity page (26); when the server answers that an identified minor
 * reached the session limit, the risk-control notice (612) reaches the abroad dialog, which shows
 * its text.
 */
@RunWith(RobolectricTestRunner.class)
public class AbusePreventionTest extends ProgramTest {

    @Test
    public void minorAtTheSessionLimitGetsTheVietnamAlert() throws Exception {
        SDKConfig.INSTANCE.setParkConfigJson("{\"park_compliance_mode\":true,\"park_game_publish_region\":\"vietnam\","
                + "\"parkway_env_ids\":[\"10001\"],\"parkway_endpoints\":[\"" + server.baseUrl() + "\"]}");
        ActivityController<IGameActivity> game = Robolectric.buildActivity(IGameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IGameActivity.class)).setup();
        acceptAgreement();
        assertTrue(out.toString(), waitFor("msgCallback 3 success"));
        // a publication build: code 1 shows the login page, whose "Guest" logs in
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LOGIN);
        LoginActivity page = waitForActivity(LoginActivity.class, 10_000);
        assertNotNull(out.toString(), page);
        SwitchAccountTest.button(page, "Guest").performClick();
        assertTrue(out.toString(), waitFor("msgCallback 1 success"));
        Matcher login = Pattern.compile("msgCallback 1 success (\\d+)").matcher(out.toString());
        assertTrue(login.find());
        ServerState.Account account = server.state().account(Long.parseLong(login.group(1)));

        // A guest past the guest limit gets the H5 identity page (code 26).
        server.state().guestLimitMs = 0;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        game.pause().resume();
        SDKFullScreenWebActivity identity = waitForActivity(SDKFullScreenWebActivity.class, 10_000);
        assertNotNull(out.toString(), identity);
        assertEquals(server.baseUrl() + "/identity?showSwitchAccount=1&showBack=0",
                Shadows.shadowOf(identity.getWebView()).getLastLoadedUrl());

        server.state().identify(account, "Tran", "110101201501010011", 11);
        server.state().minorSessionLimitMs = 0;

        // The heartbeat keeps a second from the device's start (elapsed time) between requests.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        game.pause().resume();
        assertTrue(out.toString(), waitFor("POST /v2/api/sdk/compliance/heartbeat -> 200"));
        String text = RuntimeEnvironment.getApplication().getString(com.galnotra.sdk.biz.compliance_ui.R.string.lilith_sdk_vietnam_once_limit);
        long end = System.currentTimeMillis() + 10_000;
        Dialog alert = null;
        while (System.currentTimeMillis() < end && (alert == null || !alert.isShowing())) {
            pump();
            alert = ShadowDialog.getLatestDialog();
            Thread.sleep(50);
        }
        assertNotNull(out.toString(), alert);
        assertTrue(hasText(alert.getWindow().getDecorView(), text));
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
