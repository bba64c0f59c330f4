package com.tencent.captchasdk.param;

/**
 * Park (Heimdallr) captcha page, loaded as given.
 */
public class HeimdallrCaptchaParams extends CaptchaParams {
    private final String url;

    public HeimdallrCaptchaParams(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
