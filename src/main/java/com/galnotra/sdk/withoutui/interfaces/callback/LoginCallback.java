/*
 * Receives the outcome of a login without a UI: the logged-in User, or an error code with message.
 */
package com.galnotra.sdk.withoutui.interfaces.callback;

import com.galnotra.sdk.base.model.User;

import java.util.HashMap;

/**
 * 无UI登录结果回调
 */
public interface LoginCallback {

    void onSuccess(User user);

    /**
     * @param extra 附加信息，如封禁结束时间 "endTime"；没有时为 null
     */
    void onFail(int errCode, String errMsg, HashMap<String, Object> extra);
}
