/*
 * Reads Android system properties by calling android.os.SystemProperties.get(String) through
 * reflection, with the method looked up once on first use. SystemProps wraps that lookup with one
 * getter per property key.
 */
package com.galnotra.sdk.logalihelper.utils

import java.lang.reflect.Method

/**
 * If the class or method cannot be resolved, this stays null, and every later getSystemProp call
 * returns null instead of throwing.
 */
private val getSystemPropertyMethod: Method? by lazy {
    try {
        val cls = Class.forName("android.os.SystemProperties")
        cls.getMethod("get", String::class.java)
    } catch (e: Throwable) {
        null
    }
}

fun getSystemProp(name: String): String? {
    // The receiver passed to invoke is null because get is static, and a result that is not a
    // String becomes null through as?.
    return getSystemPropertyMethod?.invoke(null, name) as? String
}

/**
 * 设备的系统属性（读取失败或不存在时为 null）
 */
object SystemProps {
    fun getSocModel(): String? = getSystemProp("ro.soc.model")
    fun getChipName(): String? = getSystemProp("ro.hardware.chipname")
    fun getCyHardware(): String? = getSystemProp("ro.hardware")
    fun getBootHardwarePlatform(): String? = getSystemProp("ro.boot.hardware.platform")
    fun getVendorModel(): String? = getSystemProp("ro.product.vendor.model")
    fun getMediaTekPlatform(): String? = getSystemProp("ro.mediatek.platform")
    fun getVendorMediaTekPlatform(): String? = getSystemProp("ro.vendor.mediatek.platform")
    fun getProductDevice(): String? = getSystemProp("ro.product.device")
    fun getProductManu(): String? = getSystemProp("ro.product.manufacturer")
    fun getProductAbi(): String? = getSystemProp("ro.product.cpu.abi")
    fun getOpenGLVersion(): String? = getSystemProp("ro.opengles.version")
}
