/*
 * Enqueues the app's background sync jobs with WorkManager: three periodic jobs for sale sync,
 * offline invoice sync and mark fetching, plus delayed one-off sale sync retries. Every request
 * requires a connected network. Each is enqueued as unique work under a fixed name, so repeated
 * calls do not stack duplicate jobs.
 */
package com.lanmerix.easycash.workers;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class SaleSyncScheduler {
    /**
     * These are unique work names. If one is changed, WorkManager treats the job as new, and the
     * job enqueued under the old name stays scheduled.
     */
    private static final String PERIODIC_NAME = "sale_sync_periodic";
    private static final String OFFLINE_SYNC_NAME = "offline_sync_periodic";
    private static final String MARK_FETCHER_NAME = "mark_fetcher_periodic";
    private static final String RETRY_NAME_PREFIX = "sale_sync_retry_";

    /**
     * Can be called repeatedly, for example on every start. With KEEP, an already enqueued
     * periodic job keeps its schedule, so calls after the first change nothing. Fifteen minutes is
     * the smallest interval WorkManager accepts for periodic work.
     */
    public static void schedulePeriodic(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // Sale sync worker (every 15 min)
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(
                SaleSyncWorker.class, 15, TimeUnit.MINUTES
        ).setConstraints(constraints).build();

        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                PERIODIC_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request
        );

        // Offline invoice sync worker (every 15 min)
        PeriodicWorkRequest offlineRequest = new PeriodicWorkRequest.Builder(
                OfflineSyncWorker.class, 15, TimeUnit.MINUTES
        ).setConstraints(constraints).build();

        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                OFFLINE_SYNC_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                offlineRequest
        );

        // AADE mark fetcher worker (every 15 min)
        PeriodicWorkRequest markRequest = new PeriodicWorkRequest.Builder(
                MarkFetcherWorker.class, 15, TimeUnit.MINUTES
        ).setConstraints(constraints).build();

        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                MARK_FETCHER_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                markRequest
        );
    }

    /**
     * Queues SaleSyncWorker after 30 seconds under a name keyed by the sale id, for example
     * sale_sync_retry_42. With KEEP, a second call for sale 42 while the first is still pending is
     * dropped. The worker pushes all pending sales, so the id only decides which requests collapse
     * together.
     */
    public static void scheduleRetry(Context context, long saleId) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SaleSyncWorker.class)
                .setInitialDelay(30, TimeUnit.SECONDS)
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance(context).enqueueUniqueWork(
                RETRY_NAME_PREFIX + saleId,
                ExistingWorkPolicy.KEEP, // prevent stampede bursts for same sale
                request
        );
    }

    /**
     * Works like the per-sale version, but every caller shares the one name
     * sale_sync_retry_generic. So at most one such retry is queued or running at a time.
     */
    @Deprecated
    public static void scheduleRetry(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SaleSyncWorker.class)
                .setInitialDelay(30, TimeUnit.SECONDS)
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance(context).enqueueUniqueWork(
                RETRY_NAME_PREFIX + "generic",
                ExistingWorkPolicy.KEEP,
                request
        );
    }
}
