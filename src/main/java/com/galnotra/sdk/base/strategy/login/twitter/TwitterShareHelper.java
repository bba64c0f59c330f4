/*
 * Starts X (Twitter) share screens through intents. Text goes to the X app's send screen, falling
 * back to the web tweet page in a browser. A photo goes only to the X app, as a content uri. Both
 * methods return whether an activity was started and report any exception as false.
 */
package com.galnotra.sdk.base.strategy.login.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.provider.LilithShareProvider;

import java.io.File;

/**
 * 通过 X（Twitter）分享：文字（没有应用时用网页发帖页），图片（需要应用）
 */
public class TwitterShareHelper {
    private static final String TAG = "TwitterShareHelper";
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String TWEET_URL = "https://twitter.com/intent/tweet";
    /**
     * Eagerly created single instance; the class holds no state.
     */
    private static final TwitterShareHelper INSTANCE = new TwitterShareHelper();

    public static TwitterShareHelper getInstance() {
        return INSTANCE;
    }

    public boolean shareTextOnTwitter(Activity activity, String text) {
        if (activity == null) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setPackage(TWITTER_PACKAGE)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
            // resolveActivity is null when the X app is not installed, so a VIEW intent for the
            // web tweet page is built instead. The text becomes its text query parameter, encoded
            // by appendQueryParameter.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TWEET_URL).buildUpon()
                        .appendQueryParameter("text", text == null ? "" : text).build());
                // With no browser either, nothing can be shown, so false is returned.
                if (intent.resolveActivity(activity.getPackageManager()) == null) {
                    return false;
                }
            }
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            LLog.w(TAG, "shareTextOnTwitter failed", e);
            return false;
        }
    }

    public boolean sharePhotoOnTwitter(Context context, String text, String photoPath) {
        // A null context, an empty path or a file that does not exist fails before any intent is
        // built.
        if (context == null || TextUtils.isEmpty(photoPath) || !new File(photoPath).exists()) {
            return false;
        }
        try {
            Uri uri = LilithShareProvider.getUriForFile(context,
                    context.getPackageName() + ".lilith_file_provider", new File(photoPath));
            // The read grant lets the X app open the content uri; the text is attached only when
            // it is not empty.
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setPackage(TWITTER_PACKAGE)
                    .setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!TextUtils.isEmpty(text)) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                LLog.w(TAG, "twitter is not installed");
                return false;
            }
            // Starting an activity from a context that is not an Activity requires a new task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LLog.w(TAG, "sharePhotoOnTwitter failed", e);
            return false;
        }
    }
}
