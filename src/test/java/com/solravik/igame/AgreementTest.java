package com.solravik.igame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.R;
import com.galnotra.sdk.abroad.activity.ProtocolV2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game opens the agreement itself: showPrivacyFirstLaunch only on the first launch,
 * startProtocolViewV2Confirm at any time. Declining keeps the screen and tells the game nothing;
 * agreeing is told as code 5 with whether it was the first launch.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest extends ProgramTest {

    @Test
    public void gameOpensTheAgreementDeclineThenAgree() throws Exception {
        startGame();

        forget();
        launched.clear();
        IJavaInterface.callApp("{\"msg\":\"showPrivacyFirstLaunch\"}");
        assertNull("only on the first launch", waitForActivity(ProtocolV2Activity.class, 500));
        IJavaInterface.callApp("{\"msg\":\"startProtocolViewV2Confirm\"}");
        ProtocolV2Activity protocol = waitForActivity(ProtocolV2Activity.class, 10_000);
        assertNotNull(out.toString(), protocol);
        protocol.findViewById(R.id.btn_abroad_protocol_g2_cancel).performClick();
        protocol.findViewById(R.id.btn_protocol_confirm_noagree).performClick();
        // Declining keeps the screen up and does not tell the game it agreed.
        waitFor("msgCallback 5 true");
        assertFalse(out.toString(), out.toString().contains("msgCallback 5 true"));
        assertFalse(protocol.isFinishing());

        forget();
        launched.clear();
        IJavaInterface.callApp("{\"msg\":\"startProtocolViewV2Confirm\"}");
        acceptAgreement();
        // Only the first agreement of the app is reported as a first launch.
        assertTrue(out.toString(), waitFor("msgCallback 5 false"));
    }
}
