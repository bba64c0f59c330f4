package com.galnotra.sdk.base.psp;

import com.galnotra.sdk.CustomerServiceProxy;
import com.galnotra.sdk.base.customerservice.psp.CustomerService;

/**
 * The customer service of this SDK: the PSP (player support) implementation, one per process.
 */
public final class CustomServiceFactory {

    private static final class InstanceHolder {
        private static final CustomerServiceProxy INSTANCE = new CustomerService();
    }

    private CustomServiceFactory() {
    }

    public static CustomerServiceProxy getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
