/*
 * Scores how emulator-like the device looks from Build fields and known emulator files, then
 * passes the total to the callback on the calling thread before check returns.
 */
package com.galnotra.sdk.check.lib

import android.content.Context
import android.os.Build
import java.io.File

/**
 * 运行环境检测：按模拟器特征累计分数（分数越高越可能是模拟器，DeviceUtils 以 5 分为界），同步回调
 */
object LilithProtectorCheck {

    @JvmStatic
    fun check(context: Context, callback: (Int) -> Unit) {
        // Weights: fingerprint, model and hardware add 3 each, product 2, generic brand with
        // generic device 1, any listed file 2, for at most 14; hardware "ranchu" plus a "generic"
        // fingerprint gives 6.
        var score = 0
        val fingerprint = Build.FINGERPRINT.orEmpty().lowercase()
        val model = Build.MODEL.orEmpty().lowercase()
        val hardware = Build.HARDWARE.orEmpty().lowercase()
        val product = Build.PRODUCT.orEmpty().lowercase()
        if (fingerprint.startsWith("generic") || fingerprint.contains("emulator") || fingerprint.contains("/sdk_gphone")) score += 3
        if (model.contains("emulator") || model.contains("android sdk built for")) score += 3
        // Hardware must equal one name exactly, while the other tests match prefixes or
        // substrings.
        if (hardware in setOf("goldfish", "ranchu", "vbox86", "nox", "ttvm_x86")) score += 3
        if (product.startsWith("sdk") || product.contains("google_sdk") || product.contains("vbox86p") || product.contains("nox")) score += 2
        if (Build.BRAND.orEmpty().lowercase().startsWith("generic") && Build.DEVICE.orEmpty().lowercase().startsWith("generic")) score += 1
        // Adds 2 once, no matter how many of the paths exist.
        if (listOf("/dev/qemu_pipe", "/dev/socket/qemud", "/system/lib/libc_malloc_debug_qemu.so", "/system/bin/nox-prop")
                .any { File(it).exists() }) score += 2
        callback(score)
    }
}
