/*
 * Stateless checks that take a character sequence and return true only when it fits a fixed
 * format. The formats are length-bounded passwords, all-digit phone numbers and codes, loose email
 * shapes, eight-character alphanumeric codes, 18-character ID numbers, names and HTTP URLs. Digit
 * checks compare against the ASCII range '0'..'9', so other Unicode digits fail. The ID path runs
 * checkIDNumberValid through isDigitsOnly, isDateOfBirthValid and isLeapYear before a weighted
 * checksum. isOver18 repeats the same date parsing against today's date. Only the constants and
 * the two checksum tables are held; both regex patterns are compiled on each call.
 */
package com.galnotra.sdk.common.util

import android.text.TextUtils
import java.util.Calendar
import java.util.regex.Pattern

/**
 * Util class for validating the format of CharSequences.
 */
object FormatValidator {
    /**
     * Inclusive bounds used by checkPasswordValid: lengths 6 through 16 pass.
     */
    const val PASSWORD_MIN_LENGTH = 6
    const val PASSWORD_MAX_LENGTH = 16
    const val VERIFY_CODE_LENGTH = 6
    /**
     * Exact length required by checkPhoneNumValid and, through it, checkAliAccountValid.
     */
    const val PHONE_NUMBER_LENGTH = 11

    @JvmField
    val SPECIAL_CHARSET = setOf('-', '_', '@', '.')

    /**
     * Checks length only, not content: "abc" (3) fails, "abcdef" (6) passes and a 17-character
     * string fails; any character, including spaces, counts.
     */
    @JvmStatic
    fun checkPasswordValid(s: CharSequence) =
        !TextUtils.isEmpty(s) && s.length >= PASSWORD_MIN_LENGTH && s.length <= PASSWORD_MAX_LENGTH

    @JvmStatic
    fun checkPhoneNumValid(s: CharSequence?): Boolean {
        // Null, blank or any length other than 11 is rejected before the digit scan; after this
        // check s is smart-cast to non-null.
        if (s.isNullOrBlank() || s.length != PHONE_NUMBER_LENGTH) {
            return false
        }
        for (i in s.indices) {
            val ch = s[i]
            // Only ASCII '0'..'9' pass, so a leading '+' or an inner space fails the whole number.
            if (ch > '9' || ch < '0') {
                return false
            }
        }
        return true
    }

