package com.galnotra.sdk.base.model;

/**
 * The SDK backend environment the game asks for.
 */
public enum LLHSDKEnvironment {
    PRODUCTION,
    STAGING
}
