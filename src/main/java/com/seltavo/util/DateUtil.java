/*
 * Turns millisecond timestamps into display strings for chat, release and status screens, picks a
 * zodiac sign name for a birthday, and builds a UTC time string. Relative labels come from
 * comparing the timestamp with day boundaries such as start of today or yesterday, which each
 * method rebuilds from the current time on every call. Calendar.getInstance gives every method the
 * default time zone and locale. Formatters are either kept one per thread in a ThreadLocal or
 * created on each call, so threads never share a SimpleDateFormat instance.
 */
package com.seltavo.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static final String YYYY_MM_DD = "YYYY-MM-DD";
    public static final String YYYY = "YYYY";

    // 星座时间范围
    public static final int[] CONSTELLATION_DAY_ARRAY = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    /**
     * Thirteen names for twelve months: the index is the month, or the month plus one once the day
     * reaches that month's cutoff in CONSTELLATION_DAY_ARRAY, so December can reach index 12,
     * which repeats the first sign.
     */
    public static final String[] CONSTELLATION_NAME_ARRAY = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    /**
     * SimpleDateFormat keeps mutable parse state, so each thread lazily gets its own instance with
     * the default locale, and formatTime can run on any thread.
     */
    private static final ThreadLocal<DateFormat> dataFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());
        }
    };

    public static long nowTime() {
        return new Date().getTime();
    }

    public static Date nowDate() {
        return new Date();
    }

    /**
     * The birthday is read in the default time zone, so the month and day, and therefore the sign,
     * can differ for the same instant in another zone.
     */
    public static String getConstellation(long birthday) {
        Calendar calendarBirthday = Calendar.getInstance();
        calendarBirthday.setTime(new Date(birthday));

        // 星座
        int monthUser = calendarBirthday.get(Calendar.MONTH);
        // Example: month index 0 with day 15 gives 15 < 20, so index 0; month index 11 with day 25
        // gives 25 >= 22, so index 12.
        int idx =
                calendarBirthday.get(Calendar.DAY_OF_MONTH) < CONSTELLATION_DAY_ARRAY[monthUser] ? monthUser
                        : monthUser + 1;
        return CONSTELLATION_NAME_ARRAY[idx];
    }

    /**
     * Uses a fresh two-digit-year pattern with slash separators, so the result contains '/'
     * characters that act as folder separators when used in a path.
     */
    public static String getCurrentDateAsPath() {
        return formatYYMMDD().format(new Date());
    }

    /**
     * Builds the start of yesterday, tomorrow, the day after and three days ahead by adding whole
     * days to the start of today. Adding days through Calendar keeps daylight-saving shifts out of
     * the arithmetic.
     */
    public static String getDayName(long time) {
        String result = "";
        Calendar calendarBirthday = Calendar.getInstance();
        calendarBirthday.setTime(new Date(time));

        // Calendar now
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTime(nowDate());

        // Calendar start of today
        Calendar startOfToday = Calendar.getInstance();
        startOfToday.set(calendarNow.get(Calendar.YEAR), calendarNow.get(Calendar.MONTH), calendarNow.get(Calendar.DAY_OF_MONTH), 0, 0);

        // Calendar start of yesterday
        Calendar startOfYesterday = Calendar.getInstance();
        startOfYesterday.setTime(startOfToday.getTime());
        startOfYesterday.add(Calendar.DAY_OF_MONTH, -1);

        // Calendar start of tomorrow
        Calendar startOfTomorrow = Calendar.getInstance();
        startOfTomorrow.setTime(startOfToday.getTime());
        startOfTomorrow.add(Calendar.DAY_OF_MONTH, 1);

        // Calendar start of the day after tomorrow
        Calendar startOfAcquiredDay = Calendar.getInstance();
        startOfAcquiredDay.setTime(startOfToday.getTime());
        startOfAcquiredDay.add(Calendar.DAY_OF_MONTH, 2);

        // Calendar start of three days from today
        Calendar startOfAfterAcquiredDay = Calendar.getInstance();
        startOfAfterAcquiredDay.setTime(startOfToday.getTime());
        startOfAfterAcquiredDay.add(Calendar.DAY_OF_MONTH, 3);

        // Order matters: the past checks run before the future ones, and the farthest future
        // boundary is tested first, so each label covers only its own range and anything not
        // caught falls to today.
        if (calendarBirthday.before(startOfYesterday)) {
            result = "早于昨天";
        } else if (calendarBirthday.before(startOfToday)) {
            result = "昨天";
        } else if (calendarBirthday.after(startOfAfterAcquiredDay)) {
            result = "晚于后天";
        } else if (calendarBirthday.after(startOfAcquiredDay)) {
            result = "后天";
        } else if (calendarBirthday.after(startOfTomorrow)) {
            result = "明天";
        } else {
            result = "今天";
        }

        return result;
    }

    /**
     * 聊天时间戳信息
     */
    public static String formatChatTime(long time) {
        // Zero means no timestamp and gives an empty string instead of a date near the epoch.
        if (time == 0) {
            return "";
        }

        Calendar calendarTimestamp = Calendar.getInstance();
        calendarTimestamp.setTime(new Date(time));

        // Calendar now
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTime(nowDate());

        // Calendar start of today
        Calendar startOfToday = Calendar.getInstance();
        startOfToday.set(calendarNow.get(Calendar.YEAR), calendarNow.get(Calendar.MONTH), calendarNow.get(Calendar.DAY_OF_MONTH), 0, 0);

        // Calendar start of yesterday
        Calendar startOfYesterday = Calendar.getInstance();
        startOfYesterday.setTime(startOfToday.getTime());
        startOfYesterday.add(Calendar.DAY_OF_MONTH, -1);

        // Times from today show only hour and minute. Times before yesterday show the full year,
        // month and day.
        if (calendarTimestamp.before(startOfToday)) {
            if (calendarTimestamp.before(startOfYesterday)) {
                return formatYYYYMMDD().format(calendarTimestamp.getTime());
            } else {
                // formatting yesterday depends on TimeUtils, which is not included
                throw new RuntimeException("by orin : 局部依赖，没有引入，对应TimeUtils");
            }
        } else {
            return formatHHMM().format(calendarTimestamp.getTime());
        }
    }

    public static String formatTime(long time) {
        // Zero yields an empty string, and any exception while formatting is printed and also
        // yields an empty string, so callers never get null.
        if (time == 0 || dataFormat.get() == null) {
            return "";
        }
        try {
            Calendar calendarTimestamp = Calendar.getInstance();
            calendarTimestamp.setTime(new Date(time));

            return dataFormat.get().format(calendarTimestamp.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 发布时间戳信息
     */
    public static String formatReleaseTime(long time) {
        // As in formatChatTime, zero means no timestamp and gives an empty string.
        if (time == 0) {
            return "";
        }

        Calendar calendarTimestamp = Calendar.getInstance();
        calendarTimestamp.setTime(new Date(time));

        // Calendar now
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTime(nowDate());

        // Calendar start of today
        Calendar startOfToday = Calendar.getInstance();
        startOfToday.set(calendarNow.get(Calendar.YEAR), calendarNow.get(Calendar.MONTH), calendarNow.get(Calendar.DAY_OF_MONTH), 0, 0);

        // Calendar start of this year
        Calendar startOfThisYear = Calendar.getInstance();
        startOfThisYear.set(calendarNow.get(Calendar.YEAR), 0, 1, 0, 0);

        // Calendar start of yesterday
        Calendar startOfYesterday = Calendar.getInstance();
        startOfYesterday.setTime(startOfToday.getTime());
        startOfYesterday.add(Calendar.DAY_OF_MONTH, -1);

        // Calendar start of before yesterday
        Calendar startOfBeforeYesterday = Calendar.getInstance();
        startOfBeforeYesterday.setTime(startOfToday.getTime());
        startOfBeforeYesterday.add(Calendar.DAY_OF_MONTH, -2);

        // Past days are tested from oldest to newest: before this year gives the full date, before
        // the day before yesterday gives month/day, and the last two branches give fixed labels
        // for the day before yesterday and for yesterday.
        if (calendarTimestamp.before(startOfToday)) {
            if (calendarTimestamp.before(startOfThisYear)) {
                return formatYYYYMMDD().format(calendarTimestamp.getTime());
            } else if (calendarTimestamp.before(startOfBeforeYesterday)) {
                return formatMMDD().format(calendarTimestamp.getTime());
            } else if (calendarTimestamp.before(startOfYesterday)) {
                return "前天";
            } else {
                return "昨天";
            }
        } else {
            // Integer division truncates. Example: 5,400 seconds ago gives 1 hour; 2,700 seconds
            // gives 0 hours and 45 minutes; under 60 seconds gives the last label. A timestamp
            // later than now gives zero or negative values, which also fall through to the last
            // label.
            long interval = ((calendarNow.getTimeInMillis() - calendarTimestamp.getTimeInMillis()) / 1000);
            long interval_hour = interval / (60 * 60);
            long interval_minute = interval / 60;

            if (interval_hour > 0) {
                return interval_hour + "小时前";
            } else if (interval_minute > 0) {
                return interval_minute + "分钟前";
            } else {
                return "刚刚";
            }
        }
    }

    /**
     * 状态的主页时间戳信息
     */
    public static String formatStatusHomePageTimestamp(long time) {
        // There is no zero check here, so zero lands in the before-yesterday branch and is
        // formatted as a day and month near the epoch.
        String result = "";

        Calendar calendarTimestamp = Calendar.getInstance();
        calendarTimestamp.setTime(new Date(time));

        // Calendar now
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTime(nowDate());

        // Calendar start of today
        Calendar startOfToday = Calendar.getInstance();
        startOfToday.set(calendarNow.get(Calendar.YEAR), calendarNow.get(Calendar.MONTH), calendarNow.get(Calendar.DAY_OF_MONTH), 0, 0);

        // Calendar start of yesterday
        Calendar startOfYesterday = Calendar.getInstance();
        startOfYesterday.setTime(startOfToday.getTime());
        startOfYesterday.add(Calendar.DAY_OF_MONTH, -1);

        if (calendarTimestamp.after(startOfToday)) {
            result = "今天";
        } else if (calendarTimestamp.before(startOfYesterday)) {
            // The pattern is applied with Locale.US, so the digits stay ASCII whatever the device
            // language, and the literal character in the pattern is printed unchanged.
            result = formatTimeWithStyle(time, "dd-MM月");
        } else {
            result = "昨天";
        }

        return result;
    }

    /**
     * A new formatter on every call gives thread safety without a ThreadLocal. An invalid pattern
     * throws IllegalArgumentException to the caller.
     */
    public static String formatTimeWithStyle(long time, String timeStyle) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(timeStyle, Locale.US);
        return dateFormat.format(new Date(time));
    }

    private static SimpleDateFormat formatYYMMDD() {
        return new SimpleDateFormat("yy/MM/dd", Locale.US);
    }

    private static SimpleDateFormat formatYYYYMMDD() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    private static SimpleDateFormat formatMMDD() {
        return new SimpleDateFormat("MM/dd", Locale.US);
    }

    private static SimpleDateFormat formatHHMM() {
        return new SimpleDateFormat("HH:mm", Locale.US);
    }

    /**
     * @return UTC based time
     */
    public static String getUTCTimeStr() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        StringBuffer UTCTimeBuffer = new StringBuffer();

        Calendar cal = Calendar.getInstance();
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        // Subtracting the zone and daylight offsets moves the calendar fields to UTC wall time.
        // Example: at UTC+8 with no daylight saving, a local 20:00 becomes 12:00.
        cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));

        int _year = cal.get(Calendar.YEAR);
        String _Month = String.format(Locale.US, "%02d", cal.get(Calendar.MONTH) + 1);
        String _Day = String.format(Locale.US, "%02d", cal.get(Calendar.DAY_OF_MONTH));
        String _Hour = String.format(Locale.US, "%02d", cal.get(Calendar.HOUR_OF_DAY));
        String _Minute = String.format(Locale.US, "%02d", cal.get(Calendar.MINUTE));
        String _Second = String.format(Locale.US, "%02d", cal.get(Calendar.SECOND));

        UTCTimeBuffer.append(_year).append("-").append(_Month).append("-").append(_Day)
                .append(" ").append(_Hour).append(":").append(_Minute).append(":")
                .append(_Second);

        try {
            // The parse only checks that the built string matches the pattern. A ParseException is
            // printed and the method returns null.
            dateFormat.parse(UTCTimeBuffer.toString());
            return UTCTimeBuffer.toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
