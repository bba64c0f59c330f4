/*
 * Shows a download-progress notification built from a custom RemoteViews layout, on top of the
 * Unity player activity. At creation it loads the notification title and message format from
 * resources and installs a layout listener that sizes the window and reports it to Platform.
 * updateDownloadingProcess formats the message and reposts through sendCustomNotification, but
 * only once currentRemoteViews has been set by an earlier post. Every post and cancel uses the
 * same notification ID, so each new post replaces the one shown. An optional IGameHelper is held
 * and cleaned up when the activity is destroyed.
 */
package com.solravik.igame;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.solravik.igame.platform.Platform;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Locale;

/**
 * Base activity that owns the notification state; the progress syncer drives it from a background
 * thread through sendCustomNotification and updateDownloadingProcess.
 */
public class DownloadingNotificationActivity extends UnityPlayerActivity {
    /**
     * Used as the small icon only in the pre-Android 8.0 branch; the 8.0+ branch names the same
     * resource directly.
     */
    private final int mSmallIconId = R.mipmap.action;
    private final int mLargeIconId = R.mipmap.notifi_icon;
    /**
     * Static, so the value is shared by all instances; initRes overwrites the literal default with
     * the app_name string on each creation.
     */
    private static String notify_title = "AFK Journey";
    /**
     * Set by subclasses through setGameHelper; onDestroy calls cleanup and drops it.
     */
    private IGameHelper gameHelper;
      // 频道ID，随便定义的一个字符串
    private String channelID = "0x000236";
    // 通知ID，随便定义的int值，需保证全局唯一
    private int notifyID = 566;
    private String channelName = "afk_notify";
    /**
     * Stays null until the first sendCustomNotification; updateDownloadingProcess and the syncer's
     * task treat null as "nothing posted yet".
     */
    public RemoteViews currentRemoteViews = null;
    /**
     * Format string that takes the percent and speed as floats; empty until initRes runs, and an
     * empty format yields an empty notification text.
     */
    private String downloading_message = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so title and message are loaded before a subclass can
        // post a notification.
        initRes();
        initMultiWindowSupport();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check lets onDestroy run when no helper was ever set, and clearing the field
        // keeps cleanup from running twice.
        if(gameHelper != null) {
            gameHelper.cleanup();
            gameHelper = null;
        }
    }


    public void setGameHelper(IGameHelper helper){
        gameHelper = helper;
    }

    public void initRes(){
        Resources res = this.getApplicationContext().getResources();
        notify_title = res.getString(R.string.app_name);
        downloading_message = res.getString(R.string.downloading_message);
    }


    /**
     * On API 31 and above an extra flag is OR-ed into the caller's flags; on older versions the
     * flags pass through unchanged.
     */
    public static PendingIntent createPendingIntentGetActivity(Context context, int requestCode, Intent intent, int flags) {
        if (Build.VERSION.SDK_INT >= 31/*Build.VERSION_CODES.S*/)
            return PendingIntent.getActivity(context, requestCode, intent, flags | 67108864);/*PendingIntent.FLAG_IMMUTABLE*/
        else
            return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    /**
     * percent is drawn against a progress bar with max 100, so values from 0 to 100 fill it
     * proportionally; for example, 42 shows the bar at 42%.
     */
    public  void sendCustomNotification(String notifyContent,int percent) {
        Intent resultIntent = new Intent(getBaseContext(), SplashActivity.class);
        // Bring an existing instance to the front instead of starting a new one.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and no extra flags, so every post produces an equivalent pending intent
        // that opens SplashActivity.
        PendingIntent resultPendingIntent = createPendingIntentGetActivity(getBaseContext(), 0, resultIntent,0);
        // 大于8.0 使用此版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is registered on every post; with low importance the notification
            // appears without sound.
            NotificationChannel channel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            channel.enableVibration(true);
            manager.createNotificationChannel(channel);
            Notification.Builder notifyBuild = new Notification.Builder(this);
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout_withbutton);

            notifyBuild.setCustomContentView(contentView);
            NotificationCompatColor.AutomationUse(this).setContentTitleColor(contentView,R.id.notification_content_title)
            .setContentTextColor(contentView,R.id.notification_content_text);
            contentView.setTextViewText(R.id.notification_content_title,notify_title);
            contentView.setTextViewText(R.id.notification_content_text,notifyContent);
            contentView.setProgressBar(R.id.downloading_process,100,percent,false);
            contentView.setImageViewResource(R.id.notification_large_icon,mLargeIconId);
            // Set before notify so later progress updates know a notification exists.
            currentRemoteViews = contentView;
            // setAutoCancel(true) removes the notification when the user taps it.
            notifyBuild.setTicker("Custom Ticker O").setCustomContentView(contentView)
                    .setSmallIcon(R.mipmap.action)
                    .setAutoCancel(true)
                    .setChannelId(channelID)
                    .setContentIntent(resultPendingIntent);

            Notification notify = notifyBuild.build();
            // Reusing notifyID makes each call update the existing notification in place instead
            // of adding a new one.
            manager.notify(notifyID , notify);
        }
        else
        {
            // Pre-8.0 path: no channel, the layout is attached with setContent, and a large icon
            // bitmap is decoded from resources on each call.
            Notification.Builder builder = new Notification.Builder(this);
            builder.setTicker("Custom Ticker").setSmallIcon(mSmallIconId)
                    .setContentIntent(resultPendingIntent)
                    .setLargeIcon(getLargeIcon());

            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout_withbutton);
            currentRemoteViews = contentView;
            builder.setContent(contentView);
            NotificationCompatColor.AutomationUse(this).setContentTitleColor(contentView,R.id.notification_content_title)
            .setContentTextColor(contentView,R.id.notification_content_text);
            contentView.setTextViewText(R.id.notification_content_title,notify_title);
            contentView.setTextViewText(R.id.notification_content_text,notifyContent);
            contentView.setProgressBar(R.id.downloading_process,100,percent,false);
            contentView.setImageViewResource(R.id.notification_large_icon,mLargeIconId);

            // Uses the same notifyID as the 8.0+ branch, so removeCustomNotification cancels the
            // notification on either path.
            getNotificationManager().notify(notifyID, builder.getNotification());
        }

    }

    public void removeCustomNotification() {
        getNotificationManager().cancel(notifyID);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns true only when the download counts as complete. Example: percent 99.95 exceeds 99.9,
     * so the text is formatted with 100 and the bar is set to 100. If no notification has been
     * posted yet, nothing is sent and false is returned.
     */
    public boolean updateDownloadingProcess(float percent,float speed)
    {
        // Formatting with the device locale means decimal separators follow the user's settings.
        String content = String.format(Locale.getDefault(),downloading_message,percent,speed);
            RemoteViews view = currentRemoteViews;
        if(view!=null)
        {
            boolean isCompleted = false;
            if(percent > 99.9)
            {
                content = String.format(Locale.getDefault(),downloading_message,100f,speed);
                percent = 100;
                isCompleted = true;
            }
            // The cast truncates, so 45.7 percent draws the bar at 45.
            sendCustomNotification(content,(int)percent);
            return isCompleted;
        }
        return false;
    }

    private Bitmap getLargeIcon() {
        return BitmapFactory.decodeResource(getResources(), mLargeIconId);
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }



    /**
     * Wraps isInMultiWindowMode so the layout listener and other callers share one check.
     */
    public boolean isMultiWindow(){
        return isInMultiWindowMode();
    }


    private void initMultiWindowSupport(){
        // The listener fires on every layout pass of the decor view, including window resizes and
        // split-screen changes.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int height = bottom - top;

                if(isMultiWindow()) {
                    getWindow().getAttributes();
                } else{
                    // -1 is MATCH_PARENT for both width and height, stretching the window to full
                    // size when not in multi-window mode.
                    getWindow().setLayout(-1,-1);
                }
                // Reports the new size along with whether the activity is currently full-window,
                // which is the inverse of the multi-window check.
                Platform.getInstance().onLayoutChange(DownloadingNotificationActivity.this, width, height, !isMultiWindow());
            }

        });
    }



}
