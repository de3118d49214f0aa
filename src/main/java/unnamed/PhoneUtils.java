package unnamed;

import java.util.regex.Pattern;

/**
 * 手机号工具
 */
public class PhoneUtils {

    // 11位大陆手机号：1开头，第二位3-9
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Null, empty, or anything but 11 digits starting 13 to 19 is not a phone number.
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE_PATTERN.matcher(phone).matches();
    }
}
