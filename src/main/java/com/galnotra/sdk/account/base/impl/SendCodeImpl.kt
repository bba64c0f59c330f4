/*
 * Sends verification codes, either by uid or to a phone, email or other account, through
 * VerifyCodeHandler, and reports the code's length and format. Each call stores its callback in
 * the instance's callback field, registers one observer and sends the request. The observer
 * unregisters itself on its first reply and, for command 614, completes whichever callback was
 * stored last.
 */
package com.galnotra.sdk.account.base.impl

import com.galnotra.sdk.account.base.handler.VerifyCodeHandler
import com.galnotra.sdk.account.base.observer.VerifyCodeObserver
import com.galnotra.sdk.account.interfaces.account.CodeFormat
import com.galnotra.sdk.account.interfaces.account.ISendCode
import com.galnotra.sdk.account.interfaces.account.SendCodeResult
import com.galnotra.sdk.account.interfaces.impl.BaseAccountImpl
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.common.util.FormatValidator
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask

import org.json.JSONObject

class SendCodeImpl : BaseAccountImpl<SendCodeResult, SendCodeResult>(), ISendCode {

    override fun sendCodeByUid(appId: String?, appUid: String?, type: SendCodeType, scene: SendCodeScene, callback: ResultCallback<SendCodeResult, SendCodeResult>?): Task {
        // When callback is null, this holder task is returned and no request is sent.
        val task = ValueHolderTask(callback)

        callback ?: return task
        this.callback = callback
        if (appUid.isNullOrBlank() || appId.isNullOrBlank()) {
            callback.onComplete(
                CallResult.Error(40000011, "params cannot be null, please check", null)
            )
            return EmptyTask
        } else {
            // The observer is registered before the request goes out, so the reply is observed.
            Observables.getInternal().addObserver(mVerifyCodeObserver, 0)
            HandlerFactory.get<VerifyCodeHandler>(VerifyCodeHandler::class.java).sendCode(appId, appUid, type, scene)
        }

        return task
    }

    /**
     * A phone account must be non-blank and, outside the LOGIN_BIND scene, pass FormatValidator.
     * An email account must be non-blank and contain '@'. Any other type is sent unchecked. For
     * example, email "abc" gets 40000006 while "a@b" is sent.
     */
    override fun sendCode(
        account: String?,
        type: SendCodeType,
        scene: SendCodeScene,
        callback: ResultCallback<SendCodeResult, SendCodeResult>?
    ): Task {

        val task = ValueHolderTask(callback)

        LLog.d("SendCodeImpl, acc = $account, type = $type, scene = $scene")
        callback ?: return task
        this.callback = callback
        if (type == SendCodeType.PHONE) {

            if (account.isNullOrBlank()) {
                callback.onComplete(
                    CallResult.Error(40000011, "params cannot be null, please check", null)
                )
                return EmptyTask
            } else if (scene != SendCodeScene.LOGIN_BIND && !FormatValidator.checkPhoneNumValid(account)) {
                callback.onComplete(
                        CallResult.Error(40000003, "手机号格式不正确, 请重新输入", null)
                )
            } else {
                Observables.getInternal().addObserver(mVerifyCodeObserver, 0)
                HandlerFactory.get<VerifyCodeHandler>(VerifyCodeHandler::class.java).sendCode(account, type, scene)
            }
        } else if (type == SendCodeType.EMAIL) {
            if (account.isNullOrBlank() || !account.contains("@")) {
                callback.onComplete(
                    CallResult.Error(40000006, "", null)
                )
            } else {
                Observables.getInternal().addObserver(mVerifyCodeObserver, 0)
                HandlerFactory.get<VerifyCodeHandler>(VerifyCodeHandler::class.java).sendCode(account, type, scene)
            }
        } else {
            Observables.getInternal().addObserver(mVerifyCodeObserver, 0)
            HandlerFactory.get<VerifyCodeHandler>(VerifyCodeHandler::class.java).sendCode(account, type, scene)
        }

        return task
    }

    private val mVerifyCodeObserver = object : VerifyCodeObserver() {

        // The observer removes itself on any reply, then answers the callback only for command
        // 614.
        override fun sendSuccess(cmd: Int, handlerType: Int, request: Map<String, String>?, data: JSONObject?) {
            try {
                Observables.getInternal().deleteObserver(this)
                if (cmd == 614) {
                    // With no data or no keys, the values fall back to length 6 and format 0; a
                    // format that CodeFormat.fromType doesn't map becomes NUMBER.
                    val length = data?.optInt("length", 6) ?: 6   // 验证码长度 默认6
                    val format = data?.optInt("format", 0) ?: 0   // 验证码格式
                    if (callback != null) {
                        callback?.onComplete(
                            CallResult.Success(SendCodeResult(length, CodeFormat.fromType(format) ?: CodeFormat.NUMBER))
                        )
                    }
                }
            } catch (e: Exception) {
                // Exceptions here are printed and swallowed, so the callback can go unanswered.
                e.printStackTrace()
            }
        }

        override fun sendFail(cmd: Int, errCode: Int, request: Map<String, String>?, data: JSONObject?) {
            try {
                Observables.getInternal().deleteObserver(this)
                if (cmd == 614) {
                    val length = data?.optInt("length", 6)    // 验证码长度 默认6
                    val format = data?.optInt("format", 0)    // 验证码格式
                    // Here a null data object yields a null result value instead of the defaults;
                    // with data present, missing keys still give 6 and 0.
                    val value = if (length != null && format != null) SendCodeResult(
                        length, CodeFormat.fromType(format) ?: CodeFormat.NUMBER
                    ) else null
                    if (callback != null) {
                        callback?.onComplete(
                            CallResult.Error(errCode, "", value)
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
