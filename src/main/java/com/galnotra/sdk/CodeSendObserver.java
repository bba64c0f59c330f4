package com.galnotra.sdk;

/**
 * 旧版验证码结果观察者，同 {@link VerifyCodeObserver}
 */
public class CodeSendObserver extends VerifyCodeObserver {
}
