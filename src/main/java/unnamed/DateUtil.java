/*
 * Formats and parses the app's time strings, building a new SimpleDateFormat on every call, always
 * with the China locale and the device's time zone. The helpers that read a goods time all go
 * through parseTime, which turns any failure into 0. That 0 therefore reaches every caller of
 * millisUntil, isInFuture, hoursUntil and parseTimeParts.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 消息时间：秒级时间戳转成 "yyyy-MM-dd HH:mm"，如 "1700000000" 得 "2023-11-15 06:13"（按本机时区）。
     * 空串或不是数字时返回 ""。
     */
    public static String formatTime(String timestamp) {
        try {
            // The input is in seconds and Date takes milliseconds, so it is multiplied by 1000. A
            // null string also fails parseLong and lands in the catch.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(timestamp) * 1000));
        } catch (Exception e) {
            return "";
        }
    }

    /** 按格式解析时间为毫秒；解析不了时为 0。 */
    public static long parseTime(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** 聊天时间分隔："HH:mm"（毫秒时间）。 */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** 聊天日期分隔："yyyy-MM-dd"。 */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /** 消息气泡上的时间："MM-dd HH:mm"。 */
    public static String formatChatTime(long millis) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    public static boolean isToday(long millis) {
        return formatDate(millis).equals(formatDate(System.currentTimeMillis()));
    }

    /** 时间分隔的时刻：取整到分钟。 */
    public static long getTimeMarker(long millis) {
        // Drops the part below one minute, so messages sent within the same minute share a marker.
        // For example, 125000 ms becomes 120000 ms.
        return millis - millis % 60000;
    }

    /** 商品时间（yyyy-MM-dd HH:mm:ss）距现在的毫秒数，已过去为负。 */
    public static long millisUntil(String time) {
        return parseTime("yyyy-MM-dd HH:mm:ss", time) - System.currentTimeMillis();
    }

    public static boolean isInFuture(String time) {
        // An unparseable time gives 0 from parseTime. millisUntil is then minus the current time,
        // so this returns false.
        return millisUntil(time) > 0;
    }

    public static float hoursUntil(String time) {
        // For example, a time 90 minutes ahead gives 1.5f, and a past time gives a negative value.
        return millisUntil(time) / 3600000f;
    }

    /** 商品时间拆成 [年, 月, 日, 时, 分, 秒]；解析不了时为 null。 */
    public static int[] parseTimeParts(String time) {
        long millis = parseTime("yyyy-MM-dd HH:mm:ss", time);
        if (millis == 0) {
            return null;
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(millis);
        // Calendar counts months from 0, hence the +1. November therefore comes out as 11.
        return new int[]{c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH),
                c.get(java.util.Calendar.HOUR_OF_DAY), c.get(java.util.Calendar.MINUTE), c.get(java.util.Calendar.SECOND)};
    }
}
