package com.galnotra.sdk.base.psp;

import com.galnotra.sdk.CustomerServiceProxy;

import sh.lilith.lilithpsp.PspServiceImpl;

/**
 * The customer service of this SDK: the PSP (player support) implementation, one per process.
 */
public final class CustomServiceFactory {

    private static final class InstanceHolder {
        private static final CustomerServiceProxy INSTANCE = new PspServiceImpl();
    }

    private CustomServiceFactory() {
    }

    public static CustomerServiceProxy getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
