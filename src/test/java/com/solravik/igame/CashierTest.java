package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.galnotra.sdk.base.strategy.pay.cashier.CashierActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The web cashier: its config reaches the game (code 72); a pay (code 2) that the server's decision
 * sends to the cashier opens the cashier page of a new order, the page pays it, the order status
 * comes from the server, and the page's result reaches the game as code 2 success. The store
 * country (code 66) is empty with no Play Store.
 */
@RunWith(RobolectricTestRunner.class)
public class CashierTest extends ProgramTest {

    private static String http(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void cashierPayReachesTheGame() throws Exception {
        startAndLoginGuest();
        // The device has been up for a while (the SDK ignores a pay within 1 s of its clock's start).
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));

        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_GET_STORE_COUNTRY_CODE);
        assertTrue(out.toString(), waitFor("msgCallback 66 ", 90_000));
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_GET_CASHIER_CONFIG);
        assertTrue(out.toString(), waitFor("msgCallback 72 true "));

        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_PAY, "gems_100", "cp-order-3", "{\"paymentTraceId\":\"trace-3\"}");
        CashierActivity cashier = waitForActivity(CashierActivity.class, 90_000);
        assertNotNull(out.toString(), cashier);
        String url = Shadows.shadowOf(cashier.getWebView()).getLastLoadedUrl();
        Uri page = Uri.parse(url);
        String orderId = page.getQueryParameter("order_id");
        assertEquals("trace-3", page.getQueryParameter("payment_trace_id"));
        assertTrue(http("GET", url, null).contains("gems_100"));

        // What the page does: pay, read the order's status from the server, tell the SDK.
        http("POST", server.baseUrl() + "/cashier/pay?order_id=" + orderId, "");
        String uid = page.getQueryParameter("app_uid");
        String token = com.galnotra.sdk.LilithSDK.getInstance().queryCurrentUser().getAppToken();
        JSONObject status = new JSONObject(http("POST", server.baseUrl() + "/api/v1/cashier/mobile/order_status",
                "{\"order_id\":\"" + orderId + "\",\"app_uid\":" + uid + ",\"app_token\":\"" + token + "\"}"));
        assertEquals("paid", status.getJSONObject("data").getString("status"));
        cashier.jsBridgeNotify(new JSONObject().put("method", "notifyPurchaseResult").put("name", "paySuccess"));
        assertTrue(out.toString(), waitFor("msgCallback 2 success"));

        forget();
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_GET_CASHIER_CONFIG);
        assertTrue(out.toString(), waitFor("msgCallback 72 true cashier"));
    }
}
