/*
 * Provides three named single-thread executors for database, network and file work, created when
 * the class loads. shutdown() stops them one after another. With one worker each, tasks on the
 * same executor run one at a time in submission order, while the three executors run alongside
 * each other.
 */
package com.lanmerix.easycash.utils;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppExecutorService {
    private static final String TAG = "AppExecutorService";

    private static final ExecutorService DB_EXECUTOR = createExecutor("EasyCash-DB");
    private static final ExecutorService NETWORK_EXECUTOR = createExecutor("EasyCash-Network");
    private static final ExecutorService IO_EXECUTOR = createExecutor("EasyCash-IO");

    private AppExecutorService() {
    }

    public static ExecutorService getDbExecutor() {
        return DB_EXECUTOR;
    }

    public static ExecutorService getNetworkExecutor() {
        return NETWORK_EXECUTOR;
    }

    public static ExecutorService getIoExecutor() {
        return IO_EXECUTOR;
    }

    private static ExecutorService createExecutor(String name) {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            // The suffix normally stays 1. It rises only when the executor replaces a worker that
            // died, e.g. EasyCash-DB-2.
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + threadNumber.getAndIncrement());
                // NORM_PRIORITY - 1 is 4, one step below default. Uncaught exceptions are logged
                // rather than left to the default handler.
                t.setPriority(Thread.NORM_PRIORITY - 1);
                t.setUncaughtExceptionHandler((thread, throwable) ->
                        Log.e(TAG, "Uncaught exception in " + thread.getName(), throwable));
                return t;
            }
        });
    }

    public static void shutdown() {
        shutdownExecutor(DB_EXECUTOR, "DB");
        shutdownExecutor(NETWORK_EXECUTOR, "Network");
        shutdownExecutor(IO_EXECUTOR, "IO");
    }

    private static void shutdownExecutor(ExecutorService executor, String name) {
        try {
            executor.shutdown();
            // Waits up to five seconds per executor before forcing shutdownNow(), so shutdown()
            // can block for about fifteen seconds in total. Afterwards these static executors
            // reject new tasks for the rest of the process.
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                executor.shutdownNow();
                LogHelper.w(TAG, name + " executor did not terminate gracefully");
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            // Restores the interrupt flag that the InterruptedException cleared, so the caller
            // still sees the interruption.
            Thread.currentThread().interrupt();
            LogHelper.w(TAG, name + " executor shutdown interrupted");
        }
    }
}
