/*
 * Stand-in for the Bugly crash-report service (com.tencent.bugly), a remote service that can't be
 * had here: it reports nothing and keeps the app's own uncaught-exception handling as it is.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i("CrashReport", "crash reporting stand-in started for " + appId);
    }
}
