/*
 * Runs one push of all pending sales through SyncRepository, and asks WorkManager to retry with
 * its backoff whenever that push reports failure.
 */
package com.lanmerix.easycash.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lanmerix.easycash.repositories.SyncRepository;

public class SaleSyncWorker extends Worker {

    public SaleSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        boolean ok = SyncRepository.pushPendingSalesNow(getApplicationContext());
        return ok ? Result.success() : Result.retry();
    }
}
