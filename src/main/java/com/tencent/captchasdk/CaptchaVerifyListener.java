package com.tencent.captchasdk;

import org.json.JSONObject;

/**
 * Receives the captcha result once the dialog closes: the page's answer, or a fallback result
 * when the player closed it first.
 */
public interface CaptchaVerifyListener {
    void onVerifyCallback(JSONObject result);
}
