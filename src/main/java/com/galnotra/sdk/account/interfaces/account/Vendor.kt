/*
 * Lists login vendors by name and numeric id; fromId returns the matching vendor, or null for an
 * unknown id.
 */
package com.galnotra.sdk.account.interfaces.account

enum class Vendor(val vendorName: String, val id: Int) {
    CHUANG_LAN("chuanglan", 1),
    ALI_YUN("aliyun", 2);

    companion object {
        fun fromId(id: Int): Vendor? {
            return values().firstOrNull { it.id == id }
        }
    }
}
