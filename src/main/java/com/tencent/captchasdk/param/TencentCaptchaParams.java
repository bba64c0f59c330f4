package com.tencent.captchasdk.param;

/**
 * Tencent captcha page for an app id. opt is URL-encoded JSON, such as {"userLanguage":"en"}.
 */
public class TencentCaptchaParams extends CaptchaParams {
    private static final String CAPTCHA_PAGE_URL = "https://captcha.example/tcaptcha.html";

    private final String captchaAppId;
    private final String opt;

    public TencentCaptchaParams(String captchaAppId, String opt) {
        this.captchaAppId = captchaAppId;
        this.opt = opt;
    }

    public String getCaptchaAppId() {
        return captchaAppId;
    }

    public String getOpt() {
        return opt;
    }

    @Override
    public String getUrl() {
        return CAPTCHA_PAGE_URL;
    }
}
