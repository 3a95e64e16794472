/*
 * Logs messages tagged with the caller's class, method and line, either through Android's Log or
 * through a custom LogPrinter when one is set. Output is gated by static switches: nothing is
 * logged until enabled is set to true.
 */
package com.belvinia.mifengapp.mifeng.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {
    /**
     * 自定义时用这个。 如果不设置此项，可不用调用
     */
    public static LogPrinter printer;

    /**
     * Added in front of every prefix; when empty, the prefix is only the caller location.
     */
    public static String TAG = "LogUtil";

    /**
     * 控制所有方法能不能用
     */
    public static boolean enabled = false;

    /**
     * 控制Debug方法能不能用
     */
    public static boolean debugEnabled = true;

    /**
     * 控制Error方法能不能用
     */
    public static boolean errorEnabled = true;

    /**
     * 控制Warn方法能不能用
     */
    public static boolean warnEnabled = true;

    /**
     * 控制Verbose方法能不能用
     */
    public static boolean verboseEnabled = true;

    /**
     * 控制Info方法能不能用
     */
    public static boolean infoEnabled = true;

    /**
     * 控制Trace方法能不能用
     */
    public static boolean traceEnabled = true;

    /**
     * Custom sink; it receives the built prefix and the message instead of android.util.Log.
     */
    public interface LogPrinter {
        public void debug(String prefix, String msg);

        public void error(String prefix, String msg);

        public void verbose(String prefix, String msg);

    }

    private static String buildPrefix(StackTraceElement ste) {
        String sc = ste.getClassName();
        String sm = String.format("%s.%s(L:%d)", sc.substring(sc.lastIndexOf(".") + 1),
                ste.getMethodName(), Integer.valueOf(ste.getLineNumber()));
        sm = TextUtils.isEmpty(TAG) ? sm : TAG + ":" + sm;
        return sm;
    }

    public static void debug(String msg) {
        if (enabled && debugEnabled) {
            // Prefix is built only after the switches pass, so the stack walk costs nothing when
            // logging is off.
            String prefix = buildPrefix(getCallerElement());
            if (printer != null) {
                printer.debug(prefix, msg);
            } else {
                Log.d(prefix, msg);
            }
        }
    }

    public static void error(String msg) {
        if (enabled && errorEnabled) {
            String prefix = buildPrefix(getCallerElement());
            if (printer != null) {
                printer.error(prefix, msg);
            } else {
                Log.e(prefix, msg);
            }
        }
    }

    public static void verbose(String msg) {
        if (enabled && verboseEnabled) {
            String prefix = buildPrefix(getCallerElement());
            if (printer != null) {
                printer.verbose(prefix, msg);
            } else {
                Log.v(prefix, msg);
            }

        }
    }

    /**
     * 调用日志方法的代码所在的栈帧
     */
    public static StackTraceElement getCallerElement() {
        // Fixed index 4 relies on the exact call depth: getCallerElement called straight from
        // debug, error or verbose, which are called by the logging code. Any extra wrapper method
        // shifts it to the wrong frame.
        return Thread.currentThread().getStackTrace()[4];
    }
}
