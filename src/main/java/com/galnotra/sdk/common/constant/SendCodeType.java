/*
 * Channel for sending a verification code: phone or email.
 */
package com.galnotra.sdk.common.constant;

/**
 * 验证码发送方式
 */
public enum SendCodeType {
    PHONE,
    EMAIL,
}
