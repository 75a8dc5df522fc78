/*
 * Static logging front used across the app. Each call goes to android.util.Log and to the file log
 * (FileLogger), which drops lines until the Application has initialised it. The calls without a
 * Context reach the file log through the application context kept from the first call that passes one.
 */
package com.lanmerix.easycash.utils;

import android.content.Context;
import android.util.Log;

public final class LogHelper {

    private static volatile Context sAppContext;

    private LogHelper() {
    }

    public static void d(String tag, String msg) { log(null, Log.DEBUG, tag, msg, null); }
    public static void i(String tag, String msg) { log(null, Log.INFO, tag, msg, null); }
    public static void w(String tag, String msg) { log(null, Log.WARN, tag, msg, null); }
    public static void w(String tag, String msg, Throwable tr) { log(null, Log.WARN, tag, msg, tr); }
    public static void e(String tag, String msg) { log(null, Log.ERROR, tag, msg, null); }
    public static void e(String tag, String msg, Throwable tr) { log(null, Log.ERROR, tag, msg, tr); }

    public static void d(Context context, String tag, String msg) { log(context, Log.DEBUG, tag, msg, null); }
    public static void i(Context context, String tag, String msg) { log(context, Log.INFO, tag, msg, null); }
    public static void w(Context context, String tag, String msg) { log(context, Log.WARN, tag, msg, null); }
    public static void w(Context context, String tag, String msg, Throwable tr) { log(context, Log.WARN, tag, msg, tr); }
    public static void e(Context context, String tag, String msg) { log(context, Log.ERROR, tag, msg, null); }
    public static void e(Context context, String tag, String msg, Throwable tr) { log(context, Log.ERROR, tag, msg, tr); }

    private static void log(Context context, int priority, String tag, String msg, Throwable tr) {
        String message = msg == null ? "null" : msg;
        Log.println(priority, tag, tr == null ? message : message + '\n' + Log.getStackTraceString(tr));
        if (context != null && sAppContext == null) {
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        Context app = sAppContext;
        if (app != null) {
            FileLogger.getInstance(app).log(priority, tag, message, tr);
        }
    }
}
