package com.solravik.igame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Pay from the game (code 2) through Play Billing as it is here, with no Play Store: the store is
 * unavailable, no order is made at the server, and the game receives code 2 "fail" with the code.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends ProgramTest {

    @Test
    public void payWithoutTheStoreEndsUnpaid() throws Exception {
        startAndLoginGuest();
        // The device has been up for a while (the SDK ignores a pay within 1 s of its clock's start).
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));

        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_PAY, "gems_100", "cp-order-1", "{\"forceIAP\":true}");
        assertTrue(out.toString(), waitFor("msgCallback 2 fail", 90_000));
        assertFalse(out.toString(), out.toString().contains("msgCallback 2 success"));
        assertFalse(out.toString(), out.toString().contains("/pay/google/order"));
    }
}
