/*
 * Keeps strings, booleans and ints in one private preferences file, "mobtune_sdk". Writes use
 * apply, so a read made right after a put already sees the new value, while the disk write
 * finishes later in the background.
 */
package a.a.a.b;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences. A null context saves nothing and reads the default.
 */
public class PrefUtils {

    /**
     * Android caches SharedPreferences per file name, so fetching the file on every call returns
     * the same instance.
     */
    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("mobtune_sdk", Context.MODE_PRIVATE);
    }

    public static void put(Context ctx, String key, String value) {
        // The null context is the only case that is skipped; every other put goes through apply.
        if (ctx != null) prefs(ctx).edit().putString(key, value).apply();
    }

    public static void put(Context ctx, String key, boolean value) {
        if (ctx != null) prefs(ctx).edit().putBoolean(key, value).apply();
    }

    public static void put(Context ctx, String key, int value) {
        if (ctx != null) prefs(ctx).edit().putInt(key, value).apply();
    }

    /**
     * A String, "" when unset.
     */
    public static String getString(Context ctx, String key) {
        // A key stored under another type makes getString throw ClassCastException instead of
        // returning the default.
        return ctx == null ? "" : prefs(ctx).getString(key, "");
    }

    /**
     * An int, 0 when unset.
     */
    public static int getInt(Context ctx, String key) {
        return ctx == null ? 0 : prefs(ctx).getInt(key, 0);
    }

    /**
     * A boolean, false when unset.
     */
    public static boolean getBoolean(Context ctx, String key) {
        // The && short-circuits, so a null context never reaches prefs.
        return ctx != null && prefs(ctx).getBoolean(key, false);
    }
}
