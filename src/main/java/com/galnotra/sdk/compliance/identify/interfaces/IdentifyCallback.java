/*
 * Reports the outcome of identification: a User on success, or an error code and message on
 * failure.
 */
package com.galnotra.sdk.compliance.identify.interfaces;

import com.galnotra.sdk.base.model.User;

/**
 * 实名认证结果回调
 */
public interface IdentifyCallback {

    void onSuccess(User user);

    void onFail(int errCode, String errMsg);
}
