package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * With a billing side that answers paid (the tests' PaidStore): the game's SKU query (code 15)
 * gets the store's price, the store country (code 66) comes from the store, and a pay (code 2)
 * makes an order at the server, is verified there and consumed, and the game receives success.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidPayTest extends ProgramTest {

    @Test
    public void paidPurchaseIsVerifiedAndConsumed() throws Exception {
        startAndLoginGuest();
        // The device has been up for a while (the SDK ignores a pay within 1 s of its clock's start).
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        PaidStore store = PaidStore.install();

        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_QUERY_SKU, "[\"gems_100\"]");
        assertTrue(out.toString(), waitFor("msgCallback 15 "));
        Matcher sku = Pattern.compile("msgCallback 15 (\\{.*\\})").matcher(out.toString());
        assertTrue(sku.find());
        JSONObject gems = new JSONObject(new JSONObject(sku.group(1)).getString("gems_100"));
        assertEquals("$0.99", gems.getString("formattedPrice"));
        assertEquals("USD", gems.getString("priceCurrencyCode"));

        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_GET_STORE_COUNTRY_CODE);
        assertTrue(out.toString(), waitFor("msgCallback 66 US"));

        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_PAY, "gems_100", "cp-order-2", "{\"forceIAP\":true}");
        assertTrue(out.toString(), waitFor("msgCallback 2 success"));
        assertTrue(out.toString(), out.toString().contains("/v2/api/sdk/pay/google/order -> 200"));
        assertTrue(out.toString(), out.toString().matches("(?s).*/v2/api/sdk/pay/google/confirm -> 200 .*\"store_status\":0.*"));
        Thread.sleep(500);
        assertEquals(1, store.consumed.size());
    }
}
