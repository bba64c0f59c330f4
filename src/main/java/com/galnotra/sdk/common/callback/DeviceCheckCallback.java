/*
 * Single-method listener receiving the int score, so a lambda fits.
 */
package com.galnotra.sdk.common.callback;

/**
 * 设备（模拟器）检测结果：分数越高越可能是模拟器
 */
public interface DeviceCheckCallback {
    void checkScore(int score);
}
