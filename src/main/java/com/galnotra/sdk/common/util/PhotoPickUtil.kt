package com.galnotra.sdk.common.util

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import java.lang.ref.WeakReference

/**
 * 系统照片选择器：在 Activity 创建时 [registerCallback]，之后 [pickPhoto] 选择一张图片
 */
object PhotoPickUtil {

    private var launcherRef: WeakReference<ActivityResultLauncher<PickVisualMediaRequest>>? = null

    fun registerCallback(activity: ComponentActivity, callback: (Uri?) -> Unit) {
        val launcher = activity.registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            callback(uri)
        }
        launcherRef = WeakReference(launcher)
    }

    fun pickPhoto() {
        launcherRef?.get()?.launch(
            PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                .build()
        )
    }
}
