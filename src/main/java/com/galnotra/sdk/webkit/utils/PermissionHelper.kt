/*
 * Asks the user for a set of runtime permissions from a coroutine and suspends until the system
 * dialog answers. The helper watches the activity's lifecycle: ON_CREATE registers a
 * multiple-permission launcher with the helper itself as the result callback, and ON_DESTROY
 * unregisters it. ensurePermissions checks current grants, may show a tip and a rationale, then
 * stores its continuation and launches the request. onActivityResult later resumes that stored
 * continuation. Until ON_CREATE has been delivered there is no launcher, and a request then ends
 * with false.
 */
package com.galnotra.sdk.webkit.utils

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine

class PermissionHelper(private val activity: ComponentActivity) :
    LifecycleEventObserver,
    ActivityResultCallback<Map<String, Boolean>> {
    private val TAG = "PermissionHelper"

    // 等待权限请求结果的协程
    private var _continuation: CancellableContinuation<Boolean>? = null


    // 权限请求启动器
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null

    init {
        activity.lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Registering here with this as callback sends the system's per-permission answers to
            // onActivityResult.
            Lifecycle.Event.ON_CREATE -> permissionLauncher = activity.registerForActivityResult(
                ActivityResultContracts.RequestMultiplePermissions(),
                this
            )

            Lifecycle.Event.ON_DESTROY -> permissionLauncher?.unregister()
            else -> {}
        }
    }

    override fun onActivityResult(result: Map<String, Boolean>) {
        try {
            // True only if every requested permission maps to true, so {CAMERA=true,
            // RECORD_AUDIO=false} gives false. An empty map gives true, because all over no values
            // is true.
            val granted = result?.values?.all { it } ?: false
            // A second resume of the same continuation would throw; the catch below logs it.
            _continuation?.resume(granted)
            _continuation = null
        } catch (e: Exception) {
            Log.e(TAG, "onActivityResult error", e)
        }
    }

    /**
     * 确保已经获取权限
     * @param permissions 需要获取的权限
     * @param showPermissionRationale 如果权限之前被拒绝过，再次请求权限时，询问用户是否同意重新请求权限
     */
    suspend fun ensurePermissions(
        permissions: Array<String>, // 需要获取的权限
        showPermissionRationale: suspend () -> Boolean, // 如果权限之前被拒绝过，再次请求权限时，询问用户是否同意重新请求权限
        showRequestTip: (suspend () -> Unit)? = null, // 发起权限请求前提示
    ): Boolean {
        // Runs on the main thread, where launching the request and showing dialogs happen.
        // immediate skips a re-dispatch when the caller is already on main.
        return  withContext(Dispatchers.Main.immediate) {
            try {
                // Already granted: no tip, rationale or dialog is shown.
                if (hasPermissions(activity, permissions)){
                    Log.d("PermissionUtils", "All permissions are granted")
                    return@withContext true
                }
                // 显示获取权限的提示前弹窗
                showRequestTip?.invoke()
                // Takes the rationale branch only when every permission needs a rationale, as the
                // companion check uses all.
                if (shouldShowRequestPermissionRationale(
                        activity,
                        permissions
                    )
                ) {
                    Log.d("PermissionUtils", "Show permission rationale")
                    // 返回false表示用户不同意再次请求权限
                    if (!showPermissionRationale()) {
                        return@withContext false
                    }
                }

                // 发起权限请求，并等待结果
                suspendCancellableCoroutine<Boolean> { continuation ->
                    if (permissionLauncher == null) {
                        // No launcher has been registered yet, so the request is reported as not
                        // granted.
                        continuation.resume(false)
                    } else {
                        _continuation = continuation
                        permissionLauncher?.launch(permissions)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "ensurePermissions error", e)
                // Any exception thrown on this path makes the whole call return false.
                false
            }
        }
    }

    companion object {
        /**
         * 检查是否已有权限
         */
        fun hasPermissions(context: Context, permissions: Array<String>) = permissions.all {
            // Empty permission array gives true; otherwise each permission must be granted.
            ContextCompat.checkSelfPermission(
                context,
                it
            ) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * 检查是否之前被拒绝过
         */
        fun shouldShowRequestPermissionRationale(
            activity: ComponentActivity,
            permissions: Array<String>
        ) = permissions.all {
            // True only if the system advises a rationale for each permission; an empty array
            // gives true.
            ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
        }
    }
}
