/*
 * Declares code sending either by account or by app id and uid; both take a code type and a scene.
 */
package com.galnotra.sdk.account.interfaces.account;

import com.galnotra.sdk.common.constant.SendCodeScene;
import com.galnotra.sdk.common.constant.SendCodeType;
import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.core.async.Task;

/**
 * 发送验证码，失败时 extra 可带上服务器给出的验证码规格
 */
public interface ISendCode {

    /**
     * Success and failure both carry a SendCodeResult with length and format.
     */
    Task sendCode(String account, SendCodeType type, SendCodeScene scene,
                  ResultCallback<SendCodeResult, SendCodeResult> callback);

    Task sendCodeByUid(String appId, String appUid, SendCodeType type, SendCodeScene scene,
                       ResultCallback<SendCodeResult, SendCodeResult> callback);
}
