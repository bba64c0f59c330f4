/*
 * Region selector with exactly two values: abroad and Vietnam.
 */
package com.galnotra.sdk.common.constant;

/**
 * 发行地区
 */
public enum AreaCodeType {
    TYPE_ABROAD,
    TYPE_VIETNAM,
}
