/*
 * Keeps one process-wide AppDatabase. init() creates it under LOCK, at most once until reset.
 * get() requires that init() has already run, and get(Context) initializes on demand.
 */
package com.lanmerix.easycash.utils;

import android.content.Context;

import com.lanmerix.easycash.persistence.AppDatabase;

/** {@link AppDatabase} singleton, initialized under a lock. */
public final class AppDatabaseProvider {

    private static volatile AppDatabase sInstance;
    private static final Object LOCK = new Object();

    private AppDatabaseProvider() {
    }

    public static void init(Context context) {
        synchronized (LOCK) {
            if (sInstance == null) {
                // The application context is used so the held database does not keep the passed
                // Activity or Service alive.
                sInstance = AppDatabase.getDatabase(context.getApplicationContext());
            }
        }
    }

    public static AppDatabase get() {
        if (sInstance == null) {
            throw new IllegalStateException("AppDatabaseProvider not initialized. Call init(context) in Application.onCreate()");
        }
        return sInstance;
    }

    public static AppDatabase get(Context context) {
        if (sInstance == null) {
            init(context);
        }
        return sInstance;
    }

    /**
     * After clearing, get() throws until init() or get(Context) builds a new instance.
     */
    public static void resetForTesting() {
        synchronized (LOCK) {
            sInstance = null;
        }
    }
}
