package com.galnotra.sdk;

/**
 * 旧版发送验证码结果观察者（cmd 306 / 307），同 {@link VerifyCodeObserver}
 */
public class CaptchaCallback extends VerifyCodeObserver {
}
