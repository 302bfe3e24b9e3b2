/*
 * Wraps android.util.Log behind one static switch that is off until setLog(true). While it is off,
 * d and e drop their messages, so callers need no checks of their own.
 */
package a.a.a.b;

import android.util.Log;

/**
 * The SDK's log, written only while it is switched on.
 */
public class LogUtils {

    private static final String TAG = "Mobtune";
    /**
     * Static, so one setting holds for the whole process.
     */
    private static boolean isLog = false;

    public static void setLog(boolean log) {
        isLog = log;
    }

    public static boolean isLog() {
        return isLog;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isLog) Log.d(tag, msg);
    }

    public static void e(String msg, Exception e) {
        if (isLog) Log.e(TAG, msg, e);
    }
}
