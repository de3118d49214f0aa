/*
 * All four methods log at debug level under the same tag, so info and logInfo do not raise the
 * level.
 */
package unnamed;

import com.fenlezo.qiaoxuan.common.utils.LogUtil;

/**
 * 聊天日志（tag "IM"）。
 */
public class Logger {
    private static final String TAG = "IM";

    public static void debug(String msg) {
        LogUtil.d(TAG, msg);
    }

    public static void info(String msg) {
        LogUtil.d(TAG, msg);
    }

    public static void logInfo(String msg) {
        LogUtil.d(TAG, msg);
    }

    public static void log(String msg) {
        LogUtil.d(TAG, msg);
    }
}
