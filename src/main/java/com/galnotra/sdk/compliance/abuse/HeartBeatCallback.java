package com.galnotra.sdk.compliance.abuse;

/**
 * 防沉迷心跳结果回调
 */
public interface HeartBeatCallback {

    /**
     * @param type    心跳结果类型
     * @param canPlay 是否可以继续游戏
     * @param age     年龄限制（仅 {@link HeartBeatType#TYPE_AGE_LIMIT}）
     */
    void onResult(HeartBeatType type, boolean canPlay, int age);

    /**
     * 心跳请求失败
     */
    default void onError() {
    }
}
