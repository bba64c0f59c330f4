package com.solravik.igame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galnotra.sdk.abroad.activity.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.regex.Pattern;

/**
 * The older abroad pay screen (PayActivity, declared in the manifest) started by its intent: it
 * pays the item through the first pay strategy it gets (Google Play, with no Play Store here), and
 * its result broadcast reaches the game as code 2 "fail"; the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderPayScreenTest extends ProgramTest {

    @Test
    public void payScreenReportsTheUnpaidResultToTheGame() throws Exception {
        startAndLoginGuest();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        forget();

        Intent pay = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("pay_item_id", "gems_100").putExtra("pay_value", 499);
        PayActivity screen = (PayActivity) launch(pay);
        assertTrue(out.toString(), waitFor("msgCallback 2 fail", 90_000));
        assertTrue(out.toString(), Pattern.compile("msgCallback 2 fail \\S+ gems_100").matcher(out.toString()).find());
        assertFalse(out.toString(), out.toString().contains("msgCallback 2 success"));
        assertTrue(screen.isFinishing());
    }
}
