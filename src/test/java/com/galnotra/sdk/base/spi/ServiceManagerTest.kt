package com.galnotra.sdk.base.spi

import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@WithDefault(DefaultGreeter::class)
interface Greeter

object DefaultGreeter : Greeter

interface Unprovided

@RunWith(RobolectricTestRunner::class)
class ServiceManagerTest {

    @Test
    fun withDefaultGivesTheObjectAndMissingServiceThrows() {
        val manager = ServiceManager.getInstance()

        assertSame(DefaultGreeter, manager.get(Greeter::class.java))
        assertSame(DefaultGreeter, manager.require(Greeter::class.java))
        assertThrows(ServiceNotFoundException::class.java) {
            manager.require(Unprovided::class.java)
        }
    }
}
