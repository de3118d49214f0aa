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
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(timestamp) * 1000));
        } catch (Exception e) {
            return "";
        }
    }
}
