package com.galnotra.sdk.base.model;

/**
 * The publish region that compliance (publication) mode locks the SDK to.
 */
public enum ComplicanceMode {
    DOMESTIC,
    TAIWAN,
    VIETNAM,
    UNKNOW
}
