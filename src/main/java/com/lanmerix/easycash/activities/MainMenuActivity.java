/*
 * Gates entry to the main dashboard. A missing API token sends the user to LoginActivity, and a
 * locked session sends them to PinActivity. Past both gates it validates the session and license
 * in the background, then builds a role-filtered menu grid and shows license, version, reseller
 * and system-health status. While the screen is in the foreground, a main-thread Handler re-checks
 * the license every 12 hours and SystemHealthManager polls. Both are started in onResume and
 * stopped in onPause. A failed validation or an expired license clears the stored tokens and
 * returns the user to login.
 */
package com.lanmerix.easycash.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;

import com.lanmerix.easycash.BuildConfig;
import com.lanmerix.easycash.R;
import com.lanmerix.easycash.adapters.DashboardAdapter;
import com.lanmerix.easycash.databinding.ActivityDashboardBinding;
import com.lanmerix.easycash.logic.SessionValidationUseCase;
import com.lanmerix.easycash.logic.SystemHealthManager;
import com.lanmerix.easycash.models.DashboardItem;
import com.lanmerix.easycash.network.TokenManager;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.lanmerix.easycash.utils.LogHelper;
import com.lanmerix.easycash.utils.SessionManager;
import com.lanmerix.easycash.workers.SaleSyncScheduler;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Dashboard activity displaying the main application menu, user info, and sync status.
 */
public class MainMenuActivity extends BaseActivity {

    private static final String TAG = "MainMenuActivity";
    /**
     * Matched in onRequestPermissionsResult. The Bluetooth request uses code 1, so its results are
     * not acted on there.
     */
    private static final int POST_NOTIFICATIONS_REQUEST_CODE = 101;
    /**
     * These ids link the items built in setupDynamicMenu to the switch in handleMenuClick, so each
     * must stay distinct and both places must change together.
     */
    private static final int MENU_SALES = 1;
    private static final int MENU_CUSTOMERS = 2;
    private static final int MENU_REPORTS = 3;
    private static final int MENU_SETTINGS = 4;
    private static final int MENU_DELIVERY = 5;
    /**
     * Assigned only after the token and PIN gates pass, so it stays null when onCreate returns
     * early.
     */
    private ActivityDashboardBinding binding;
    /**
     * Also null when onCreate returns early, which is why onResume and onPause check it before
     * polling.
     */
    private SystemHealthManager systemHealthManager;

    // Periodic license check — runs every 12 hours while activity is in foreground
    private static final long LICENSE_CHECK_INTERVAL_MS = 12L * 60 * 60 * 1000; // 12 hours
    /**
     * Bound to the main looper, so the runnable runs on the UI thread.
     * checkLicenseExpiryFromServer moves its network work onto a background executor.
     */
    private final Handler licenseCheckHandler = new Handler(Looper.getMainLooper());
    /**
     * Re-posts itself after every run, so one post starts an endless 12-hour chain. The chain
     * stops only when removeCallbacks runs in onPause or onResume. For example, resuming at time T
     * gives checks at T+12h, T+24h and so on.
     */
    private final Runnable licenseCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkLicenseExpiryFromServer();
            licenseCheckHandler.postDelayed(this, LICENSE_CHECK_INTERVAL_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1. Token Check
        if (!TokenManager.getInstance(this).hasToken()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // 2. Check SessionManager PIN status
        if (!SessionManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, PinActivity.class));
            finish();
            return;
        }

        // Must be assigned before setupSystemHealthObserver and onResume, which both dereference
        // it.
        systemHealthManager = SystemHealthManager.getInstance(this);

        // 3. Validate the API session and license
        performUserValidation();

        // Inflated before the setup calls, because every one of them reads views through binding.
        binding = ActivityDashboardBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupToolbar();
        setupListeners();
        setupSystemHealthObserver();
        displayLicenseExpiry();
        displayAppVersion();

        requestNotificationPermission();
        requestPermissions();
        loadDashboardData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the customer count and user name pick up changes
        // made elsewhere. On first start it runs right after the call in onCreate.
        loadDashboardData();

        // Resume periodic license check
        licenseCheckHandler.removeCallbacks(licenseCheckRunnable);
        licenseCheckHandler.postDelayed(licenseCheckRunnable, LICENSE_CHECK_INTERVAL_MS);

