/*
 * Reads and writes key-value settings in the private preferences file named by NAME, opening it
 * again for each call. Missing keys read as "", false or -1, so a stored -1 can't be told apart
 * from an absent int.
 */
package cn.obleno.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's preferences, in one file. */
public class SharedPreferenceUtils {
    private static final String NAME = "obleno";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates memory at once and writes the file in the background, which is why the
        // puts return nothing.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, -1);
    }

    public static boolean remove(Context context, String key) {
        // commit writes before returning and reports whether the write succeeded, unlike the puts.
        return prefs(context).edit().remove(key).commit();
    }

    public static boolean clear(Context context) {
        return prefs(context).edit().clear().commit();
    }
}
