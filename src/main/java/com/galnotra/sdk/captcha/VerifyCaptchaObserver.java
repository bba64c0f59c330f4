/*
 * Turns command 325 notifications into onSuccess with the captcha id or onFail with an error code.
 * Subclasses override both. It relies on the array order success, code, id set by
 * VerifyCaptchaHandler.
 */
package com.galnotra.sdk.captcha;

import com.galnotra.sdk.base.observer.BaseObserver;

/**
 * 人机验证结果的观察者
 */
public class VerifyCaptchaObserver extends BaseObserver {

    /**
     * 处理人机验证的结果
     *
     * @param cmd       服务标志
     * @param resultArr 返回的数据
     */
    @Override
    public void onUpdate(int cmd, Object[] resultArr) {
        switch (cmd) {
            case 325:
                // A null array or one with fewer than three entries, such as a malformed
                // notification, is treated as failure 10990100.
                if (resultArr != null && resultArr.length >= 3) {
                    try {
                        boolean success = (boolean) resultArr[0]; //请求结果
                        if (success) {
                            // On success the code at index 1 is ignored. Only the captcha id at
                            // index 2 is passed on, and it may be an empty string.
                            onSuccess((String) resultArr[2]);
                        } else {
                            int errCode = (int) resultArr[1]; //错误状态码
                            onFail(errCode);
                        }
                    } catch (Exception e) {
                        // A wrong type at index 0, 1 or 2 causes a cast exception, which is
                        // reported as failure 10990100.
                        onFail(10990100);
                        e.printStackTrace();
                    }
                } else {
                    onFail(10990100);
                }
                break;

        }
    }

    //验证未通过，参数为错误码
    public void onFail(int result) {

    }

    //验证通过
    public void onSuccess(String captcha_id) {

    }

}
