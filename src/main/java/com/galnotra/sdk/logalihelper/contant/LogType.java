/*
 * Selects which debug switch a call targets; LOGGER_ALL stands for both switches at once.
 */
package com.galnotra.sdk.logalihelper.contant;

/**
 * 日志开关的类型：SDK 调试日志、游戏调试日志、两者
 */
public enum LogType {
    LOGGER_SDK_DEBUG,
    LOGGER_GAME_DEBUG,
    LOGGER_ALL,
}
