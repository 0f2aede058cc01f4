/*
 * Stand-in for the JPush client (cn.jpush.android), which no registry serves and whose push service
 * can't be had: it keeps the state that the app sets (started, alias, badge) and sends nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean debugMode;
    private static boolean initialized;
    private static String alias;
    private static int badgeNumber;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void setAlias(Context context, int sequence, String value) {
        alias = value;
    }

    public static String getAlias() {
        return alias;
    }

    public static void setBadgeNumber(Context context, int number) {
        badgeNumber = number;
    }
}
