/*
 * Shows toasts only when the pref_debug_logs_enabled preference is on. Each toast is posted to the
 * main thread and its text is also passed to LogHelper.d. The preference is read once into a
 * static cache on the first call and never read again, so changing it later has no effect here
 * while the process lives.
 */
package com.lanmerix.easycash.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * ToastHelper — Debug-only toast wrapper.
 *
 * All toast calls funnel through this class so that toasts are shown only
 * when the "pref_debug_logs_enabled" preference is set.
 *
 * When disabled, the call is silently absorbed.
 */
public class ToastHelper {

    /** Whether toasts are active, read once from the debug-logs preference. */
    private static boolean isEnabled(Context ctx) {
        if (sEnabledCache == null) {
            sEnabledCache = PreferenceManager.getDefaultSharedPreferences(ctx)
                    .getBoolean("pref_debug_logs_enabled", false);
        }
        return sEnabledCache;
    }
    /**
     * Null means the preference has not been read yet. Once set, nothing in this class clears it.
     */
    private static Boolean sEnabledCache = null;

    /**
     * Show a short Toast — debug-only.
     *
     * @param ctx context (will use applicationContext internally)
     * @param msg message text
     */
    public static void show(Context ctx, CharSequence msg) {
        show(ctx, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Show a Toast with a specified duration — debug-only.
     *
     * @param ctx      context
     * @param msg      message text
     * @param duration {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
     */
    public static void show(Context ctx, CharSequence msg, int duration) {
        if (ctx == null || msg == null) return;
        if (isEnabled(ctx)) {
            // Always use the main looper to avoid IllegalStateException
            new Handler(Looper.getMainLooper()).post(() -> {
                // The toast is built from the application context, not the caller's context.
                Toast.makeText(ctx.getApplicationContext(), msg, duration).show();
            });
            LogHelper.d("Toast", msg.toString());
        }
        // When disabled, the message is intentionally swallowed.
    }
}
