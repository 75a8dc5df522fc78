/*
 * Tracks the health of the app's dependencies (network link, the backend health endpoint, the
 * configured e-invoicing provider and myDATA reachability) and publishes each result as LiveData
 * for the UI. Every check runs on one single-thread scheduled executor. startPolling queues
 * performChecksInternal every ten minutes, and runChecks queues a one-off run, so two runs never
 * overlap. The stages are chained: a failure at one stage posts false for every later stage and
 * stops. Simulation mode swaps the real probes for the sim* flags and prefixes each status message
 * with a demo marker.
 */
package com.lanmerix.easycash.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.fiscal.EInvoicingProvider;
import com.lanmerix.easycash.fiscal.EInvoicingProviderFactory;
import com.lanmerix.easycash.fiscal.ProviderCredentials;
import com.lanmerix.easycash.fiscal.fiscalsign.FiscalSignProvider;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Manages and provides the status of various system components.
 */
public class SystemHealthManager {

    public static final int FISCALSIGN_LOW_TOKENS_THRESHOLD = 20;

    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first calls still build
     * only one.
     */
    private static SystemHealthManager instance;

    private final Context context;
    private final SharedPreferences sharedPreferences;
    /**
     * A single worker thread serializes polled and one-off runs, so the posts of one run are never
     * interleaved with another's.
     */
    private final ScheduledExecutorService scheduler;
    /**
     * Handle of the current fixed-rate schedule; null until startPolling is first called.
     */
    private ScheduledFuture<?> scheduledFuture;

    // LiveData for UI observation
    private final MutableLiveData<Boolean> internetStatus = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> backendStatus = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> myDataStatus = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> providerStatus = new MutableLiveData<>(false);
    /**
     * Shown until the first run posts a real message.
     */
    private final MutableLiveData<String> overallStatusMessage = new MutableLiveData<>("Checking...");
    /**
     * -1 means no count: it is posted when the provider is not FiscalSign or the token request
     * fails.
     */
    private final MutableLiveData<Integer> fiscalSignRemainingTokens = new MutableLiveData<>(-1);
    /**
     * Empty when no expiry is known; otherwise whatever formatExpiryDate returned.
     */
    private final MutableLiveData<String> fiscalSignTokensExpiry =
            new MutableLiveData<>("");

    // --- Simulation ---
    private boolean isSimulationMode = false;

    // Default simulation: everything online
    private boolean simInternet  = true;
    private boolean simBackend   = true;
    private boolean simProvider  = true;
    private boolean simMyData    = true;

