package com.tencent.captchasdk.param;

/**
 * What a captcha dialog loads: the page URL, without a query part.
 */
public abstract class CaptchaParams {
    public abstract String getUrl();
}
