/*
 * Shares local image or video files to TikTok through the TikTok open SDK, then closes itself.
 * onCreate turns each file path from the launching intent into a content URI from the app's file
 * provider. It grants read access on each URI to both TikTok package names and sends a
 * ShareRequest that names this class as the entry to return to. When the activity starts without
 * media paths, or gets a new intent, the intent is treated as the share result: any error fields
 * are logged and the activity finishes.
 */
package com.galnotra.sdk.base.strategy.login.tiktok

import android.content.Intent
import android.os.Bundle
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.provider.LilithShareProvider
import com.tiktok.open.sdk.share.Format
import com.tiktok.open.sdk.share.MediaType
import com.tiktok.open.sdk.share.ShareApi
import com.tiktok.open.sdk.share.ShareRequest
import com.tiktok.open.sdk.share.model.MediaContent
import java.io.File

class TikTokShareActivity : BaseActivity() {

    private val tag = "TikTokShareActivity"

    private val TIKTOK_PACKAGE = "com.zhiliaoapp.musically"
    private val TIKTOK_PACKAGE_V2 = "com.ss.android.ugc.trill"

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentWithTransparentView(true)
        super.onCreate(savedInstanceState)
        try {
            // 10 means image share, anything else is shared as video
            val shareType = intent.getIntExtra("shareType", 10)
            val mediaUrls = intent.getStringArrayListExtra("mediaUrls")
            // Defaults to false, which selects Format.DEFAULT in the request below.
            val green = intent.getBooleanExtra("greenScreen", false)
            // A launch with a null or empty list is read as TikTok returning to this activity, not
            // as a new share request.
            if (mediaUrls.isNullOrEmpty()) {
                LLog.d(tag, "=====onCreate===== mediaUrls is null or share result callback")
                handleShareResult(intent)
                return
            }

            LLog.d(tag, "=====onCreate=====cmd : $shareType" + ", green : " + green)

            val shareUrls = arrayListOf<String>()
            // Every path is wrapped, even if the file is missing; existence is only logged.
            mediaUrls.forEach {
                val file = File(it)
                LLog.d(tag, "file exist = " + file.exists())
                // The authority comes from the host package, so for package a.b it is
                // a.b.lilith_file_provider.
                val uri = LilithShareProvider.getUriForFile(
                    this,
                    packageName + ".lilith_file_provider",
                    file
                )
                LLog.d(tag, "=====onCreate=====uri : $uri")
                // Read access is granted to both package names, so whichever one is installed can
                // open the URI.
                grantUriPermission(TIKTOK_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                grantUriPermission(TIKTOK_PACKAGE_V2, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                shareUrls.add(uri.toString())
            }

            val shareApi = ShareApi(this)
            val content = MediaContent(
                if (shareType == 10) MediaType.IMAGE else MediaType.VIDEO,
                shareUrls
            )
            // The last argument is the fully qualified name of this class, built from a fixed
            // package prefix plus the simple name, so it only resolves while the class stays in
            // this package.
            val shareRequest = ShareRequest(
                SDKConfig.configParams.tiktokAppkey, content,
                if (green) Format.GREEN_SCREEN else Format.DEFAULT, packageName,
                "com.galnotra.sdk.base.strategy.login.tiktok.${this::class.simpleName}"
            )
            shareApi.share(shareRequest)
        } catch (e: Exception) {
            LLog.w(tag, "onCreate exception: $e")
        } finally {
            // Runs on success, on exception and after the early return, so the activity never
            // stays open after onCreate.
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LLog.d(tag, "onNewIntent handleShareResult")
        handleShareResult(intent)
    }

    /**
     * Nothing is passed back to the caller; the result is only logged.
     */
    private fun handleShareResult(intent: Intent?) {
        if (intent == null) {
            finish()
            return
        }
        try {
            val bundle = intent.extras
            val type = bundle?.getInt("_aweme_open_sdk_params_type")
            // Error fields are read only when the type extra equals 4; any other type, or a
            // missing bundle, skips straight to finish.
            if (type == 4) {
                val subErrorCode = bundle?.getInt("_aweme_open_sdk_params_sub_error_code")
                val errCode = bundle?.getInt("_aweme_open_sdk_params_error_code")
                val errMsg = bundle?.getString("_aweme_open_sdk_params_error_msg")
                LLog.d(tag, "errCode = $errCode , subErrorCode = $subErrorCode, errMsg = $errMsg")
            }
        } catch (e: Exception) {
            LLog.w(tag, "handleShareResult exception", e)
        }  finally {
            finish()
        }
    }
}
