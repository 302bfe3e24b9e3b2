package a.a.a.b;

import android.util.Log;

/**
 * The SDK's log, written only while it is switched on.
 */
public class c {

    private static final String TAG = "Mobtune";
    private static boolean isLog = false;

    public static void a(boolean log) {
        isLog = log;
    }

    public static boolean a() {
        return isLog;
    }

    public static void a(String msg) {
        a(TAG, msg);
    }

    public static void a(String tag, String msg) {
        if (isLog) Log.d(tag, msg);
    }

    public static void a(String msg, Exception e) {
        if (isLog) Log.e(TAG, msg, e);
    }
}
