/*
 * Maps the share-target names that page JavaScript uses to constants; parseValue compares exactly
 * and case-sensitively and returns null otherwise.
 */
package com.galnotra.sdk.webkit

enum class QQShareTarget(val jsName: String) {
    Friends("friends"),
    QZone("qzone"),
    ;

    companion object {
        fun parseValue(jsName: String): QQShareTarget? {
            if (jsName == Friends.jsName) {
                return Friends
            }
            if (jsName == QZone.jsName) {
                return QZone
            }
            return null
        }
    }
}
