package com.galnotra.sdk.common.util

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * 系统照片选择器：在 Activity 创建时 [registerCallback]，之后 [pickPhoto] 选择一张图片
 */
object PhotoPickUtil {

    /**
     * Held while its activity lives: nothing else keeps the launcher, so a weak reference could be
     * collected and a tap on the album would do nothing.
     */
    private var launcher: ActivityResultLauncher<PickVisualMediaRequest>? = null

    fun registerCallback(activity: ComponentActivity, callback: (Uri?) -> Unit) {
        val registered = activity.registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            callback(uri)
        }
        launcher = registered
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && launcher === registered) launcher = null
        })
    }

    fun pickPhoto() {
        launcher?.launch(
            PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                .build()
        )
    }
}
