/*
 * Maps an integer type code to a code format: digits, letters, or either.
 */
package com.galnotra.sdk.account.interfaces.account

enum class CodeFormat(val type: Int) {
    NUMBER(0),      //数字
    ALPHABET(1),    //字母
    NUMBER_ALPHABET(2); //数字或者字母

    companion object {
        /**
         * Scans the constants in order. An unknown code such as 3 returns null.
         */
        fun fromType(type: Int): CodeFormat? {
            for (format in values()) {
                if (format.type == type) {
                    return format
                }
            }
            return null
        }
    }
}
