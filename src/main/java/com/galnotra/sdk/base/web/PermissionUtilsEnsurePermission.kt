/*
 * Suspends the caller while a non-cancelable alert explains the album permission. It resumes with
 * true when the user taps confirm and false when the user taps cancel. If the coroutine is
 * cancelled first, the dialog is dismissed. The block runs on the caller's thread, which must be
 * able to show dialogs.
 */
package com.galnotra.sdk.base.web

import android.content.DialogInterface
import androidx.activity.ComponentActivity
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.R
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

suspend fun awaitPermissionExplain(activity: ComponentActivity): Boolean = suspendCancellableCoroutine { continuation ->
    Alert.Builder(activity).setCancelable(false).setTitle(activity.title)
        .setMessage(activity.getString(R.string.lilith_sdk_album_permission_explain))
        .setNegativeButton(
            activity.getString(R.string.lilith_sdk_hint_cancel),
            DialogInterface.OnClickListener { _, _ -> continuation.resume(false) }
        )
        .setPositiveButton(
            activity.getString(R.string.lilith_sdk_confirm),
            DialogInterface.OnClickListener { _, _ -> continuation.resume(true) }
        )
        .show()
        .also { dialog -> continuation.invokeOnCancellation { dialog.dismiss() } }
}
