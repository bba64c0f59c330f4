/*
 * Opens system pickers for a WebView. One picker serves a page's file input
 * (WebChromeClient.FileChooserParams), and the other picks media by MIME type and reports a single
 * Uri. The chooser observes the activity lifecycle from construction, creates both result
 * launchers on ON_CREATE and unregisters them on ON_DESTROY. Each open call stores its callback
 * and launches its picker on the UI thread. The matching result handler then invokes that callback
 * once and clears it. File-input results first pass through every registered ResultInterceptor in
 * turn.
 */
package com.galnotra.sdk.webkit.media

import android.net.Uri
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 网页媒体文件选择
 */
class WebMediaChooser(private val activity: ComponentActivity) : LifecycleEventObserver {

    internal val TAG = "WebMediaChooser"

    init {
        // Register
        activity.lifecycle.addObserver(this)
    }

    /**
     * Null until ON_CREATE and again after ON_DESTROY. The open methods treat null as "cannot
     * pick" and answer their callback at once.
     */
    private var _jsInputChooseLauncher: ActivityResultLauncher<WebChromeClient.FileChooserParams>? =
        null
    private var _urlChooseLauncher: ActivityResultLauncher<String>? = null
    /**
     * Only one pending callback of each kind is held. Its result handler calls it once and then
     * sets it to null.
     */
    internal var _urlChooseCallback: ((Uri?) -> Unit)? = null
    internal var _filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Copy-on-write set, so adding or removing an interceptor while a result is being processed
     * does not disturb the iteration in progress. Adding the same interceptor twice has no effect.
     */
    private val _resultInterceptors = CopyOnWriteArraySet<ResultInterceptor>()
    fun addResultInterceptor(interceptor: ResultInterceptor) {
        _resultInterceptors.add(interceptor)
    }

    fun removeResultInterceptor(interceptor: ResultInterceptor) {
        _resultInterceptors.remove(interceptor)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                _jsInputChooseLauncher = activity.registerForActivityResult(
                    JSInputFileChooseContract()
                ) { result -> callbackForJSInputChoose(result) }
                _urlChooseLauncher = activity.registerForActivityResult(
                    UrlMediaChooseContract()
                ) { result -> callbackForUrlChoose(result) }
            }

            Lifecycle.Event.ON_DESTROY -> {
                _jsInputChooseLauncher?.unregister()
                _urlChooseLauncher?.unregister()
                _jsInputChooseLauncher = null
                _urlChooseLauncher = null
                _urlChooseCallback = null
                _filePathCallback = null
            }

            else -> {}
        }
    }

    internal fun openImageChooser(
        mimeTypes: List<String>,
        callback: (Uri?) -> Unit
    ) {
        activity.runOnUiThread {
            kotlin.runCatching {
                //打开默认App相册选择
                _urlChooseLauncher?.let {
                    _urlChooseCallback = callback
                    it.launch(mimeTypes.joinToString(","))
                } ?: kotlin.run {
                    callback(null)
                }
            }.onFailure {
                Log.e(TAG, "openImageChooser error", it)
                // A failed launch still answers the callback with null, so the caller is not left
                // waiting.
                callback(null)
            }
        }
    }

    fun openJSInputChooser(
        fileChooserParams: WebChromeClient.FileChooserParams,
        filePathCallback: ValueCallback<Array<Uri>>
    ) {
        activity.runOnUiThread {
            kotlin.runCatching {
                //打开客户选择的input选择器
                _jsInputChooseLauncher?.let {
                    _filePathCallback = filePathCallback
                    it.launch(fileChooserParams)
                } ?: kotlin.run {
                    filePathCallback.onReceiveValue(emptyArray())
                }
            }.onFailure {
                Log.e(TAG, "openJSInputChooser error", it)
                // WebView expects the file path callback to be answered, so a failure reports an
                // empty array rather than no answer.
                filePathCallback.onReceiveValue(emptyArray())
            }
        }
    }

    private fun callbackForJSInputChoose(uris: Array<Uri>): Job {
        // Runs in a coroutine because interceptors are suspend functions. Main.immediate keeps the
        // work on the main thread and starts it without a dispatch when already there.
        return activity.lifecycleScope.launch(
            context = Dispatchers.Main.immediate
        ) {
            // Let each interceptor rewrite the chosen uris before handing them to the page
            var result = uris
            // Each interceptor receives the previous one's output. With interceptors A then B, the
            // page gets B.intercept(A.intercept(uris)). With none, the picker's array is passed
            // through unchanged.
            _resultInterceptors.forEach { result = it.intercept(result) }
            _filePathCallback?.onReceiveValue(result)
            _filePathCallback = null
        }
    }

    private fun callbackForUrlChoose(uri: Uri?): Job {
        return activity.lifecycleScope.launch(
            context = Dispatchers.Main.immediate
        ) {
            _urlChooseCallback?.invoke(uri)
            _urlChooseCallback = null
        }
    }


    /**
     * An implementation may replace, filter or reorder the chosen uris. Returning its input
     * unchanged leaves the result as it was.
     */
    interface ResultInterceptor {
        suspend fun intercept(uris: Array<Uri>): Array<Uri>
    }
}
