/*
 * A single-method contract for starting real-name identification; LLHIdentify implements it.
 */
package com.galnotra.sdk.compliance.identify.interfaces;

import android.app.Activity;

/**
 * 实名认证
 */
public interface IIdentify {

    void identify(Activity activity, IIdentifyParams params, IdentifyCallback callback);
}
