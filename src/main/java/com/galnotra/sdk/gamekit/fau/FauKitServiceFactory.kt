/*
 * Lazily and thread-safely creates one upload service, which every getInstance call returns.
 */
package com.galnotra.sdk.gamekit.fau

/**
 * FAU 上传服务的唯一实例
 */
object FauKitServiceFactory {

    private val service by lazy { FauKitService() }

    @JvmStatic
    fun getInstance(): FauKitService = service
}