        if (systemHealthManager != null) {
            systemHealthManager.startPolling();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pause periodic license check
        licenseCheckHandler.removeCallbacks(licenseCheckRunnable);

        if (systemHealthManager != null) {
            systemHealthManager.stopPolling();
        }
    }


    private void setupSystemHealthObserver() {
        // The generated binding field is null when the current layout has no health section, and
        // then no observer or listeners are attached.
        if (binding.layoutSystemHealth == null) return;

        // The emitted message is used only as a change signal. The indicator is computed from the
        // current values of three status LiveData, and a null value counts as not OK through
        // Boolean.TRUE.equals. Backend status does not take part here.
        systemHealthManager.getOverallStatusMessage().observe(this, message -> {
            boolean isInternetOk = Boolean.TRUE.equals(systemHealthManager.getInternetStatus().getValue());
            boolean isProviderOk = Boolean.TRUE.equals(systemHealthManager.getProviderStatus().getValue());
            boolean isMyDataOk = Boolean.TRUE.equals(systemHealthManager.getMyDataStatus().getValue());

            boolean allOk = isInternetOk && isProviderOk && isMyDataOk;

            // Precedence is all OK, then internet down, then anything else. For example, internet
            // true and provider false falls to the gray server-problem state. Internet false shows
            // red whatever the others are.
            if (allOk) {
                binding.ivHealthIndicator.setImageResource(R.drawable.status_indicator_green);
                binding.tvHealthLabel.setText(getString(R.string.status_systems_ok));
                binding.tvHealthLabel.setTextColor(getColor(R.color.brand_blue));
            } else if (!isInternetOk) {
                binding.ivHealthIndicator.setImageResource(R.drawable.status_indicator_red);
                binding.tvHealthLabel.setText(getString(R.string.status_no_internet));
                binding.tvHealthLabel.setTextColor(getColor(R.color.md_theme_light_error));
            } else {
                binding.ivHealthIndicator.setImageResource(R.drawable.status_indicator_gray);
                binding.tvHealthLabel.setText(getString(R.string.status_server_problem));
                binding.tvHealthLabel.setTextColor(getColor(R.color.dept_yellow));
            }
        });

        // A tap opens the read-only status dialog, and a long press opens the simulation controls.
        binding.layoutSystemHealth.setOnClickListener(v -> showSystemHealthDialog());
        binding.layoutSystemHealth.setOnLongClickListener(v -> {
            showSimulationDialog();
            return true;
        });
    }

