package com.solravik.igame;

import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.LilithSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * A subscription purchase (LilithSDK.startPaySubscription) runs the store path like pay and, with
 * no Play Store here, ends unpaid at the game (code 2 "fail").
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest extends ProgramTest {

    @Test
    public void subscriptionWithoutTheStoreEndsUnpaid() throws Exception {
        startAndLoginGuest();
        // The device has been up for a while (the SDK ignores a pay within 1 s of its clock's start).
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));

        LilithSDK.getInstance().startPaySubscription(game, "vip_sub_month", "cp-order-4");
        assertTrue(out.toString(), waitFor("msgCallback 2 fail", 90_000));
    }
}
