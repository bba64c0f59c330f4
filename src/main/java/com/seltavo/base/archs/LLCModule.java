/*
 * Abstract base that holds an injected logger, which subclasses read through the protected log
 * field.
 */
package com.seltavo.base.archs;

import com.seltavo.base.prots.ILogger;

public abstract class LLCModule {
    protected ILogger log;

    public void setLogger(ILogger logger) {
        this.log = logger;
    }
}
