/*
 * Carries a ResultCallback across an Intent or process boundary as a ResultReceiver. The sending
 * side wraps its callback with asResultReceiver or asUnitResultReceiver and stores it through
 * putCallback or putUnitCallback. The receiving side reads it back with getCallback or
 * getUnitCallback and calls onComplete, which packs the result into a Bundle and sends it. The
 * original callback then runs on the main thread through the shared handler. The Unit variants
 * drop the extra; the others carry it as a Serializable.
 */
@file:JvmName("ResultCallbackParcelKt")

package com.galnotra.sdk.core.async

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.ResultReceiver
import java.io.Serializable

/**
 * 将Result回调转换成进程间通讯的回调，异常无法序列化
 */
fun <T : Parcelable> ResultCallback<T, Unit>.asUnitResultReceiver(): ResultReceiver {
    return object: ResultReceiver(handler) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            // Setting the class loader lets the Bundle find the result's Parcelable class when it
            // reads it.
            resultData?.classLoader = javaClass.classLoader
            val data: T? = resultData?.getParcelable("result")
            // A RESULT_OK without a readable result still counts as an error. A missing Bundle
            // gives code -1 and an empty message, while a Bundle without errCode gives 0, the
            // default of getInt.
            if (resultCode == Activity.RESULT_OK && data != null) {
                onComplete(CallResult.Success(data))
            } else {
                val errCode = resultData?.getInt("errCode") ?: -1
                val errMsg = resultData?.getString("errMsg") ?: ""
                onComplete(CallResult.Error(errCode, errMsg, Unit))
            }
        }
    }
}

/**
 * 将进程间通讯的回调转换成Result回调，异常无法反序列化
 */
fun <T : Parcelable> ResultReceiver.asUnitResultCallback(): ResultCallback<T, Unit> {
    return ResultCallback<T, Unit> { result ->
        when (result) {
            is CallResult.Success -> {
                val bundle = Bundle()
                bundle.putParcelable("result", result.data)
                // RESULT_OK marks success and RESULT_CANCELED marks an error; the receiver above
                // decides by this code and by the keys result, errCode and errMsg.
                send(Activity.RESULT_OK, bundle)
            }
            is CallResult.Error -> {
                val bundle = Bundle()
                bundle.putInt("errCode", result.errCode)
                bundle.putString("errMsg", result.errMsg)
                send(Activity.RESULT_CANCELED, bundle)
            }
        }
    }
}

/**
 * 将Result回调转换成进程间通讯的回调后存储在Intent中，异常无法序列化
 */
fun <T : Parcelable> Intent.putUnitCallback(name: String = "resultCallback", callback: ResultCallback<T, Unit>?) {
    putExtra(name, callback?.asUnitResultReceiver())
}

/**
 * 将进程间通讯的回调转换成Result回调，异常无法反序列化
 */
fun <T : Parcelable> Intent.getUnitCallback(name: String = "resultCallback"): ResultCallback<T, Unit>? {
    // Returns null when the extra is absent or is not a ResultReceiver.
    return getParcelableExtra<Parcelable>(name)
        ?.let { it as? ResultReceiver }
        ?.asUnitResultCallback()
}

/**
 * 将Result回调转换成进程间通讯的回调，支持异常序列化
 */
fun <T : Parcelable, E : Serializable> ResultCallback<T, E>.asResultReceiver(): ResultReceiver {
    return object: ResultReceiver(handler) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            resultData?.classLoader = javaClass.classLoader
            val data: T? = resultData?.getParcelable("result")
            if (resultCode == Activity.RESULT_OK && data != null) {
                onComplete(CallResult.Success(data))
            } else {
                val errCode = resultData?.getInt("errCode") ?: -1
                val errMsg = resultData?.getString("errMsg") ?: ""
                val extra = resultData?.getSerializable("extra") as? E
                onComplete(CallResult.Error(errCode, errMsg, extra as E))
            }
        }
    }
}

/**
 * 将进程间通讯的回调转换成Result回调，支持异常反序列化
 */
fun <T : Parcelable, E : Serializable> ResultReceiver.asResultCallback(): ResultCallback<T, E> {
    return ResultCallback<T, E> { result ->
        when (result) {
            is CallResult.Success -> {
                val bundle = Bundle()
                bundle.putParcelable("result", result.data)
                send(Activity.RESULT_OK, bundle)
            }
            is CallResult.Error -> {
                val bundle = Bundle()
                bundle.putInt("errCode", result.errCode)
                bundle.putString("errMsg", result.errMsg)
                // extra must be Serializable to go into the Bundle, and asResultReceiver reads it
                // back under the same key.
                bundle.putSerializable("extra", result.extra)
                send(Activity.RESULT_CANCELED, bundle)
            }
        }
    }
}

/**
 * 将Result回调转换成进程间通讯的回调后存储在Intent中，支持异常序列化
 */
fun <T : Parcelable, E : Serializable> Intent.putCallback(name: String = "resultCallback", callback: ResultCallback<T, E>?) {
    putExtra(name, callback?.asResultReceiver())
}

/**
 * 将进程间通讯的回调转换成Result回调，支持异常反序列化
 */
fun <T : Parcelable, E : Serializable> Intent.getCallback(name: String = "resultCallback"): ResultCallback<T, E>? {
    return getParcelableExtra<Parcelable>(name)
        ?.let { it as? ResultReceiver }
        ?.asResultCallback<T, E>()
}

/**
 * Main-looper handler for every receiver created here, so onReceiveResult and the wrapped callback
 * run on the main thread.
 */
private val handler = Handler(Looper.getMainLooper())
