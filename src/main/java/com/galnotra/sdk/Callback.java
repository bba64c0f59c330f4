/*
 * Single-method callback that reports success, an error code and a Bundle of result data.
 */
package com.galnotra.sdk;

import android.os.Bundle;

/**
 * 通用结果回调
 */
public interface Callback {

    void onCallback(boolean isSuccess, int errCode, Bundle data);
}