    private void showSimulationDialog() {
        String[] items = {
                getString(R.string.option_simulation_enable),
                getString(R.string.option_internet_ok),
                getString(R.string.option_provider_ok),
                getString(R.string.option_mydata_ok)
        };
        // Indices 0 to 3 must line up with the items array: simulation flag, then the internet,
        // provider and data simulated values.
        boolean[] checkedItems = {
                systemHealthManager.isSimulationMode(),
                systemHealthManager.getSimInternet(),
                systemHealthManager.getSimProvider(),
                systemHealthManager.getSimMyData()
        };

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.title_demo_mode)
                .setMultiChoiceItems(items, checkedItems, (dialog, which, isChecked) -> {
                    // The dialog edits this array in place. Apply reads it back, and Cancel simply
                    // drops the edits.
                    checkedItems[which] = isChecked;
                })
                .setPositiveButton(R.string.action_apply, (dialog, which) -> {
                    boolean enable = checkedItems[0];
                    boolean inet = checkedItems[1];
                    boolean prov = checkedItems[2];
                    boolean myData = checkedItems[3];

                    // Simulated values are stored before the mode flag changes, so enabling
                    // simulation already sees the chosen statuses.
                    systemHealthManager.setSimulatedStatuses(inet, prov, myData);
                    systemHealthManager.setSimulationMode(enable);

                    Toast.makeText(this, enable ? getString(R.string.toast_simulation_enabled) : getString(R.string.toast_simulation_disabled), Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(R.string.action_cancel_dialog, null)
                .show();
    }

    private void showSystemHealthDialog() {
        // Reads a snapshot at open time. The dialog text does not update if statuses change while
        // it is shown.
        boolean internetStatus = Boolean.TRUE.equals(systemHealthManager.getInternetStatus().getValue());
        boolean backendStatus = Boolean.TRUE.equals(systemHealthManager.getBackendStatus().getValue());
        boolean providerStatus = Boolean.TRUE.equals(systemHealthManager.getProviderStatus().getValue());
        boolean mydataStatus = Boolean.TRUE.equals(systemHealthManager.getMyDataStatus().getValue());


        String internetStatusText = getString(internetStatus ? R.string.status_ok : R.string.status_error);
        String backendStatusText = getString(backendStatus ? R.string.status_ok : R.string.status_error);
        String providerStatusText = getString(providerStatus ? R.string.status_ok : R.string.status_error);
        String mydataStatusText = getString(mydataStatus ? R.string.status_ok : R.string.status_error);

        String activeProvider = systemHealthManager.getActiveProviderName();

        String internetLabel = getString(R.string.label_health_internet);
        String backendLabel = getString(R.string.label_health_backend);
        // Formatted with the provider name so the label matches the text that
        // msg_health_dialog_body renders, which applyStatusColor then searches for.
        String providerLabel = getString(R.string.label_health_provider_fmt, activeProvider);
        String mydataLabel = getString(R.string.label_health_mydata);

        // The argument order must match the placeholders in the format string. The provider name
        // sits between the backend and provider statuses.
        String message = getString(R.string.msg_health_dialog_body,
                internetStatusText, backendStatusText, activeProvider, providerStatusText, mydataStatusText);

        android.text.SpannableStringBuilder ssb = new android.text.SpannableStringBuilder(message);

        // Apply semantic colors: green = ok, red = error
        applyStatusColor(ssb, message, internetLabel, internetStatusText, internetStatus);
        applyStatusColor(ssb, message, backendLabel, backendStatusText, backendStatus);
        applyStatusColor(ssb, message, providerLabel, providerStatusText, providerStatus);
        applyStatusColor(ssb, message, mydataLabel, mydataStatusText, mydataStatus);

        // Add FiscalSign token info when provider is FISCALSIGN
        if ("FISCALSIGN".equalsIgnoreCase(activeProvider)) {
            Integer tokens = systemHealthManager.getFiscalSignRemainingTokens().getValue();
            String expiry = systemHealthManager.getFiscalSignTokensExpiry().getValue();
            // A null or negative count is shown as unavailable. The expiry suffix is added only
            // when the count is usable and the expiry text is non-empty.
            if (tokens != null && tokens >= 0) {
                ssb.append("\n").append(getString(R.string.label_fiscalsign_tokens_fmt, String.valueOf(tokens)));
                if (expiry != null && !expiry.isEmpty()) {
                    ssb.append(getString(R.string.label_expires_fmt, expiry));
                }
            } else {
                ssb.append("\n").append(getString(R.string.label_fiscalsign_tokens_unavailable));
            }
        }

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.action_health_status)
                .setMessage(ssb)
                .setPositiveButton(R.string.button_ok, null)
                .setNeutralButton(R.string.action_rerun_check, (dialog, which) -> {
                    Toast.makeText(this, getString(R.string.toast_checking), Toast.LENGTH_SHORT).show();
                    systemHealthManager.runChecks();
                })
                .show();
    }

    /**
     * The span starts right after the first occurrence of label and covers one separator character
     * plus the status text. For example, a label of length 9 at index 0 with status "OK" gives
     * start 9 and end 12. This relies on exactly one character separating label and status in the
     * format, and on the label being present. The color comes from the theme's colorSuccess or
     * colorError, falling back to 0.
     */
    private void applyStatusColor(android.text.SpannableStringBuilder ssb, String fullMessage, String label, String statusValue, boolean isOk) {
        int start = fullMessage.indexOf(label) + label.length();
        int end = start + 1 + statusValue.length();
        int color = MaterialColors.getColor(this, isOk ? R.attr.colorSuccess : android.R.attr.colorError, 0);
        ssb.setSpan(new android.text.style.ForegroundColorSpan(color), start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * A fresh single-thread executor runs the Room count off the main thread, and the results are
     * posted back with runOnUiThread. getCurrentUser is dereferenced on the assumption that the
     * PIN gate guaranteed a logged-in user.
     */
    private void loadDashboardData() {
        Executors.newSingleThreadExecutor().execute(() -> {
            AppDatabase db = AppDatabase.getDatabase(this);
            int customerCount = db.customerDao().getCustomerCount();
            String userName = SessionManager.getInstance().getCurrentUser().getName();

            runOnUiThread(() -> {
                binding.tvDashboardUserName.setText(getString(R.string.label_dashboard_user_fmt, userName));
                setupDynamicMenu(customerCount);
                displayResellerInfo();
            });
        });
    }

    /**
     * Rebuilt from scratch on every load with a new adapter. The list order here is the on-screen
     * order that survives filtering.
     */
    private void setupDynamicMenu(int customerCount) {
        List<DashboardItem> items = new ArrayList<>();

        // Order determines the visual sequence on the Dashboard
        items.add(new DashboardItem(MENU_SALES, getString(R.string.title_sales_list), R.drawable.ic_invoice_list, "ROLE_USER"));
        // Only the customers tile carries a subtitle, showing the count read in loadDashboardData.
        items.add(new DashboardItem(MENU_CUSTOMERS, getString(R.string.label_customers), getString(R.string.label_customers_registered_fmt, customerCount), R.drawable.ic_account_circle, "ROLE_USER"));
        items.add(new DashboardItem(MENU_REPORTS, getString(R.string.label_reports), R.drawable.ic_chart, "ROLE_USER"));
        items.add(new DashboardItem(MENU_SETTINGS, getString(R.string.action_settings), R.drawable.ic_settings, "ROLE_ADMIN"));
        items.add(new DashboardItem(MENU_DELIVERY, getString(R.string.title_delivery), R.drawable.ic_van, "ROLE_USER"));


        List<DashboardItem> filteredItems = filterItemsByRole(items);
        DashboardAdapter adapter = new DashboardAdapter(filteredItems, item -> {
            handleMenuClick(item.getId());
        });

        // Two columns, so the five unfiltered tiles fill three rows.
        binding.rvDashboardMenu.setLayoutManager(new GridLayoutManager(this, 2));
        binding.rvDashboardMenu.setAdapter(adapter);
    }

    /**
     * Requests notification permission on API 33+ devices.
     */
    private void requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Older devices grant
        // notifications without a prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        POST_NOTIFICATIONS_REQUEST_CODE);
            }
        }
    }

