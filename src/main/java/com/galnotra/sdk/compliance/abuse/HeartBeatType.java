/*
 * Lists the seven heartbeat outcomes a HeartBeatCallback can receive: one normal value and six
 * others.
 */
package com.galnotra.sdk.compliance.abuse;

/**
 * 心跳返回的防沉迷状态（online_limit / age_limit）
 */
public enum HeartBeatType {
    TYPE_NORMAL,
    TYPE_AGE_LIMIT,
    TYPE_GUEST_TIMEOUT,
    TYPE_CHILDREN_TIMEOUT,
    TYPE_CHILDREN_FORBIDDEN,
    TYPE_CHILDREN_ONCE_ONLINE_LIMIT,
    TYPE_CHILDREN_ONE_DAY_ONLINE_LIMIT
}
