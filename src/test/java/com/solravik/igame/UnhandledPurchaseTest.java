package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A purchase made outside the game (the tests' PaidStore holds one): refreshing the unhandled
 * purchases (callApp refreshUnHandledPurchase) confirms it with the server and hands the goods to
 * the game (code 61); the game's consume (code 28) consumes it at the store.
 */
@RunWith(RobolectricTestRunner.class)
public class UnhandledPurchaseTest extends ProgramTest {

    @Test
    public void outsidePurchaseReachesTheGameAndIsConsumed() throws Exception {
        startAndLoginGuest();
        PaidStore store = PaidStore.install();
        store.outsideApp.add(store.purchase("gems_100", null));

        IJavaInterface.callApp("{\"msg\":\"refreshUnHandledPurchase\"}");
        assertTrue(out.toString(), waitFor("msgCallback 61 [\"gems_100\"]"));
        assertEquals(0, store.consumed.size());

        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_CONSUME_GOODS, "[\"gems_100\"]", "[\"gems_100\"]");
        long end = System.currentTimeMillis() + 5000;
        while (store.consumed.isEmpty() && System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(50);
        }
        assertEquals("token-1", store.consumed.get(0));
    }
}
