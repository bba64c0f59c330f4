package com.galnotra.sdk.base.pupauth;

/**
 * Tells the game that a deep-link (pupLogin) authorization is ready to be shown.
 */
public interface PupAuthNotifyCallback {
    void onReadyShow(String pupAuthInfo);
}
