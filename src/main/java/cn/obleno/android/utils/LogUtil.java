/*
 * Provides static methods named after log levels, i, e, d, w and v, each taking a tag and a
 * message and returning with no side effect.
 */
package cn.obleno.android.utils;

import android.text.TextUtils;

// Log output is disabled; messages are only checked for emptiness.
public class LogUtil {
    /**
     * None of the five methods reads the tag.
     */
    public static void i(String tag, String msg){
        if (TextUtils.isEmpty(msg)) return;
    }

    public static void e(String tag, String msg){
        if (TextUtils.isEmpty(msg)) return;
    }

    public static void d(String tag, String msg){
        if (TextUtils.isEmpty(msg)) return;
    }

    public static void w(String tag, String msg){
        if (TextUtils.isEmpty(msg)) return;
    }

    public static void v(String tag, String msg){
        if (TextUtils.isEmpty(msg)) return;
    }
}
