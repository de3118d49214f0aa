package unnamed;

import java.util.regex.Pattern;

/**
 * 格式校验工具
 */
public class ValidationUtils {

    // 邮箱：名称@域名.后缀
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * Null, empty, or anything but name@domain.suffix is not an email address.
     */
    public static boolean isValidEmail(String email) {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }
}
