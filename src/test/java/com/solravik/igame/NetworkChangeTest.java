/*
 * Drives the SDK's registered network callbacks through Robolectric's shadow connectivity manager.
 * It first simulates a loss with no active network, then Wi-Fi becoming available twice, and
 * checks the log for code 40 reports of each kind.
 */
package com.solravik.igame;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A change of the device's network reaches the game as code 40 with the network's kind, and only
 * when the kind changes.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest extends ProgramTest {

    @Test
    public void networkKindChangesReachTheGame() throws Exception {
        startGame();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = Shadows.shadowOf(cm);

        forget();
        // The active network is cleared before the callbacks run, matching a device with no
        // network at the moment of the loss.
        shadow.setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadow.getNetworkCallbacks()) {
            // Each callback the SDK registered is called directly with a null network.
            callback.onLost(null);
        }
        assertTrue(out.toString(), waitFor("msgCallback 40 NONE"));

        shadow.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadow.getNetworkCallbacks()) {
            // Each callback is told twice that the same Wi-Fi network is available; only the first
            // call changes the kind.
            callback.onAvailable(null);
            callback.onAvailable(null);
        }
        assertTrue(out.toString(), waitFor("msgCallback 40 WIFI"));
        // indexOf equals lastIndexOf only when the text occurs exactly once, so the repeated
        // onAvailable produced no second report.
        assertTrue(out.toString(), out.toString().indexOf("msgCallback 40 WIFI") == out.toString().lastIndexOf("msgCallback 40 WIFI"));
    }
}
