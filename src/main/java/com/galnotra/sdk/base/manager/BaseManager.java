package com.galnotra.sdk.base.manager;

import com.galnotra.sdk.base.LifeCycleInterface;
import com.galnotra.sdk.context.SDKContext;

/**
 * A manager kept by a ComponentCenter under an integer id. Callers reach its features by name
 * through invoke; a manager answers only the names it knows.
 */
public abstract class BaseManager implements LifeCycleInterface {

    protected SDKContext mSDKContext;

    public void setSDKContext(SDKContext sdkContext) {
        mSDKContext = sdkContext;
    }

    public SDKContext getSDKContext() {
        return mSDKContext;
    }

    /**
     * Runs the feature named funcName; the base knows none and returns null.
     */
    public Object invoke(String funcName, Object... args) {
        return null;
    }
}
