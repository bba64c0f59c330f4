package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The game's download progress in a notification: while the game syncs its progress the
 * notification shows and follows it, stops at 100 %, and goes when the game removes it (also
 * mid-download, for good).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationTest extends ProgramTest {

    @Test
    public void progressShowsUpdatesAndGoes() throws Exception {
        startGame();
        ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

        IJavaInterface.syncDownloadingProgress(0.42f, 5 * 1024 * 1024, false);
        DownloadingProgressSyncer.beginSyncProgress();
        assertEquals(String.format("Downloading %.1f%% (%.2f MB)", 42.0f, 5.0f), waitForText(notifications, "42"));
        assertTrue(DownloadingProgressSyncer.isDownloading());
        // removed mid-download: it stays removed past the syncer's period, and the syncer ends quietly
        DownloadingProgressSyncer.removeNotification();
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper();
        assertEquals(0, notifications.size());
        DownloadingProgressSyncer.endSyncProgress();

        DownloadingProgressSyncer.beginSyncProgress();
        IJavaInterface.syncDownloadingProgress(1f, 12 * 1024 * 1024, true);
        assertEquals(String.format("Downloading %.1f%% (%.2f MB)", 100.0f, 12.0f), waitForText(notifications, "100"));
        DownloadingProgressSyncer.removeNotification();
        assertEquals(0, notifications.size());
    }

    /** The notification's text once it holds the part, for up to 10 s. */
    private String waitForText(ShadowNotificationManager notifications, String part) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        String text = null;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            for (Notification n : notifications.getAllNotifications()) {
                FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
                TextView view = n.contentView.apply(RuntimeEnvironment.getApplication(), parent)
                        .findViewById(R.id.notification_content_text);
                text = view.getText().toString();
                if (text.contains(part)) {
                    return text;
                }
            }
            Thread.sleep(100);
        }
        assertNotNull("no notification", text);
        return text;
    }
}