    /**
     * Check if the input string is valid only if there are digital characters
     * */
    @JvmStatic
    fun checkPhoneNumValidWithoutLength(s: CharSequence): Boolean {
        // Unlike checkPhoneNumValid, any non-empty length is accepted, so "0" passes while an
        // empty sequence fails.
        if (TextUtils.isEmpty(s)) {
            return false
        }

        for (i in s.indices) {
            val ch = s[i]
            if (ch > '9' || ch < '0') {
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun checkVerifyCodeValid(s: CharSequence?): Boolean {
        // Requires exactly six ASCII digits: "012345" passes, while "12345" and "12345a" fail.
        if (s == null || s.isBlank() || s.length != VERIFY_CODE_LENGTH) {
            return false
        }
        for (i in s.indices) {
            val ch = s[i]
            if (ch > '9' || ch < '0') {
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun checkEmailValid(email: CharSequence?): Boolean {
        if (TextUtils.isEmpty(email)) {
            return false
        }
        val ePattern = Pattern.compile("\\S+@\\S+\\.\\S+")
        // The non-null assertion relies on the isEmpty check above, which returns false for null.
        val m = ePattern.matcher(email!!)
        return m.matches()
    }

    @JvmStatic
    fun checkActivateCodeValid(code: String): Boolean {
        if (TextUtils.isEmpty(code)) {
            return false
        }

        // Requires exactly eight ASCII letters in either case or digits; for example "Ab3dE6g8"
        // passes and "Ab3dE6g-" fails.
        if (code.length != 8) {
            return false
        }

        val cs = code.toCharArray()
        for (c in cs) {
            if (c !in 'a'..'z' && c !in 'A'..'Z' && c !in '0'..'9') {
                return false
            }
        }

        return true
    }

    @JvmStatic
    fun checkAliAccountValid(account: CharSequence): Boolean {
        // Email is tried first; otherwise the account must be exactly 11 ASCII digits.
        return checkEmailValid(account) || checkPhoneNumValid(account)
    }

    //region ID number validation

    fun isDigitsOnly(s: CharSequence?): Boolean {
        // Null is rejected, but an empty sequence returns true because the loop never runs.
        if (s == null) {
            return false
        }

        for (i in s.indices) {
            val ch = s[i]
            if (ch !in '0'..'9') {
                return false
            }
        }
        return true
    }


    private fun isLeapYear(year: Int): Boolean {
        // Gregorian rule: 2000 is leap (divisible by 400), 1900 is not (divisible by 100 only),
        // and 1996 is (divisible by 4).
        return year % 400 == 0 || (year % 4 == 0 && year % 100 != 0)
    }

    /**
     * Returns true when the birth date in characters 6..13 of an 18-character ID lies at least 18
     * years before today, counting the birthday itself; the 18th character is not checked here.
     */
    fun isOver18(idNumber: CharSequence): Boolean {
        if (TextUtils.isEmpty(idNumber)) {
            return false
        }

        if (idNumber.length != 18) {
            return false
        }

        // Once the first 17 characters are known to be digits, the date slice below always parses,
        // so the catch blocks are not reached from this method.
        if (!isDigitsOnly(idNumber.subSequence(0, 17))) {
            return false
        }

        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so one is added to compare with the 1..12 month in the ID.
        val month = c.get(Calendar.MONTH) + 1
        val day = c.get(Calendar.DATE)

        //The format of date-of-birth is yyyyMMdd, such as 19900121
        val dateOfBirth = idNumber.subSequence(6, 14)

        var bornYear = -1
        try {
            bornYear = Integer.parseInt(dateOfBirth.subSequence(0, 4).toString())
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        // The year must fall in 1900..current year; the day is only range-checked to 1..31 here,
        // without the month-length and leap-year checks of isDateOfBirthValid.
        if (bornYear < 1900 || bornYear > year) {
            return false
        }
        var bornMonth = -1
        try {
            bornMonth = Integer.parseInt(dateOfBirth.subSequence(4, 6).toString())
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
        if (bornMonth < 1 || bornMonth > 12) {
            return false
        }

        var bornDay = -1
        try {
            bornDay = Integer.parseInt(dateOfBirth.subSequence(6, 8).toString())
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        if (bornDay < 1 || bornDay > 31) {
            return false
        }

        // The whole-year difference decides first, and only a difference of exactly 18 falls
        // through to month and then day; for example, the same month with current day 10 and born
        // day 10 gives true.
        val betweenYear = year - bornYear

        if (betweenYear > 18) {
            return true
        } else if (betweenYear < 18) {
            return false
        } else {
            if (month > bornMonth) {
                return true
            } else if (month < bornMonth) {
                return false
            } else {
                if (day >= bornDay) {
                    return true
                } else {
                    return false
                }
            }
        }

    }

    /**
     * Expects yyyyMMdd in the first eight characters, and shorter input makes subSequence throw. A
     * field that fails to parse stays -1 and is rejected by its range check. February is capped at
     * 29 in leap years and 28 otherwise, and every other month allows any day up to 31.
     */
    fun isDateOfBirthValid(dateOfBirth: CharSequence, maxYear: Int): Boolean {
        var bornYear = -1
        try {
            bornYear = Integer.parseInt(dateOfBirth.subSequence(0, 4).toString())
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        if (bornYear < 1900 || bornYear > maxYear) {
            return false
        }
        var bornMonth = -1
        try {
            bornMonth = Integer.parseInt(dateOfBirth.subSequence(4, 6).toString())
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
        if (bornMonth < 1 || bornMonth > 12) {
            return false
        }

        var bornDay = -1
        try {
            bornDay = Integer.parseInt(dateOfBirth.subSequence(6, 8).toString())
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        if (bornDay < 1 || bornDay > 31) {
            return false
        }

        if (bornMonth == 2) {
            if (isLeapYear(bornYear)) {
                if (bornDay > 29) {
                    return false
                }
            } else {
                if (bornDay > 28) {
                    return false
                }
            }
        }

        return true
    }

    /**
     * Validate 18 character id number only. This function doesn't consider 15 character numbers.
     * @param idNum id number
     * @return true if valid id number format
     */
    @JvmStatic
    fun checkIDNumberValid(idNum: CharSequence?): Boolean {
        // After this check, idNum is smart-cast to non-null.
        if (idNum.isNullOrBlank()) {
            return false
        }

        if (idNum.length != 18) {
            return false
        }

        // Only the first 17 characters must be digits; the 18th is the check character and may be
        // a digit or X.
        if (!isDigitsOnly(idNum.subSequence(0, 17))) {
            return false
        }

        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)

        //The format of date-of-birth is yyyyMMdd, such as 19900121
        val dateOfBirth = idNum.subSequence(6, 14)
        // The birth year may not exceed the current year, but a birth date later in the current
        // year still passes.
        if (!isDateOfBirthValid(dateOfBirth, year)) {
            return false
        }

        var sum = 0
        // The weight table has 17 entries, so this loop covers the first 17 characters, and length
        // then indexes the 18th.
        val length = sIDCardCoefficientArr.size
        for (i in 0 until length) {
            sum += Character.digit(idNum[i], 10) * sIDCardCoefficientArr[i]
        }
        // sum % 11 lies in 0..10, one index for each of the 11 entries in the check-character
        // table.
        val mode = sum % 11
        // Uppercasing lets a lowercase x match the 'X' entry.
        val lastChar = Character.toUpperCase(idNum[length])
        return lastChar == sIDCardLastCharArr[mode]
    }

    /**
     * Weights are applied position by position to the first 17 digits; the two tables must keep 17
     * and 11 entries to fit the loop and the modulus.
     */
    private val sIDCardCoefficientArr = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private val sIDCardLastCharArr = charArrayOf('1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2')

    //endregion

    //region name validation

    @JvmStatic
    fun checkNameValid(name: CharSequence?): Boolean {
        // Strips every whitespace run and then requires something to remain: null, "" and " \t "
        // give false, while " a " gives true.
        return name
            // remove space and tabs from name
            ?.replace(
                Regex(
                    """\s+"""
                ), ""
            )
            // check if input string only contains space
            ?.isNotBlank() ?: false
    }
    //endregion

    fun isHttpUrl(urls: String): Boolean {
        // Both the pattern and the input are trimmed, and matches() requires the whole input to
        // fit; the optional path part excludes commas, semicolons and the character range given in
        // its class.
        val regex =
            "(((https|http)?://)?([a-z0-9]+[.])|(www.))" + "\\w+[.|\\/]" + "([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)"//设置正则表达式
        val pat = Pattern.compile(regex.trim())//比对
        val mat = pat.matcher(urls.trim())
        return mat.matches()
    }

}
