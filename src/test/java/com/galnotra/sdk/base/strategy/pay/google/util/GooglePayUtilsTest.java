package com.galnotra.sdk.base.strategy.pay.google.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** How Play purchases become the SDK's orders: order ids, the finished/unfinished split, codes and price tags. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayUtilsTest {

    private static Purchase purchase(String product, String googleOrderId, String profileId) throws Exception {
        return new Purchase("{\"orderId\":\"" + googleOrderId + "\",\"packageName\":\"p\",\"productId\":\"" + product
                + "\",\"purchaseTime\":7,\"purchaseState\":0,\"purchaseToken\":\"t-" + googleOrderId + "\",\"quantity\":2"
                + (profileId == null ? "" : ",\"obfuscatedAccountId\":\"acc\",\"obfuscatedProfileId\":\"" + profileId + "\"")
                + "}", "sig");
    }

    @Test
    public void orderIdPrefersTheSdkOrderThenTheGoogleOrder() throws Exception {
        List<Purchase> purchases = Arrays.asList(purchase("gems", "GPA.1", "326-1"), purchase("gems", "GPA.2", null),
                purchase("gems", "", null));
        assertEquals("[{\"id\":\"326-1\"},{\"id\":\"GPA.2\"},{\"id\":\"null\"}]",
                GooglePayUtils.getPurchaseListJsonArray(purchases));
        assertEquals("[]", GooglePayUtils.getPurchaseListJsonArray(null));
    }

    @Test
    public void purchasesWithoutSdkOrderAreUnfinishedKeyedByProduct() throws Exception {
        List<GoogleOrder> finished = new ArrayList<>();
        Map<String, GoogleOrder> unfinishedOrders = new HashMap<>();
        List<Purchase> unfinished = new ArrayList<>();
        GooglePayUtils.convertAllFinishedOrReconfirmPurchases(Arrays.asList(purchase("gems", "GPA.1", "326-1"),
                purchase("gems", "GPA.2", null), purchase("gems", "GPA.3", null), null), finished, unfinishedOrders, unfinished, 1);

        assertEquals(1, finished.size());
        assertEquals("326-1", finished.get(0).getLilithOrderId());
        assertEquals(BillingClient.ProductType.INAPP, finished.get(0).getProductType());
        assertEquals(2, finished.get(0).getDisposableGoods().getQuantity());
        assertEquals(2, unfinished.size());
        assertEquals("GPA.3", unfinishedOrders.get("gems").getGoogleOrderId());
    }

    @Test
    public void orderIsUpdatedOnlyByItsOwnPurchase() throws Exception {
        GoogleOrder order = new GoogleOrder();
        order.setLilithOrderId("326-1");
        assertFalse(GooglePayUtils.updatePayGoogleOrder(Arrays.asList(purchase("gems", "GPA.9", "326-2")), order));
        assertEquals("", order.getGoogleOrderId());
        assertTrue(GooglePayUtils.updatePayGoogleOrder(Arrays.asList(purchase("gems", "GPA.1", "326-1")), order));
        assertEquals("GPA.1", order.getGoogleOrderId());
        assertEquals("t-GPA.1", order.getPurchaseToken());
    }

    @Test
    public void billingCodesAndPriceTags() {
        assertEquals(10036114, GooglePayUtils.getGoogleErrorCode(BillingClient.BillingResponseCode.USER_CANCELED));
        assertEquals(10036123, GooglePayUtils.getGoogleErrorCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED));
        assertEquals(10036148, GooglePayUtils.getGoogleErrorCode(BillingClient.BillingResponseCode.NETWORK_ERROR));
        assertEquals(0, GooglePayUtils.getGoogleErrorCode(BillingClient.BillingResponseCode.OK));
        assertEquals("US$", GooglePayUtils.getPriceTag("US$4.99"));
        assertEquals(" €", GooglePayUtils.getPriceTag("1.234,99 €"));
        assertEquals("", GooglePayUtils.getPriceTag("499"));
    }
}
