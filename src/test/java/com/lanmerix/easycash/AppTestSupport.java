package com.lanmerix.easycash;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.utils.AppExecutorService;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared steps for tests: database work off the main thread (Room refuses the main thread), a bounded
 * wait for the app's own background work, and a new start of the application on the same files.
 */
public final class AppTestSupport {

    private static final ExecutorService DB = Executors.newSingleThreadExecutor();

    private AppTestSupport() {
    }

    /** Runs the call on a background thread and returns its result. */
    public static <T> T off(Callable<T> call) throws Exception {
        return DB.submit(call).get(10, TimeUnit.SECONDS);
    }

    /** Idles the main looper until the condition holds, for at most five seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the work queued so far on the app's database executor (e.g. the start's ConfigProvider load). */
    public static void drainDbExecutor() throws Exception {
        AppExecutorService.getDbExecutor().submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    /** Ends the running application as a process end would: its background work done, the database closed. */
    public static void stopApplication() throws Exception {
        drainDbExecutor();
        AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).close();
    }

    /**
     * A new start of the application on the same files, as after a process restart: the test application
     * clears the process singletons and the app's onCreate runs again.
     */
    public static EasyCashApplication startApplication() {
        EasyCashApplication app = (EasyCashApplication) RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }
}
