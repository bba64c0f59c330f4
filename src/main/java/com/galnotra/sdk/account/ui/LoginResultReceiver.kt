/*
 * Turns a ResultReceiver callback, delivered on the main looper, into a CallResult. RESULT_OK with
 * a deserialised User becomes Success; anything else becomes an Error with errCode (default -1)
 * and errMsg (default empty).
 */
package com.galnotra.sdk.account.ui

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.core.async.CallResult

/**
 * 接收 PerformLoginActivity 的结果（主线程）：RESULT_OK 带 "user"，否则带 "errCode" / "errMsg"
 */
class LoginResultReceiver(
    private val onResult: (CallResult<User, Unit>) -> Unit,
) : ResultReceiver(Handler(Looper.getMainLooper())) {

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        @Suppress("DEPRECATION")
        val user = resultData?.getSerializable("user") as? User
        // RESULT_OK without a readable user is still an Error: its code is the bundle's errCode if
        // present, otherwise -1.
        if (resultCode == Activity.RESULT_OK && user != null) {
            onResult(CallResult.Success(user))
        } else {
            onResult(CallResult.Error(resultData?.getInt("errCode", -1) ?: -1, resultData?.getString("errMsg") ?: "", Unit))
        }
    }
}
