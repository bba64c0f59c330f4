package com.galnotra.sdk.base.service;

import android.os.Bundle;

/**
 * 异步结果回调：结果通过 {@link #onResult(boolean, int, Bundle)} 送达，交给 {@link #onCallback(boolean, int, Bundle)}
 */
public abstract class SDKRemoteCallback {

    public SDKRemoteCallback() {
    }

    public abstract void onCallback(boolean success, int errCode, Bundle data);

    public void onResult(boolean success, int errCode, Bundle data) {
        onCallback(success, errCode, data);
    }
}
