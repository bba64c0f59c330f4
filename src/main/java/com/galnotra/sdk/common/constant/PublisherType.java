/*
 * Publisher selector; the enum has two values and carries no data.
 */
package com.galnotra.sdk.common.constant;

/**
 * 发行商
 */
public enum PublisherType {
    TYPE_LILITH,
    TYPE_FARLIGHT,
}
