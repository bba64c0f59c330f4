/*
 * Account service interface. It joins the login, bind, activation, code-sending, authorization,
 * password, account-check and cancellation contracts with queries for the current and cached
 * users, role info and available login types. The WithDefault annotation names AccountServiceImpl
 * as its default implementation.
 */
package com.galnotra.sdk.account;

import android.app.Activity;

import com.galnotra.sdk.account.interfaces.account.IActiveAccount;
import com.galnotra.sdk.account.interfaces.account.IAuthorization;
import com.galnotra.sdk.account.interfaces.account.IBind;
import com.galnotra.sdk.account.interfaces.account.ICancelAccount;
import com.galnotra.sdk.account.interfaces.account.ICheckAccount;
import com.galnotra.sdk.account.interfaces.account.ILogin;
import com.galnotra.sdk.account.interfaces.account.IPassword;
import com.galnotra.sdk.account.interfaces.account.ISendCode;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.spi.WithDefault;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.List;
import java.util.Map;

/**
 * 账号服务：当前用户、登录、绑定、验证码、密码、注销等
 */
@WithDefault(AccountServiceImpl.class)
public interface AccountService extends ILogin, IBind, IActiveAccount, ISendCode, IAuthorization, IPassword,
        ICheckAccount, ICancelAccount {

    /**
     * 海外返回已绑定的邮箱，国内返回已绑定的手机号；没有时为空串
     */
    String getLilithBindAccount();

    void initWeibo(Activity activity);

    List<LoginType> getAvailableLoginTypes();

    User getCurrentUser();

    User getAutoLoginUser();

    List<User> getCachedLoginUsers();

    RoleInfo getCurrentRoleInfo();

    boolean isForbiddenLoginOrRegister();

    /**
     * 预置请求参数（随账号日志上报）
     */
    void presetReqParams(Map<String, String> map);

    boolean isLoginValid(LoginType loginType);
}
