/*
 * Builds the parameters for changing or resetting a password and passes them to the inherited
 * ResetPassHandler send methods. Each password is hashed with CipherUtil after the fixed suffix
 * "PassHandler" is appended.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.account.base.handler.ResetPassHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 旧版改密/重置密码（SDKRuntime 的 handler 5），转交 {@link ResetPassHandler}；
 * 结果由 {@link VerifyCallback} 接收。密码以 密码 + "PassHandler" 的摘要发送，同登录。
 */
public class PasswordHandler extends ResetPassHandler {

    /**
     * 以旧密码改密（cmd 331）
     */
    public void changePassword(String account, String oldPass, String newPass) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        // The old and new passwords get the same suffix before hashing, so the server can compare
        // both hashes under one scheme.
        params.put("old_pass", CipherUtil.hash(oldPass + "PassHandler"));
        params.put("pass", CipherUtil.hash(newPass + "PassHandler"));
        resetPasswordWithPass(params);
    }

    /**
     * 以邮箱验证码重置密码（cmd 330）
     */
    public void resetPassword(String account, String code, String newPass) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("code", code);
        params.put("pass", CipherUtil.hash(newPass + "PassHandler"));
        resetPasswordWithCode(params);
    }

    /**
     * 以校验验证码得到的 token 重置密码（cmd 330）
     *
     * @param type 账号类型：0 邮箱，1 手机号
     */
    public void resetPassword(String account, int type, String token, String newPass) {
        // type is ignored, and the token goes into the code field through the three-argument
        // overload.
        resetPassword(account, token, newPass);
    }
}
