/*
 * Polls the myDATA version endpoint on a background schedule and reports whether it answers,
 * posting each status to a listener on the main thread. start sets the listener and runs a check
 * at once, then every five minutes; each check posts CHECKING, then OPERATIONAL or OUT_OF_SERVICE.
 * stop shuts the scheduler down and posts DISABLED. checkReachability sends the same request once,
 * synchronously, and notifies no one.
 */
package com.lanmerix.easycash.logic;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanmerix.easycash.utils.LogHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MyDataStatusChecker {
    private static final String TAG = "MyDataStatusChecker";
    private static final String MYDATA_VERSION_URL = "https://mydatapi.aade.gr/Version"; // Public endpoint
    private static final long CHECK_INTERVAL_MINUTES = 5;
    /**
     * Used as both the connect and the read timeout, so each phase of one check may wait up to
     * five seconds.
     */
    private static final int TIMEOUT_MS = 5000;

    public enum MyDataStatus {
        OPERATIONAL, OUT_OF_SERVICE, CHECKING, DISABLED
    }

    public interface StatusListener {
        void onStatusChanged(MyDataStatus status);
    }

    private ScheduledExecutorService scheduler;
    /**
     * Checks run on the scheduler thread, and callbacks are posted through this handler so the
     * listener always runs on the main thread.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private StatusListener listener;
    private ScheduledFuture<?> scheduledFuture;

    public void start(StatusListener listener) {
        this.listener = listener;
        // A shut-down executor cannot be reused, so calling start after stop creates a fresh one.
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        // Cancelling first keeps repeated start calls to a single periodic check; passing true
        // interrupts a check already in progress.
        if (scheduledFuture != null && !scheduledFuture.isDone()) {
            scheduledFuture.cancel(true);
        }

        Runnable task = this::performCheck;

        // Schedule initial check immediately, then periodically
        scheduledFuture = scheduler.scheduleAtFixedRate(task, 0, CHECK_INTERVAL_MINUTES, TimeUnit.MINUTES);
        LogHelper.d(TAG, "myDATA status checker started.");
    }

    public void stop() {
        if (scheduler != null && !scheduler.isShutdown()) {
            // shutdownNow interrupts an in-flight check and drops later runs; the executor is kept
            // so a later start can see that it is shut down.
            scheduler.shutdownNow();
            LogHelper.d(TAG, "myDATA status checker stopped.");
        }
        if (listener != null) {
             // DISABLED is posted even when the scheduler was already stopped, as long as a
             // listener was set.
             mainThreadHandler.post(() -> listener.onStatusChanged(MyDataStatus.DISABLED));
        }
    }

    private void performCheck() {
        if (listener != null) {
            mainThreadHandler.post(() -> listener.onStatusChanged(MyDataStatus.CHECKING));
        }

        LogHelper.d(TAG, "Performing myDATA status check...");
        HttpURLConnection connection = null;
        try {
            URL url = new URL(System.getProperty("easycash.mydata.version.url", MYDATA_VERSION_URL));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);

            int responseCode = connection.getResponseCode();
            LogHelper.d(TAG, "myDATA API response code: " + responseCode);

            // Any status below 500, including client errors such as 404, counts as operational;
            // only server errors such as 503 mark the service out of service.
            if (responseCode < 500) {
                notifyStatus(MyDataStatus.OPERATIONAL);
            } else {
                notifyStatus(MyDataStatus.OUT_OF_SERVICE);
            }

        } catch (Exception e) {
            // Timeouts, DNS failures and other exceptions become OUT_OF_SERVICE and are not
            // rethrown, so the fixed-rate task keeps running.
            Log.e(TAG, "myDATA status check failed", e);
            notifyStatus(MyDataStatus.OUT_OF_SERVICE);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void notifyStatus(MyDataStatus status) {
        // An interrupted check was cancelled by stop or start, so its result is not posted.
        if (listener != null && !Thread.currentThread().isInterrupted()) {
            mainThreadHandler.post(() -> listener.onStatusChanged(status));
        }
    }

    /**
     * Public synchronous method to perform a single reachability check.
     * Returns true if the API is reachable (status < 500).
     * MUST be called from a background thread.
     */
    public boolean checkReachability() {
        // Uses the same request and the same below-500 threshold as performCheck, but any
        // exception simply returns false and no status is posted.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(System.getProperty("easycash.mydata.version.url", MYDATA_VERSION_URL));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int responseCode = connection.getResponseCode();
            return responseCode < 500;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
