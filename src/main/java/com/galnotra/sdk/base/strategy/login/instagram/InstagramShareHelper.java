/*
 * Shares local files into the Instagram app through a singleton. uriOf turns a path into a
 * file-provider content Uri, returning null for empty or missing paths. start launches an intent
 * only when Instagram can resolve it. shareWithInstagram sends one file with optional text as a
 * post, and shareStories sends a background image with an interactive sticker. Every method
 * returns false on missing input, missing app or exception.
 */
package com.galnotra.sdk.base.strategy.login.instagram;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.provider.LilithShareProvider;

import java.io.File;

/**
 * 通过 Instagram 应用分享：动态（图片或视频）与快拍（背景图 + 贴纸）
 */
public class InstagramShareHelper {
    private static final String TAG = "InstagramShareHelper";
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    private static final InstagramShareHelper INSTANCE = new InstagramShareHelper();

    public static InstagramShareHelper getInstance() {
        return INSTANCE;
    }

    private static Uri uriOf(Activity activity, String path) {
        // Returning null instead of throwing lets callers turn a bad path into a plain false.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        return LilithShareProvider.getUriForFile(activity,
                activity.getPackageName() + ".lilith_file_provider", new File(path));
    }

    private static boolean start(Activity activity, Intent intent) {
        // Returns false instead of letting startActivity throw when Instagram is missing or cannot
        // handle the action.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            LLog.w(TAG, "instagram is not installed");
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    /**
     * @param shareType 13 为视频分享，其余按图片分享
     */
    public boolean shareWithInstagram(Activity activity, int shareType, String text, String path) {
        // Checked before uriOf, which needs the activity to build the provider authority.
        if (activity == null) {
            return false;
        }
        try {
            Uri uri = uriOf(activity, path);
            if (uri == null) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setPackage(INSTAGRAM_PACKAGE)
                    .setType(shareType == 13 ? "video/*" : "image/*")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!TextUtils.isEmpty(text)) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            return start(activity, intent);
        } catch (Exception e) {
            LLog.w(TAG, "shareWithInstagram failed", e);
            return false;
        }
    }

    /**
     * 快拍分享：背景图铺底，贴纸可交互；来源应用为 Facebook App ID
     */
    public boolean shareStories(Activity activity, String backgroundPath, String stickerPath) {
        if (activity == null) {
            return false;
        }
        try {
            Uri background = uriOf(activity, backgroundPath);
            Uri sticker = uriOf(activity, stickerPath);
            // Both images are required; if either is missing, the whole story share is cancelled.
            if (background == null || sticker == null) {
                return false;
            }
            Intent intent = new Intent("com.instagram.share.ADD_TO_STORY")
                    .setPackage(INSTAGRAM_PACKAGE)
                    .setDataAndType(background, "image/*")
                    .putExtra("interactive_asset_uri", sticker)
                    .putExtra("source_application",
                            SDKConfig.INSTANCE.getReadOnlyConfigBundle().getString("com.facebook.sdk.ApplicationId", ""))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The intent flag covers only the data Uri (the background); the sticker travels as an
            // extra, so its read permission is granted to the Instagram package explicitly.
            activity.grantUriPermission(INSTAGRAM_PACKAGE, sticker, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return start(activity, intent);
        } catch (Exception e) {
            LLog.w(TAG, "shareStories failed", e);
            return false;
        }
    }
}
