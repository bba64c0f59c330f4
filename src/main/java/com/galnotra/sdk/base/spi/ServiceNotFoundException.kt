/*
 * A RuntimeException, so code that throws it needs no throws declaration.
 */
package com.galnotra.sdk.base.spi

class ServiceNotFoundException(message: String) : RuntimeException(message)
