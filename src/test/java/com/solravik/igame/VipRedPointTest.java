package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.galnotra.sdk.account.ui.LilithVipV2Activity;
import com.galnotra.sdk.account.ui.ProfileActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.vip.LilithVip;
import com.galnotra.sdk.base.vip.VipRedPointCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The VIP red point is asked for once an account with a Lilith id logs in, and again on refresh;
 * the registered callback gets the count of gift bags the server keeps for that account, and the
 * user centre's VIP entry shows the red dot and opens the VIP page.
 */
@RunWith(RobolectricTestRunner.class)
public class VipRedPointTest extends CentreTestBase {

    @Test
    public void redPointCallbackGetsTheServersCount() throws Exception {
        List<Integer> counts = new CopyOnWriteArrayList<>();
        LilithVip.INSTANCE.registerVipRedPointCallback(new VipRedPointCallback() {
            @Override
            public void onSuccess(int count) {
                counts.add(count);
            }
        });
        server.state().env("10001").features.add("show_vip_entrance");
        startAndLoginGuest(() -> SDKConfig.INSTANCE.getConfigParams().isShowVipEntrance());
        // A guest has no Lilith id, so no red point is asked for.
        switchToEmail("vip@example.com");
        assertTrue(out.toString(), waitFor("POST /public/v2/vip/red_point -> 200"));
        assertTrue(out.toString(), waitForCount(counts, 1));
        assertEquals(Integer.valueOf(0), counts.get(0));

        server.state().account(100002).vipGiftBags = 2;
        SDKRuntime.getInstance().sendRefreshVipBroadcast();
        assertTrue(out.toString(), waitForCount(counts, 2));
        assertEquals(Integer.valueOf(2), counts.get(1));

        // The user centre marks the VIP entry and opens the VIP page for the account's Lilith id.
        IJavaInterface.callApp("{\"msg\":\"switchOrLink\"}");
        ProfileActivity profile = waitForActivity(ProfileActivity.class, 10_000);
        assertNotNull(out.toString(), profile);
        pump();
        text(profile, "View benefits \u25CF").performClick();
        LilithVipV2Activity vip = waitForActivity(LilithVipV2Activity.class, 10_000);
        assertNotNull(out.toString(), vip);
        Uri url = Uri.parse(org.robolectric.Shadows.shadowOf(vip.getWebView()).getLastLoadedUrl());
        assertEquals(String.valueOf(server.state().account(100002).lilithId), url.getQueryParameter("vip_id"));
        assertEquals("100002", url.getQueryParameter("app_uid"));
    }

    private boolean waitForCount(List<Integer> counts, int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (counts.size() < n && System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(50);
        }
        return counts.size() >= n;
    }
}