    private SystemHealthManager(Context context) {
        // The application context is kept so the long-lived singleton never holds on to an
        // Activity.
        this.context = context.getApplicationContext();
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    public static synchronized SystemHealthManager getInstance(Context context) {
        // Only the first caller's context is used; the contexts of later calls are ignored.
        if (instance == null) instance = new SystemHealthManager(context);
        return instance;
    }

    // ─────────────────────────────────────────────────
    // SIMULATION
    // ─────────────────────────────────────────────────

    public void setSimulationMode(boolean enabled) {
        this.isSimulationMode = enabled;
        // Re-runs at once so observers see the switch without waiting for the next poll.
        runChecks();
    }

    public boolean isSimulationMode() { return isSimulationMode; }

    public void setSimulatedStatuses(boolean internet, boolean provider, boolean myData) {
        this.simInternet  = internet;
        this.simProvider  = provider;
        this.simMyData    = myData;
        // Outside simulation mode the flags are only stored and take effect once simulation is
        // enabled; simBackend has no setter and stays true.
        if (isSimulationMode) runChecks();
    }

    public boolean getSimInternet()  { return simInternet; }
    public boolean getSimBackend()   { return simBackend; }
    public boolean getSimProvider()  { return simProvider; }
    public boolean getSimMyData()    { return simMyData; }


    // ─────────────────────────────────────────────────
    // GETTERS
    // ─────────────────────────────────────────────────
    public LiveData<Boolean> getInternetStatus() { return internetStatus; }
    public LiveData<Boolean> getBackendStatus() { return backendStatus; }
    public LiveData<Boolean> getMyDataStatus() { return myDataStatus; }
    public LiveData<Boolean> getProviderStatus() { return providerStatus; }
    public LiveData<String> getOverallStatusMessage() { return overallStatusMessage; }
    public LiveData<Integer> getFiscalSignRemainingTokens() { return fiscalSignRemainingTokens; }

    // Token expiry date as formatted string "dd/MM/yyyy"
    public LiveData<String> getFiscalSignTokensExpiry() { return fiscalSignTokensExpiry; }

    // ─────────────────────────────────────────────────

    public void startPolling() {
        // Cancels any live schedule first so repeated calls never stack two schedules;
        // cancel(true) also interrupts a check in progress.
        if (scheduledFuture != null && !scheduledFuture.isDone()) scheduledFuture.cancel(true);
        // Initial delay 0, so the first check runs immediately and then every 10 minutes; with
        // scheduleAtFixedRate, a run that throws stops all later runs.
        scheduledFuture = scheduler.scheduleAtFixedRate(this::runChecks, 0, 10, TimeUnit.MINUTES);
    }

    public void stopPolling() {
        // The executor itself is never shut down here, so startPolling can schedule again later.
        if (scheduledFuture != null) scheduledFuture.cancel(true);
    }

    public void runChecks() {
        // Queued rather than run inline, so this returns immediately and the network probes never
        // run on the caller's thread.
        scheduler.execute(this::performChecksInternal);
    }

    private void performChecksInternal() {
        // postValue is needed because this runs on the executor thread; if several posts land
        // before delivery, observers receive only the latest.
        boolean hasInternet = isSimulationMode ? simInternet : checkInternet();
        internetStatus.postValue(hasInternet);

        boolean hasBackend = isSimulationMode ? simBackend : checkBackend();
        backendStatus.postValue(hasBackend);

        if (!hasInternet) {
            overallStatusMessage.postValue(isSimulationMode ? "[DEMO] Χωρίς Internet" : "Χωρίς Internet");
            // Without internet every later stage is forced to false, overriding the backend value
            // posted just above.
            myDataStatus.postValue(false); backendStatus.postValue(false); providerStatus.postValue(false);
            return;
        }
        if (!hasBackend) {
            overallStatusMessage.postValue(isSimulationMode ? "[DEMO] Σφάλμα Backend" : "Σφάλμα Backend");
            // Provider and myDATA are marked down without being probed.
            myDataStatus.postValue(false); providerStatus.postValue(false);
            return;
        }

        boolean providerOk = isSimulationMode ? simProvider : checkProvider();
        providerStatus.postValue(providerOk);

        if (!providerOk) {
            overallStatusMessage.postValue(isSimulationMode ? "[DEMO] Σφάλμα Παρόχου" : "Σφάλμα παρόχου");
            myDataStatus.postValue(false);
            return;
        }

        // Runs only after the provider check passes and is not simulated, so in simulation mode it
        // still makes a real request when FiscalSign is configured.
        checkFiscalSignTokens();

        boolean myDataOk = isSimulationMode ? simMyData : checkMyData();
        myDataStatus.postValue(myDataOk);

        // Example: with simulation on and simMyData false, the message is the demo prefix followed
        // by the myDATA error text.
        String prefix = isSimulationMode ? "[DEMO] " : "";
        if (!myDataOk) {
            overallStatusMessage.postValue(prefix + "Σφάλμα myDATA");
        } else {
            overallStatusMessage.postValue(prefix + "Online");
        }
    }

    private boolean checkInternet() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A link still being set up counts as online; a null active network means no connection.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    private boolean checkProvider() {
        String providerType = sharedPreferences.getString("einvoicing_provider", "");
        if (providerType.isEmpty()) return false;
        // SIMPLYPOS is an alias normalised to SIMPLY before any lookup; getActiveProviderName and
        // checkFiscalSignTokens repeat the same mapping.
        if ("SIMPLYPOS".equalsIgnoreCase(providerType)) providerType = "SIMPLY";
        // VIVA is reported healthy without any network probe or credentials.
        if ("VIVA".equalsIgnoreCase(providerType)) return true;

        // Any value other than PRODUCTION (case-insensitive), including the default, selects the
        // demo URL.
        String pEnvironment = sharedPreferences.getString("einvoicing_environment", "DEMO");
        String providerUrl = "";

        if ("SIMPLY".equalsIgnoreCase(providerType)) {
            boolean isProduction = "PRODUCTION".equalsIgnoreCase(pEnvironment);
            providerUrl = ConfigProvider.getBySlug(context, "provider_url",
                    isProduction ? "simply_base_url" : "simply_base_url_demo",
                    isProduction ? R.string.simply_base_url : R.string.simply_base_url_demo);
        } else if ("FISCALSIGN".equalsIgnoreCase(providerType)) {
            boolean isProduction = "PRODUCTION".equalsIgnoreCase(pEnvironment);
            providerUrl = ConfigProvider.getBySlug(context, "provider_url",
                    isProduction ? "fiscalsign_base_url" : "fiscalsign_base_url_demo",
                    isProduction ? R.string.fiscalsign_base_url : R.string.fiscalsign_base_url_demo);
        } else if ("PAROCHOS".equalsIgnoreCase(providerType)) {
            boolean isProduction = "PRODUCTION".equalsIgnoreCase(pEnvironment);
            providerUrl = ConfigProvider.getBySlug(context, "provider_url",
                    isProduction ? "parochos_account_url" : "parochos_account_url_demo",
                    isProduction ? R.string.parochos_account_url : R.string.parochos_account_url_demo);
        }

        // Provider types other than SIMPLY, FISCALSIGN and PAROCHOS leave the URL empty and fail
        // here, before the factory is asked.
        if (providerUrl.isEmpty()) return false;

        ProviderCredentials creds = new ProviderCredentials(
                sharedPreferences.getString("einvoicing_api_key", ""),
                providerUrl,
                sharedPreferences.getString("einvoicing_username", ""),
                sharedPreferences.getString("einvoicing_password", "")
        );

        EInvoicingProvider provider = EInvoicingProviderFactory.getProvider(providerType);
        if (provider == null) return false;

        // A null result means failure; a non-null one is judged by its statusCode below.
        JsonObject result = provider.checkConnection(creds, this.context);

        if (result != null) {
            if (result.has("statusCode")) {
                JsonElement statusElement = result.get("statusCode");
                if (statusElement.isJsonPrimitive()) {
                    JsonPrimitive statusPrimitive = statusElement.getAsJsonPrimitive();
                    if (statusPrimitive.isNumber()) {
                        int statusCode = statusPrimitive.getAsInt();
                        // A numeric statusCode passes only as 200 or 0; for example, 401 gives
                        // false.
                        return statusCode == 200 || statusCode == 0;
                    } else {
                        String statusString = statusPrimitive.getAsString();
                        // A string statusCode must match exactly, apart from case for Success; for
                        // example, "200 OK" gives false.
                        return "200".equals(statusString) || "0".equals(statusString)
                                || "Success".equalsIgnoreCase(statusString);
                    }
                }
            }
            // A non-null result with no statusCode, or one that is an object, array or JSON null,
            // counts as success.
            return true;
        }
        return false;
    }

    public String getActiveProviderName() {
        String providerType =
                sharedPreferences.getString("einvoicing_provider", "");
        if ("SIMPLYPOS".equalsIgnoreCase(providerType))
            providerType = "SIMPLY";
        // A dash is returned for display when no provider is configured.
        return providerType.isEmpty() ? "—" : providerType;
    }
    /**
     * Fetches remaining tokens AND expiry date.
     */
    private void checkFiscalSignTokens() {
        String providerType =
                sharedPreferences.getString("einvoicing_provider", "");
        if ("SIMPLYPOS".equalsIgnoreCase(providerType))
            providerType = "SIMPLY";
        // A non-FiscalSign provider resets both values, so a count from an earlier FiscalSign
        // setup is not shown after switching.
        if (!"FISCALSIGN".equalsIgnoreCase(providerType)) {
            fiscalSignRemainingTokens.postValue(-1);
            fiscalSignTokensExpiry.postValue("");
            return;
        }

        // Environment is read fresh from sharedPreferences on every call —
        // so toggling PRODUCTION→DEMO in settings is immediately reflected here.
        String pEnvironment =
                sharedPreferences.getString("einvoicing_environment", "DEMO");
        boolean isProduction =
                "PRODUCTION".equalsIgnoreCase(pEnvironment);
        // Same production/demo slug and resource pairing as the FISCALSIGN branch of
        // checkProvider.
        String baseUrl = isProduction
                ? ConfigProvider.getBySlug(context, "provider_url",
                "fiscalsign_base_url", R.string.fiscalsign_base_url)
                : ConfigProvider.getBySlug(context, "provider_url",
                "fiscalsign_base_url_demo", R.string.fiscalsign_base_url_demo);

        ProviderCredentials creds = new ProviderCredentials(
                sharedPreferences.getString("einvoicing_api_key",   ""),
                baseUrl,
                sharedPreferences.getString("einvoicing_username",  ""),
                sharedPreferences.getString("einvoicing_password",  "")
        );

        try {
            // Built directly as FiscalSignProvider, because getRemainingTokens is called on that
            // type.
            FiscalSignProvider fsProvider = new FiscalSignProvider();
            JsonObject response =
                    fsProvider.getRemainingTokens(creds, this.context);

            if (response != null && response.has("remainingTokens")) {
                // getAsInt throws if the field is not numeric; the catch below then posts -1.
                fiscalSignRemainingTokens.postValue(
                        response.get("remainingTokens").getAsInt());

                // A response without expiryDate yields an empty expiry string.
                String expiryRaw = response.has("expiryDate")
                        ? response.get("expiryDate").getAsString() : "";
                fiscalSignTokensExpiry.postValue(formatExpiryDate(expiryRaw));

            } else if (fiscalSignRemainingTokens.getValue() == null) {
                // Keep the last known value; only set -1 if nothing is known yet
                fiscalSignRemainingTokens.postValue(-1);
            }
        } catch (Exception e) {
            // Any failure, including a malformed field, posts -1 for the count while the expiry
            // keeps its previous value.
            fiscalSignRemainingTokens.postValue(-1);
        }
    }

    /** Converts raw ISO date string to "dd/MM/yyyy". Returns "" for empty input, the raw string if unparseable. */
    private String formatExpiryDate(String rawDate) {
        if (rawDate == null || rawDate.isEmpty()) return "";
        try {
            DateTimeFormatter parser    = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            // First attempt: an ISO timestamp with an offset; the date is taken in that offset,
            // with no conversion to the device time zone.
            OffsetDateTime dt = OffsetDateTime.parse(rawDate, parser);
            return dt.format(formatter);
        } catch (DateTimeParseException e) {
            try {
                // Second attempt: an ISO date-time with no offset.
                LocalDateTime ldt = LocalDateTime.parse(rawDate);
                return ldt.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            } catch (Exception ignored) {
                try {
                    // Third attempt: a plain ISO date; if all three fail, the raw text is returned
                    // unchanged.
                    LocalDate ld = LocalDate.parse(rawDate);
                    return ld.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
                } catch (Exception ignored2) { return rawDate; }
            }
        }
    }

    private boolean checkBackend() {
        try {
            // The health endpoint sits on the backend URL setting, unlike provider URLs, which are
            // resolved through ConfigProvider.
            URL url = new URL(com.lanmerix.easycash.network.ApiClient.backendUrl(context, "https://api.pos-backend.example/") + "health");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                // 5-second connect and read timeouts bound how long one probe can block the single
                // executor thread.
                conn.setRequestMethod("GET"); conn.setConnectTimeout(5000); conn.setReadTimeout(5000);
                int code = conn.getResponseCode();
                // Any 2xx code counts as healthy; other codes, and any IOException such as a timeout
                // or refused connection, give false.
                return code >= 200 && code < 300;
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) { return false; }
    }

    private boolean checkMyData() {
        MyDataStatusChecker checker = new MyDataStatusChecker();
        // Reached only after the internet, backend and provider stages have all passed.
        return checker.checkReachability();
    }
}
