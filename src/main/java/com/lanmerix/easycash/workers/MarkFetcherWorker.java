/*
 * Background job that loads every sale still waiting for a fiscal mark, asks the configured
 * e-invoicing provider for that mark one sale at a time, and stores the mark when it arrives.
 * doWork drives the loop and folds each sale's outcome into a single WorkManager result.
 * fetchAndUpdateMark picks a lookup id, resolves the provider and credentials from default
 * SharedPreferences, checks reachability, fetches the mark, then completes the sale in the
 * database and pushes it on. updateSaleSyncError records on the sale's row any failure that can be
 * tied to that sale.
 */
package com.lanmerix.easycash.workers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.fiscal.EInvoicingProvider;
import com.lanmerix.easycash.fiscal.EInvoicingProviderFactory;
import com.lanmerix.easycash.fiscal.ProviderCredentials;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.LogHelper;

import java.util.List;

/**
 * WorkManager job that periodically asks the active e-invoicing provider
 * for the AADE marks of sales that are still waiting for one.
 */
public class MarkFetcherWorker extends Worker {

    private static final String TAG = "MarkFetcherWorker";

    public MarkFetcherWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        LogHelper.d(TAG, "Starting AADE mark fetch for PENDING_AADE_MARK sales");

        try {
            AppDatabase db = AppDatabase.getDatabase(getApplicationContext());

            // Get all sales waiting for AADE mark
            List<Sale> pendingSales = db.saleDao().getPendingAadeMarkSales();

            // An empty queue ends the run as success, so WorkManager schedules no retry for it.
            if (pendingSales.isEmpty()) {
                LogHelper.d(TAG, "No pending AADE mark sales");
                return Result.success();
            }

            LogHelper.i(TAG, "Found " + pendingSales.size() + " sales waiting for AADE mark");

            // Starts true and flips to false on the first sale that did not get its mark. One such
            // sale is enough to turn the whole run into a retry, even if the other sales
            // succeeded.
            boolean allSuccess = true;

            for (Sale sale : pendingSales) {
                // This catch keeps one failing sale from stopping the rest. fetchAndUpdateMark
                // already catches its own exceptions, so this mainly covers a failure thrown while
                // it records a sync error.
                try {
                    boolean updated = fetchAndUpdateMark(db, sale);
                    if (!updated) {
                        allSuccess = false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error fetching mark for sale " + sale.id, e);
                    allSuccess = false;
                    // Continue with other sales
                }
            }

            // Example: with three pending sales, two get their marks and the third's provider has
            // none yet, so the run returns retry. The next run queries the pending list afresh.
            return allSuccess ? Result.success() : Result.retry();

        } catch (Exception e) {
            Log.e(TAG, "Mark fetcher failed", e);
            // Anything thrown outside the loop, such as while opening the database or reading the
            // pending list, is also treated as transient and retried.
            return Result.retry();
        }
    }

    /**
     * Attempt to fetch AADE mark for a single sale.
     * @return true if mark was received and sale updated, false otherwise
     */
    private boolean fetchAndUpdateMark(@androidx.annotation.NonNull AppDatabase db, @androidx.annotation.NonNull Sale sale) {
        try {
            // Determine which ID to use for lookup
            String lookupId = null;
            // Lookup id priority is externalSystemId, then providerProcessId, then invoiceUid, and
            // null and empty values are both skipped. For example, externalSystemId "" and
            // providerProcessId "P1" make the lookup id "P1".
            if (sale.externalSystemId != null && !sale.externalSystemId.isEmpty()) {
                lookupId = sale.externalSystemId;
            } else if (sale.providerProcessId != null && !sale.providerProcessId.isEmpty()) {
                lookupId = sale.providerProcessId;
            } else if (sale.invoiceUid != null && !sale.invoiceUid.isEmpty()) {
                lookupId = sale.invoiceUid;
            }

            // A sale with no usable id is flagged with a sync error and counted as a failure, so
            // the run still ends in retry.
            if (lookupId == null || lookupId.isEmpty()) {
                LogHelper.w(TAG, "Sale " + sale.id + " has no process ID or provider UID");
                updateSaleSyncError(db, sale.id, "Missing process ID / provider UID");
                return false;
            }

            // Get active provider
            String providerType = getProviderType();
            // SIMPLYPOS is folded into SIMPLY before both the factory lookup and getCredentials,
            // so the SIMPLY base URL branch serves it too.
            if ("SIMPLYPOS".equalsIgnoreCase(providerType)) {
                providerType = "SIMPLY";
            }
            EInvoicingProvider provider = EInvoicingProviderFactory.getProvider(providerType);

            // A missing provider, like missing credentials below, returns false without touching
            // the sale row, unlike the missing-id case.
            if (provider == null) {
                LogHelper.w(TAG, "Provider not found: " + providerType);
                return false;
            }

            // Get credentials
            ProviderCredentials credentials = getCredentials(providerType);
            if (credentials == null) {
                LogHelper.w(TAG, "Could not get credentials for " + providerType);
                return false;
            }

            // Check if provider is reachable
            if (!provider.isProviderReachable(credentials, getApplicationContext())) {
                // Reachability is checked before the fetch, so no lookup is attempted while the
                // provider is down. The sale row is left as it is and the run retries.
                LogHelper.d(TAG, "Provider not reachable, will retry later");
                return false;
            }

            // Fetch the AADE mark
            String mark = provider.fetchAadeMark(lookupId, credentials, getApplicationContext());

            // A null or empty mark means the provider has none yet, and it is not written to the
            // sale as an error.
            if (mark == null || mark.isEmpty()) {
                LogHelper.d(TAG, "AADE mark not yet available for sale " + sale.id);
                return false; // Still waiting
            }

            // Mark received - update sale
            int rows = db.saleDao().completePendingMark(sale.id, mark, System.currentTimeMillis());

            if (rows == 0) {
                return true; // Status was already fixed elsewhere, it's OK.
            }

            // The sale is pushed only after this call actually updated its row, so a sale
            // completed elsewhere is not pushed from here.
            SyncRepository.pushSale(getApplicationContext(), sale.id);

            LogHelper.i(TAG, "AADE mark received for sale " + sale.id + ": " + mark);
            return true;

        } catch (Exception e) {
            // Any exception in the steps above, including one from the provider or the DAO, is
            // appended to the sale's comments and counted as a failure. If e.getMessage is null,
            // it appears as the text null.
            Log.e(TAG, "Error fetching mark for sale " + sale.id, e);
            updateSaleSyncError(db, sale.id, e.getMessage());
            return false;
        }
    }

