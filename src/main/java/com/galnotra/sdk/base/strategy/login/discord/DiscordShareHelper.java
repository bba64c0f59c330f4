/*
 * Shares one local file with optional text to the Discord app through a singleton. The file is
 * exposed as a file-provider content Uri and sent with ACTION_SEND, limited to the Discord
 * package. Every failure is logged and returns false; nothing is thrown.
 */
package com.galnotra.sdk.base.strategy.login.discord;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.provider.LilithShareProvider;

import java.io.File;

/**
 * 通过 Discord 应用分享文件（图片或视频）与文字
 */
public class DiscordShareHelper {
    private static final String TAG = "DiscordShareHelper";
    private static final String DISCORD_PACKAGE = "com.discord";
    private static final DiscordShareHelper INSTANCE = new DiscordShareHelper();

    public static DiscordShareHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @param action 13 为视频分享，其余按图片分享
     * @return false：Discord 未安装、文件不存在或无法拉起
     */
    public boolean shareWithDiscord(Activity activity, int action, String text, String path) {
        // A null activity, empty path or missing file returns false before any Uri is built.
        if (activity == null || TextUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }
        try {
            Uri uri = LilithShareProvider.getUriForFile(activity,
                    activity.getPackageName() + ".lilith_file_provider", new File(path));
            // The MIME type only separates video (action 13) from everything else; the read flag
            // lets Discord open the provider Uri.
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setPackage(DISCORD_PACKAGE)
                    .setType(action == 13 ? "video/*" : "image/*")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!TextUtils.isEmpty(text)) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            // Checked first because startActivity would throw when nothing in that package handles
            // the intent.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                LLog.w(TAG, "discord is not installed");
                return false;
            }
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            LLog.w(TAG, "shareWithDiscord failed", e);
            return false;
        }
    }
}