    private void requestPermissions() {
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions from API 31. Only the
        // missing ones are requested, and nothing is requested when both are held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            List<String> permissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH_SCAN);
            }

            if (!permissions.isEmpty()) {
                // Both permissions, if missing, go out in one request. On API 33+ this can follow
                // the notification request issued just before.
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the notification result is handled. An empty grantResults array, as when the prompt
        // is dismissed, shows no toast.
        if (requestCode == POST_NOTIFICATIONS_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.toast_notifications_disabled), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void getFCMToken() {
        // The token is fetched asynchronously and a failed fetch is logged.
        com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        LogHelper.w(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    String token = task.getResult();

                    if (token != null && !token.isEmpty()) {
                        // The token is fetched but not forwarded anywhere yet
                    }
                });
    }

    private void performUserValidation() {
        // A single dialog instance is shared by the progress, success and failure callbacks so
        // each can update or dismiss it.
        final com.lanmerix.easycash.utils.LoadingDialog loadingDialog = new com.lanmerix.easycash.utils.LoadingDialog(this);
        loadingDialog.show(getString(R.string.msg_checking_license));

        SessionValidationUseCase.validateApiSession(this, new SessionValidationUseCase.ValidationCallback() {
            @Override
            public void onProgress(String message) {
                // Callbacks may arrive off the main thread, so every UI touch is wrapped in
                // runOnUiThread.
                runOnUiThread(() -> loadingDialog.show(message));
            }

            @Override
            public void onSuccess(com.lanmerix.easycash.models.ClientProfile profile) {
                runOnUiThread(() -> {
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();

                    // Re-reads license_expiry from preferences, so the card reflects whatever
                    // value validation left there.
                    displayLicenseExpiry();
                    getFCMToken();

                    // Trigger initial reference data sync in background
                    com.lanmerix.easycash.repositories.SyncRepository.pullAll(MainMenuActivity.this, new com.lanmerix.easycash.repositories.SyncRepository.SyncCallback() {
                        @Override
                        public void onProgress(String m) {
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(String e) {
                            com.lanmerix.easycash.utils.LogHelper.w(TAG, "Background sync error: " + e);
                        }
                    });

                    // Enable periodic background sale sync
                    SaleSyncScheduler.schedulePeriodic(MainMenuActivity.this);

                    // Push any pending sales immediately
                    SyncRepository.pushPendingSales(MainMenuActivity.this);
                });
            }

            @Override
            public void onFailure(String error) {
                handleValidationFailure(loadingDialog, error);
            }
        });
    }

    /**
     * Clearing the tokens makes the token gate in onCreate send the user to login on the next
     * launch instead of back here.
     */
    private void handleValidationFailure(com.lanmerix.easycash.utils.LoadingDialog loadingDialog, String error) {
        runOnUiThread(() -> {
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
            Toast.makeText(this, getString(R.string.toast_error_fmt, error), Toast.LENGTH_LONG).show();
            TokenManager.getInstance(this).clearTokens();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        });
    }

    /**
     * Lightweight license expiry recheck triggered every 12 hours while the dashboard is visible.
     */
    private void checkLicenseExpiryFromServer() {
        // A new executor per run keeps the check off the main thread that the Handler runs on.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                com.lanmerix.easycash.network.TokenManager tokenManager =
                        com.lanmerix.easycash.network.TokenManager.getInstance(this);
                // Returns silently when tokens were cleared meanwhile. The Handler chain still
                // re-posts itself.
                if (!tokenManager.hasToken()) return;

                // Returns a message when the license is no longer acceptable and null when it is
                // still valid.
                String error = SessionValidationUseCase.checkLicenseExpiry(this, tokenManager);
                runOnUiThread(() -> {
                    // Mirrors handleValidationFailure: tokens are cleared before leaving, so the
                    // token gate keeps the user out of this screen.
                    if (error != null) {
                        // License expired on an existing session — redirect to login
                        tokenManager.clearTokens();
                        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                        startActivity(new Intent(this, LoginActivity.class));
                        finish();
                    } else {
                        // License still valid — refresh the visible label
                        displayLicenseExpiry();
                    }
                });
            } catch (Exception e) {
                // Failures are only logged. The next run still happens because re-posting is done
                // by the runnable, not here.
                com.lanmerix.easycash.utils.LogHelper.w(TAG, "Periodic license check failed", e);
            }
        });
    }

    /**
     * Keeps the input order and drops items whose required permission the current role lacks.
     */
    private List<DashboardItem> filterItemsByRole(List<DashboardItem> items) {
        List<DashboardItem> filtered = new ArrayList<>();
        String role = SessionManager.getInstance().getCurrentUser().getRole();

        for (DashboardItem item : items) {
            if (hasPermission(role, item.getRequiredPermission())) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    /**
     * MANAGER passes every item, and CASHIER passes only ROLE_USER items. Any other role,
     * including null, passes nothing and leaves an empty grid. For example, a CASHIER sees four
     * tiles and loses Settings, which needs ROLE_ADMIN.
     */
    private boolean hasPermission(String role, String requiredPermission) {
        if ("MANAGER".equals(role)) {
            return true;
        }

        if ("CASHIER".equals(role)) {
            return "ROLE_USER".equals(requiredPermission);
        }

        return false;
    }

    /**
     * Delivery navigates through a helper and returns. An id with no case leaves intent null and
     * shows the unavailable toast.
     */
    private void handleMenuClick(int itemId) {
        Intent intent = null;

        switch (itemId) {
            case MENU_SALES:
                intent = new Intent(this, com.lanmerix.easycash.activities.SalesListActivity.class);
                break;
            case MENU_CUSTOMERS:
                intent = new Intent(this, com.lanmerix.easycash.activities.CustomerListActivity.class);
                break;
            case MENU_REPORTS:
                intent = new Intent(this, com.lanmerix.easycash.activities.ReportsActivity.class);
                break;
            case MENU_SETTINGS:
                intent = new Intent(this, SettingsActivity.class);
                break;
            case MENU_DELIVERY:
                navigateToDelivery();
                return;
        }

        if (intent != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.msg_feature_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    private void navigateToDelivery() {
        Intent intent = new Intent(this, DeliveryActivity.class);
        startActivity(intent);
    }

    private void setupToolbar() {
        // The toolbar title is hidden. The user name appears as the profile menu item instead.
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard_toolbar_menu, menu);
        // The profile item is titled with the user's name only while a session is active, so
        // getCurrentUser is not called without one.
        if (SessionManager.getInstance().isLoggedIn()) {
            MenuItem userItem = menu.findItem(R.id.action_user_profile);
            userItem.setTitle(SessionManager.getInstance().getCurrentUser().getName());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_user_profile) {
            showUserOptionsDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showUserOptionsDialog() {
        String userName = SessionManager.getInstance().getCurrentUser().getName();
        String userRole = SessionManager.getInstance().getCurrentUser().getRole();
        String userEmail = "";

        String message = getString(R.string.msg_user_profile_fmt, userName, userRole);
        if (!userEmail.isEmpty()) {
            message += getString(R.string.msg_user_profile_email_line, userEmail);
        }

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.title_user_profile)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, null)
                .setNegativeButton(R.string.action_lock, (dialog, which) -> {
                    // Locking ends only the PIN session and keeps the tokens, so PinActivity can
                    // unlock without a full login.
                    SessionManager.getInstance().logout(getApplicationContext());
                    startActivity(new Intent(this, PinActivity.class));
                    finish();
                })
                .setNeutralButton(R.string.action_logout_store, (dialog, which) -> {
                    // Logging out of the store ends the session and also clears the tokens, so the
                    // user must log in again.
                    SessionManager.getInstance().logout(getApplicationContext());
                    com.lanmerix.easycash.network.TokenManager.getInstance(this).clearTokens();
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                })
                .show();
    }

    private void setupListeners() {
        binding.btnNewSale.setOnClickListener(v -> {
            Intent intent = new Intent(this, SaleActivity.class);
            startActivity(intent);
        });

        // A manual full pull with a blocking progress dialog. Unlike the silent pull after
        // validation, its outcome is shown to the user.
        binding.btnRefresh.setOnClickListener(v -> {
            com.lanmerix.easycash.utils.LoadingDialog loadingDialog = new com.lanmerix.easycash.utils.LoadingDialog(this);
            loadingDialog.show(getString(R.string.msg_please_wait));

            com.lanmerix.easycash.repositories.SyncRepository.pullAll(this, new com.lanmerix.easycash.repositories.SyncRepository.SyncCallback() {
                @Override
                public void onProgress(String message) {
                    runOnUiThread(() -> loadingDialog.setMessage(message));
                }

                @Override
                public void onComplete() {
                    runOnUiThread(() -> {
                        loadingDialog.dismiss();
                        Toast.makeText(MainMenuActivity.this, getString(R.string.msg_sync_completed), Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void onError(String error) {
                    runOnUiThread(() -> {
                        loadingDialog.dismiss();
                        // The error string is handed on as is. showSyncErrorDialog expects entries
                        // of the form "dataset: message" joined by "; ".
                        showSyncErrorDialog(error);
                    });
                }
            });
        });
    }

    /**
     * Shows a per-dataset sync error dialog with a human-readable format.
     * The error string has the format: "dataset1: msg1; dataset2: msg2; ..."
     */
    private void showSyncErrorDialog(String error) {
        // Each entry splits only on the first ": ". For example, "products: timeout; users:
        // denied" gives two sections. An entry with no ": " uses the whole text as the dataset
        // name and the unknown-error text as the reason.
        String[] parts = error.split("; ");
        StringBuilder html = new StringBuilder();
        html.append("<b>").append(getString(R.string.title_sync_partial)).append("</b><br><br>");

        for (String part : parts) {
            String[] kv = part.split(": ", 2);
            String dataset = kv.length > 0 ? kv[0] : part;
            String reason = kv.length > 1 ? kv[1] : getString(R.string.msg_sync_unknown_error);

            // Keys unknown to getDatasetLabel appear under their raw name.
            String datasetLabel = getDatasetLabel(dataset);
            html.append("<b>").append(datasetLabel).append("</b><br>");
            html.append("<font color='#666666'>").append(reason).append("</font><br><br>");
        }

        html.append("<font color='#666666'>").append(getString(R.string.msg_sync_partial_hint)).append("</font>");

        android.widget.TextView textView = new android.widget.TextView(this);
        textView.setText(android.text.Html.fromHtml(html.toString(), android.text.Html.FROM_HTML_MODE_LEGACY));
        // Padding and text size are plain numbers here: pixels for the padding and sp for the
        // size.
        textView.setPadding(64, 48, 64, 16);
        textView.setTextSize(15);

        new MaterialAlertDialogBuilder(this)
                .setView(textView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private String getDatasetLabel(String dataset) {
        // Maps the dataset keys used in the sync error string to localized labels. Any other key
        // is returned unchanged.
        switch (dataset) {
            case "documentTypes": return getString(R.string.label_doc_types);
            case "configuration": return getString(R.string.action_settings);
            case "deviceSettings": return getString(R.string.label_device_settings);
            case "products": return getString(R.string.label_products);
            case "paymentMethods": return getString(R.string.label_payment_methods);
            case "systemOptions": return getString(R.string.label_system_options);
            case "customers": return getString(R.string.label_customers);
            case "users": return getString(R.string.label_users);
            case "sales": return getString(R.string.label_sales);
            default: return dataset;
        }
    }

    /**
     * Track the hidden five-tap gesture on the version label across clicks.
     */
    private int versionClickCount = 0;
    private long lastVersionClickTime = 0;

    private void displayAppVersion() {
        String versionName = BuildConfig.VERSION_NAME;
        int versionCode = BuildConfig.VERSION_CODE;

    // Missing preferences give an empty provider string, which still formats into the label.
    String provider = PreferenceManager.getDefaultSharedPreferences(this)
        .getString("einvoicing_provider", "").toUpperCase();

    binding.tvAppVersion.setText(getString(R.string.version_format_full, versionName, versionCode));
    binding.tvAppVersion.setOnClickListener(v -> {
            long now = System.currentTimeMillis();
            // Each tap within 2000 ms of the previous one increments the count, and a longer gap
            // restarts it at 1. For example, taps at 0, 500, 1000, 1500 and 1900 ms reach 5 and
            // fire the check. The count then resets to 0, so a sixth quick tap starts a new
            // sequence.
            if (now - lastVersionClickTime < 2000) {
                versionClickCount++;
            } else {
                versionClickCount = 1;
            }
            lastVersionClickTime = now;

            if (versionClickCount == 5) {
                versionClickCount = 0;
                Toast.makeText(this, getString(R.string.toast_checking_updates), Toast.LENGTH_SHORT).show();
                manualCheckForUpdates();
            }
        });

    binding.tvProvider.setText(getString(R.string.label_provider_upahes_fmt, provider));
    }

    private void manualCheckForUpdates() {
        retrofit2.Retrofit retrofit = com.lanmerix.easycash.network.RetrofitClient.getClient(this);
        com.lanmerix.easycash.network.UpdateApiService apiService = retrofit.create(com.lanmerix.easycash.network.UpdateApiService.class);
        // Retrofit on Android delivers these callbacks on the main thread, so the toasts and
        // startActivity can run directly.
        apiService.checkUpdate().enqueue(new retrofit2.Callback<com.lanmerix.easycash.models.UpdateInfo>() {
            @Override
            public void onResponse(retrofit2.Call<com.lanmerix.easycash.models.UpdateInfo> call, retrofit2.Response<com.lanmerix.easycash.models.UpdateInfo> response) {
                if (response.isSuccessful() && response.body() != null) {
                    com.lanmerix.easycash.models.UpdateInfo info = response.body();
                    // This must equal the versionCode shown in displayAppVersion. A server code
                    // strictly greater opens UpdateActivity, and an equal or lower one reports up
                    // to date.
                    int currentVersionCode = BuildConfig.VERSION_CODE;
                    if (info.getVersionCode() > currentVersionCode) {
                        // New version found
                        Intent intent = new Intent(MainMenuActivity.this, com.lanmerix.easycash.activities.UpdateActivity.class);
                        // UpdateActivity receives the update details as plain intent extras under
                        // these keys.
                        intent.putExtra(UpdateActivity.EXTRA_VERSION_NAME, info.getVersionName());
                        intent.putExtra(UpdateActivity.EXTRA_APK_URL, info.getApkUrl());
                        intent.putExtra(UpdateActivity.EXTRA_CHANGELOG, info.getChangelog());
                        intent.putExtra(UpdateActivity.EXTRA_FORCE_UPDATE, info.isForceUpdate());
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainMenuActivity.this, getString(R.string.toast_app_up_to_date), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx reply or an empty body is reported as a failed check, separate
                    // from the network failure in onFailure.
                    Toast.makeText(MainMenuActivity.this, getString(R.string.toast_update_check_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<com.lanmerix.easycash.models.UpdateInfo> call, Throwable t) {
                Toast.makeText(MainMenuActivity.this, getString(R.string.msg_network_error, t.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void displayLicenseExpiry() {
        // Reads the expiry stored in default preferences. A null or empty value shows the
        // unavailable state without parsing.
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String expiryStr = prefs.getString("license_expiry", null);

        if (expiryStr == null || expiryStr.isEmpty()) {
            binding.tvLicenseDays.setText("-");
            binding.tvLicenseExpiryDate.setText(getString(R.string.msg_license_unavailable));
            return;
        }

        LogHelper.d(TAG, "License expiry raw value: " + expiryStr);
        try {
            java.util.Date expiryDate = parseLicenseExpiry(expiryStr);

            if (expiryDate == null) {
                binding.tvLicenseDays.setText("-");
                binding.tvLicenseExpiryDate.setText(getString(R.string.msg_license_unavailable));
                return;
            }

            java.util.Date currentDate = new java.util.Date();
            // TimeUnit.convert truncates toward zero. An expiry 36 hours ahead shows 1 day, and
            // one 12 hours past gives 0. So the expired state appears only once a full day has
            // passed.
            long diffInMillis = expiryDate.getTime() - currentDate.getTime();
            long diffInDays = java.util.concurrent.TimeUnit.DAYS.convert(diffInMillis, java.util.concurrent.TimeUnit.MILLISECONDS);

            if (diffInDays < 0) {
                binding.tvLicenseDays.setText(getString(R.string.status_expired));
                binding.tvLicenseDays.setTextColor(getColor(R.color.md_theme_light_error));
                binding.cardLicense.setCardBackgroundColor(getColor(R.color.md_theme_light_errorContainer));
                binding.tvLicenseExpiryDate.setTextColor(getColor(R.color.md_theme_light_error));
            } else {
                binding.tvLicenseDays.setText(getString(R.string.label_days_remaining_fmt, diffInDays));
                binding.cardLicense.setCardBackgroundColor(getColor(R.color.md_theme_light_secondaryContainer));
                binding.tvLicenseExpiryDate.setTextColor(getColor(R.color.md_theme_light_onSecondaryContainer));
            }

            // The date is always shown as day/month/year, whatever the stored format was.
            java.text.SimpleDateFormat outputSdf = new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.getDefault());
            binding.tvLicenseExpiryDate.setText(getString(R.string.label_expiry_date_fmt, outputSdf.format(expiryDate)));
        } catch (Exception e) {
            // Any failure while formatting or updating views falls back to the same unavailable
            // display as a missing value.
            LogHelper.w(TAG, "Failed to parse license expiry: " + expiryStr, e);
            binding.tvLicenseDays.setText("-");
            binding.tvLicenseExpiryDate.setText(getString(R.string.msg_license_unavailable));
        }
    }

    /**
     * Formats are tried in a fixed order and the first success wins: ISO date-time with offset,
     * ISO local date-time in the device zone, ISO date at the start of the day, the "yyyy-MM-dd
     * HH:mm:ss" pattern, then epoch seconds.
     */
    private java.util.Date parseLicenseExpiry(String expiryStr) {
        try {
            return java.util.Date.from(java.time.OffsetDateTime.parse(expiryStr).toInstant());
        } catch (Exception ignored) {
        }

        try {
            return java.util.Date.from(
                    java.time.LocalDateTime.parse(expiryStr)
                            .atZone(java.time.ZoneId.systemDefault())
                            .toInstant()
            );
        } catch (Exception ignored) {
        }

        try {
            return java.util.Date.from(
                    java.time.LocalDate.parse(expiryStr)
                            .atStartOfDay(java.time.ZoneId.systemDefault())
                            .toInstant()
            );
        } catch (Exception ignored) {
        }

        try {
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
            return sdf.parse(expiryStr);
        } catch (Exception ignored) {
        }

        try {
            // The value is taken as seconds since the epoch. For example, 3600 becomes 3,600,000
            // ms.
            return new java.util.Date(Long.parseLong(expiryStr) * 1000L);
        } catch (Exception ignored) {
        }

        // Null tells displayLicenseExpiry to show the unavailable state.
        return null;
    }

    private void displayResellerInfo() {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A null or empty stored name falls back to the placeholder string.
        String resellerName = prefs.getString("reseller_name", null);
        LogHelper.d(TAG, "displayResellerInfo: reseller_name=" + resellerName);
        if (resellerName != null && !resellerName.isEmpty()) {
            binding.tvResellerName.setText(resellerName);
        } else {
            binding.tvResellerName.setText(getString(R.string.reseller_name_placeholder));
        }
    }
}