    private String getProviderType() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Returns an empty string when no provider is configured, and that value reaches the
        // factory as is.
        return prefs.getString("einvoicing_provider", "");
    }

    private ProviderCredentials getCredentials(String providerType) {
        // VIVA gets four empty credential fields and skips the preference reads entirely.
        if ("VIVA".equalsIgnoreCase(providerType)) {
            return new ProviderCredentials("", "", "", "");
        }

        // All other providers share one set of preference keys, and missing keys become empty
        // strings. baseUrl is empty for providers without a URL branch below.
        String apiKey = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("einvoicing_api_key", "");
        String baseUrl = getBaseUrlForProvider(providerType);
        String username = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("einvoicing_username", "");
        String password = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("einvoicing_password", "");
        return new ProviderCredentials(apiKey, baseUrl, username, password);
    }

    private String getBaseUrlForProvider(String providerType) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // DEMO is the default when nothing is set. Any value other than PRODUCTION, compared
        // case-insensitively, selects the demo URL.
        String env = prefs.getString("einvoicing_environment", "DEMO");

        // Each provider's URL is read through ConfigProvider under the provider_url group by slug,
        // with the matching string resource id passed alongside.
        if ("SIMPLY".equalsIgnoreCase(providerType)) {
            return "PRODUCTION".equalsIgnoreCase(env) ?
                ConfigProvider.getBySlug(getApplicationContext(), "provider_url", "simply_base_url", R.string.simply_base_url) :
                ConfigProvider.getBySlug(getApplicationContext(), "provider_url", "simply_base_url_demo", R.string.simply_base_url_demo);
        } else if ("FISCALSIGN".equalsIgnoreCase(providerType)) {
            return "PRODUCTION".equalsIgnoreCase(env) ?
                ConfigProvider.getBySlug(getApplicationContext(), "provider_url", "fiscalsign_base_url", R.string.fiscalsign_base_url) :
                ConfigProvider.getBySlug(getApplicationContext(), "provider_url", "fiscalsign_base_url_demo", R.string.fiscalsign_base_url_demo);
        } else if ("PAROCHOS".equalsIgnoreCase(providerType)) {
            return "PRODUCTION".equalsIgnoreCase(env) ?
                ConfigProvider.getBySlug(getApplicationContext(), "provider_url", "parochos_account_url", R.string.parochos_account_url) :
                ConfigProvider.getBySlug(getApplicationContext(), "provider_url", "parochos_account_url_demo", R.string.parochos_account_url_demo);
        }
        // Unknown provider types, including an empty one, get an empty base URL.
        return "";
    }

    private void updateSaleSyncError(@NonNull AppDatabase db, long saleId, String error) {
        // The sale is re-read by id so the update starts from the stored row, not from the
        // caller's object. A missing row is ignored.
        Sale sale = db.saleDao().getSaleById(saleId);
        if (sale != null) {
            sale.syncStatusStr = "SYNC_ERROR";
            sale.transactionFailureStatus = 0;
            // The error is appended, never overwritten. Comments "paid" with error "timeout"
            // become "paid | Mark Fetch Error: timeout", and null comments give just "Mark Fetch
            // Error: timeout".
            sale.comments = (sale.comments != null ? sale.comments + " | " : "") + "Mark Fetch Error: " + error;
            db.saleDao().update(sale);
        }
    }
}
