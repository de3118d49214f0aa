/*
 * Wraps android.util.Log so that every Log write happens only while ChannelHelper.initRequired is
 * false, the same flag isLogOpen reports. Overloads that take a tag go through the four-argument
 * log, which puts "qiaoxuan_android : " in front of the tag. Overloads without a tag use the fixed
 * tag "qiaoxuan_android". When a throwable is given, its stack trace is appended to the message.
 * Exceptions thrown while logging are caught and reported with Log.e. dWithTrack walks the current
 * thread's stack and logs one debug line for each frame whose class name contains a filter.
 */
package com.fenlezo.qiaoxuan.common.utils;

import android.util.Log;

import unnamed.ChannelHelper;

public class LogUtil {

    /**
     * The tag gets a fixed prefix, so tag "net" logs under "qiaoxuan_android : net". A null
     * throwable adds nothing to the message.
     */
    private static void log(int priority, String tag, String msg, Throwable throwable) {
        if (!ChannelHelper.initRequired) {
            try {
                // The stack trace is joined straight onto the message with no separator. Callers
                // such as e(Throwable) add their own "\n" for that reason.
                Log.println(priority, "qiaoxuan_android : " + tag, msg + (throwable == null ? "" : Log.getStackTraceString(throwable)));
            } catch (Exception ex) {
                Log.e("qiaoxuan_android", "Failed to log: " + ex.getMessage());
            }
        }
    }

    /**
     * Same path as the tagged variant, but always under the bare "qiaoxuan_android" tag.
     */
    private static void log(int priority, String msg, Throwable throwable) {
        if (!ChannelHelper.initRequired) {
            try {
                Log.println(priority, "qiaoxuan_android", msg + (throwable == null ? "" : Log.getStackTraceString(throwable)));
            } catch (Exception ex) {
                Log.e("qiaoxuan_android", "Failed to log: " + ex.getMessage());
            }
        }
    }

    public static void d(Throwable throwable, String msg) {
        if (!ChannelHelper.initRequired) {
            try {
                log(Log.DEBUG, msg, throwable);
            } catch (Exception ex) {
                Log.e("qiaoxuan_android", "Failed to d: " + ex.getMessage());
            }
        }
    }

    public static void d(String msg) {
        // The cast is needed because a bare null would match both d(Throwable, String) and
        // d(String, String), and the call would not compile.
        d((Throwable) null, msg);
    }

    public static void d(String protocolTag, String msg) {
        // This method has no guard of its own; the flag check inside log still applies.
        log(Log.DEBUG, protocolTag, msg, null);
    }

    @Deprecated
    public static void e(Throwable throwable, String msg) {
        if (!ChannelHelper.initRequired) {
            try {
                log(Log.ERROR, msg, throwable);
            } catch (Exception ex) {
                Log.e("qiaoxuan_android", "Failed to e: " + ex.getMessage());
            }
        }
    }

    public static void e(String protocolTag, String msg) {
        log(Log.ERROR, protocolTag, msg, null);
    }

    @Deprecated
    public static void e(Throwable throwable) {
        // printStackTrace writes to standard error whatever the flag says. Only the Log.e output
        // that follows is gated. A null message logs as "null\n" followed by the trace.
        throwable.printStackTrace();
        e(throwable, throwable.getMessage() + "\n");
    }

    public static void i(String msg) {
        if (!ChannelHelper.initRequired) {
            try {
                log(Log.INFO, msg, null);
            } catch (Exception ex) {
                // A failure here is sent to e(Throwable), which prints the exception's stack trace
                // and also logs it at ERROR.
                e(ex);
            }
        }
    }

    public static void i(String protocolTag, String msg) {
        if (!ChannelHelper.initRequired) {
            try {
                log(Log.INFO, protocolTag, msg, null);
            } catch (Exception ex) {
                e(ex);
            }
        }
    }

    @Deprecated
    public static void w(Throwable throwable, String msg) {
        if (!ChannelHelper.initRequired) {
            try {
                log(Log.WARN, msg, throwable);
            } catch (Exception ex) {
                Log.e("qiaoxuan_android", "Failed to w: " + ex.getMessage());
            }
        }
    }

    public static void w(String protocolTag, String msg) {
        log(Log.WARN, protocolTag, msg, null);
    }

    @Deprecated
    public static void w(Throwable throwable) {
        throwable.printStackTrace();
        w(throwable, throwable.getMessage() + "\n");
    }

    public static void w(String msg) {
        // Cast for the same overload reason as d(String). The message is logged at WARN under the
        // fixed tag.
        w((Throwable) null, msg);

    }

    /**
     * The caller's tag is used as is, without the "qiaoxuan_android" prefix.
     */
    public static void debug(String tag, String content) {
        if (!ChannelHelper.initRequired) {
            try {
                Log.d(tag, content);
            } catch (Exception ex) {
                Log.e("qiaoxuan_android", "Failed to d: " + ex.getMessage());
            }
        }

    }

    public static void pStack(String msg) {
        if (!ChannelHelper.initRequired) {
            try {
                // A new Throwable captures the current call stack at this point. msg becomes the
                // Log tag, and the trace becomes the body.
                Log.d(msg, Log.getStackTraceString(new Throwable()));
            } catch (Exception ex) {
                Log.e("qiaoxuan_android", "Failed to d: " + ex.getMessage());
            }
        }

    }

    public static void dWithTrack(String tag, String prefix, String nameFilter) {
        if (!ChannelHelper.initRequired) {
            try {
                // The stack is captured again on every loop test. Inside getContent it is captured
                // once more, one call deeper, so index i there is offset by one frame from this
                // capture.
                for (int i = 0; i < Thread.currentThread().getStackTrace().length; i++) {
                    String content = getContent(prefix, i, nameFilter);
                    // getContent returns the prefix unchanged for a frame that does not match, so
                    // only matching frames are logged.
                    if (!content.equals(prefix)) {
                        // This goes through the tagged d, so the tag here also gets the
                        // "qiaoxuan_android : " prefix.
                        d(tag, content);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts the frame description in front of the prefix. Any Throwable during the lookup is
     * swallowed, and the plain prefix comes back, which dWithTrack treats as no match.
     */
    private static String getContent(String prex, int index, String nameFilter) {
        try {
            prex = getNameFromTrace(Thread.currentThread().getStackTrace(), index, nameFilter) + prex;
        } catch (Throwable e) {
        }
        return prex;
    }

    /**
     * Returns "" if index is past the end or the class name does not contain nameFilter. Otherwise
     * it returns text like "onCreate\tat .(Main.java:42)", that is, method, file and line.
     */
    private static String getNameFromTrace(StackTraceElement[] elements, int index, String nameFilter) {
        StringBuilder ret = new StringBuilder();

        if (elements != null && elements.length > index) {
            StackTraceElement element = elements[index];
            String className = element.getClassName();
            if (className.contains(nameFilter)) {
                ret.append(element.getMethodName());
                ret.append("\tat .(").append(element.getFileName()).append(":").append(element.getLineNumber()).append(")");
            }
        }

        return ret.toString();
    }

    public static boolean isLogOpen() {
        return !ChannelHelper.initRequired;
    }
}
