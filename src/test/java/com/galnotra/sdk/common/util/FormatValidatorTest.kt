/*
 * Checks FormatValidator's string rules case by case. Each assertion maps a list of inputs through
 * one validator and compares the whole list of booleans, so a failure shows which position broke.
 * The ID number cases cover length, the check character and whether the embedded birth date exists
 * on the calendar. isOver18 is checked against the current date, so its boundary moves with the
 * day the test runs.
 */
package com.galnotra.sdk.common.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The input rules the login, bind and identify screens check before anything is sent. */
@RunWith(RobolectricTestRunner::class)
class FormatValidatorTest {

    @Test
    fun accountInputFormats() {
        assertEquals(
            listOf(true, false, false, false),
            listOf("a@b.co", "a@b", "a b@c.de", "").map { FormatValidator.checkEmailValid(it) })
        // Length bounds are 6 to 16 characters inclusive: 5 and 17 fail, 6 and 16 pass.
        assertEquals(
            listOf(false, true, true, false),
            listOf("12345", "123456", "a".repeat(16), "a".repeat(17)).map { FormatValidator.checkPasswordValid(it) })
        // Exactly six ASCII digits: five digits or a letter fail, and full-width digits fail even
        // though they are Unicode digits.
        assertEquals(
            listOf(true, false, false, false),
            listOf("012345", "01234", "12345a", "１２３４５６").map { FormatValidator.checkVerifyCodeValid(it) })
        // Eleven digits only: ten digits or a trailing letter fail.
        assertEquals(
            listOf(true, false, false),
            listOf("13800138000", "1380013800", "1380013800a").map { FormatValidator.checkPhoneNumValid(it) })
        // Input made only of blanks fails, while spaces around a real name are accepted.
        assertEquals(listOf(false, true), listOf(" \t ", " Li Lei ").map { FormatValidator.checkNameValid(it) })
    }

    @Test
    fun idNumberChecksumAndBirthDate() {
        // The eight characters after the six-character prefix are the birth date as yyyyMMdd, so
        // 20000229 is a real date and 19000229 is not.
        assertEquals(
            listOf(true, true, false, false, false, true, false),
            listOf(
                "11010519491231002X",  // check character X
                "11010519491231002x",  // lower case x counts
                "110105194912310021",  // wrong check character
                "11010519491231002",   // 17 characters
                "1101051949123100AX",  // letter among the first 17
                "110105200002291235",  // 29 Feb of a leap year
                "110105190002291239"   // 1900 is no leap year
            ).map { FormatValidator.checkIDNumberValid(it) })
    }

    @Test
    fun over18CountsTheBirthdayItself() {
        // The fake ID is a six-character prefix, the yyyyMMdd birth date and four more characters;
        // the birth date is taken from today's calendar minus 18 years.
        val format = SimpleDateFormat("yyyyMMdd", Locale.US)
        val born = Calendar.getInstance().apply { add(Calendar.YEAR, -18) }
        assertEquals(true, FormatValidator.isOver18("110105" + format.format(born.time) + "0000"))
        born.add(Calendar.DATE, 1)
        // Moving the birth date one day later puts the 18th birthday at tomorrow, so the person is
        // still under 18.
        assertEquals(false, FormatValidator.isOver18("110105" + format.format(born.time) + "0000"))
        // A birth year of 1899 yields false although it is far past 18, so a date in that year
        // fails rather than counting as adult.
        assertEquals(false, FormatValidator.isOver18("110105" + "18991231" + "0000"))
    }
}
