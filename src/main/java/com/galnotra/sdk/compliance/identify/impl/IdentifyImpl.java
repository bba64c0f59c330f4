/*
 * Runs real-name identification: the name and ID number are checked locally, encoded, and sent
 * through IdentifyHandler while a one-shot observer waits on the shared internal observable.
 * Certain failure codes open a captcha, and its result restarts the same flow with the stored
 * name, ID, activity and callback plus the captcha fields. Name, ID and captcha parameters live in
 * fields so the retry can reuse them, and other outcomes go straight to the caller's callback.
 */
package com.galnotra.sdk.compliance.identify.impl;

import android.app.Activity;

import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.manager.CaptchaManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.util.ExtendParmsEncode;
import com.galnotra.sdk.common.util.FormatValidator;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.compliance.identify.handler.IdentifyHandler;
import com.galnotra.sdk.compliance.identify.interfaces.IIdentify;
import com.galnotra.sdk.compliance.identify.interfaces.IIdentifyParams;
import com.galnotra.sdk.compliance.identify.interfaces.IdentifyCallback;
import com.galnotra.sdk.compliance.identify.observer.IdentifyObserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IdentifyImpl extends BaseIdentifyImpl<IdentifyCallback> implements IIdentify {

    private static final String TAG = "IdentifyImpl";
    private String mName;
    private String mId;
    private final HashMap<String, String> captchaParams = new HashMap<>();

    private final CaptchaManager.CaptchaResultCallback captchaResultCallback = new CaptchaManager.CaptchaResultCallback() {
        @Override
        public void onResult(Map<String, String> params) {
            // This replaces rather than merges, so fields from an earlier captcha never carry into
            // this retry.
            captchaParams.clear();
            captchaParams.putAll(params);
            startIdentify(getActivity(), mName, mId, true, getCallback());
        }
    };

    private final IdentifyObserver mIdentifyObserver = new IdentifyObserver() {

        /**
         * 实名认证结果成功回到
         */
        @Override
        protected void onSuccess(int msgtype, int errcode, Map<String, String> params) {
            // Each observer method removes the observer first, so one registration handles exactly
            // one response; the captcha retry registers it again.
            Observables.getInternal().deleteObserver(mIdentifyObserver);

            AccountService accountService = ServiceManager.getInstance().get(AccountService.class);
            User user = null;
            if (accountService != null) {
                user = accountService.getCurrentUser();
            }

            // user is null when there is no account service or no current user, and it is still
            // passed to onSuccess.
            if (getCallback() != null) {
                getCallback().onSuccess(user);
            }
        }

        /**
         * 实名认证结果失败回到
         */
        @Override
        protected void onFail(int msgtype, int errcode, Map<String, String> params, JSONObject data) {
            Observables.getInternal().deleteObserver(mIdentifyObserver);

            // These codes require a captcha before the request is retried
            if (errcode == 11027
                    || errcode == 11028

                    || errcode == 135
                    || errcode == 136) {
                CaptchaManager.INSTANCE.showCaptcha(
                        getActivity(),
                        data,
                        "realname",
                        captchaResultCallback
                );
            } else {
                LLog.re(TAG, "onFail: " + errcode);
                if (getCallback() != null) {
                    // Only the code carries information here, because the message is always empty.
                    getCallback().onFail(errcode, "");
                }
            }
        }

    };

    @Override
    public void identify(Activity activity, IIdentifyParams realParams, IdentifyCallback cb) {
        startIdentify(activity, realParams.getName(), realParams.getIdNumber(), false, cb);
    }

    private void startIdentify(Activity activity, String name, String id, boolean isCaptcha, IdentifyCallback cb) {
        setCallback(cb);
        setActivity(activity);

        // These are stored before validation, so they hold the latest input even when it is
        // rejected below.
        mName = name;
        mId = id;

        if (!FormatValidator.checkNameValid(name)) {
            // Validation failures call cb directly, without the null check the observer uses, so
            // cb must not be null. No request is sent and no observer is registered.
            cb.onFail(40000001, "姓名格式不合法，请输入正确的姓名");
            return ;
        }

        if (!FormatValidator.checkIDNumberValid(id)) {
            cb.onFail(40000002, "认证未通过，请提交真实信息");
            return ;
        }

        IdentifyHandler identifyHandler = HandlerFactory.get(IdentifyHandler.class);

        HashMap<String, String> params = new HashMap<>();
        params.put("identity_name", ExtendParmsEncode.getEnCodeNumber(SDKConfig.INSTANCE.getContext(), name));
        params.put("identity_code", ExtendParmsEncode.getEnCodeNumber(SDKConfig.INSTANCE.getContext(), id));
        if (isCaptcha) {
            // These are added after the identity fields, so a captcha key with the same name would
            // overwrite them.
            params.putAll(captchaParams);
        }
        // The observer is registered before sending so it is already in place when the response is
        // dispatched.
        Observables.getInternal().addObserver(mIdentifyObserver, 0);
        identifyHandler.sendIdentifyRequest(params);
    }

}
