/*
 * An immutable holder of a single launch fact: whether the app runs on an emulator.
 */
package com.galnotra.sdk.logalihelper.helper.bean;

/**
 * 应用启动信息
 */
public class AppLaunchInfo {
    private final boolean emulator;

    public AppLaunchInfo(boolean emulator) {
        this.emulator = emulator;
    }

    public boolean isEmulator() {
        return emulator;
    }
}
