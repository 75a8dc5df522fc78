/*
 * Signs the device into a license account with a username and password against the remote auth
 * service, stores the returned session, rejects expired subscriptions, and then either runs a
 * one-time bootstrap sync for that license or moves straight on. Control flows attemptLogin →
 * async Retrofit call → onResponse (save session, check expiry) → runBootstrap or
 * proceedToNextActivity. runBootstrap works on the BootstrapSyncRepository executor and records
 * its outcome in the default preference flags pref_bootstrap_pulled and pref_bootstrap_needs_push.
 * It ends in proceedToNextActivity in every branch, including after an error. A single lazily
 * created loading dialog is reused across all stages, and only its message changes.
 */
package com.lanmerix.easycash.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.logic.SessionValidationUseCase;
import com.lanmerix.easycash.network.ApiClient;
import com.lanmerix.easycash.network.LicenseSessionHelper;
import com.lanmerix.easycash.network.TokenManager;
import com.lanmerix.easycash.network.dto.LicenseLoginRequest;
import com.lanmerix.easycash.network.dto.LicenseLoginResponse;
import com.lanmerix.easycash.repositories.BootstrapSyncRepository;
import com.lanmerix.easycash.utils.LoadingDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * LoginActivity — handles license login (username + password).
 * On success, saves the license session and runs the first-time bootstrap sync if needed.
 */
public class LoginActivity extends ThemeAwareActivity {

    private static final String TAG = "LoginActivity";

    private EditText etUsername;
    private EditText etPassword;
    private Button btnLogin;
    /**
     * Created on first use by showLoading and kept afterwards, so each later stage only swaps the
     * message on the same dialog.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        btnLogin = findViewById(R.id.btn_login);

        btnLogin.setOnClickListener(v -> attemptLogin());
    }

    private void attemptLogin() {
        // Both fields are trimmed, so input made only of spaces counts as empty and is rejected
        // before any network call.
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        if (username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this,
                    getString(R.string.fmt_please_enter, "όνομα χρήστη και κωδικό"),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog stays up through the callback and any bootstrap. Each exit path below (error,
        // expiry, navigation) hides it.
        showLoading(getString(R.string.msg_logging_in));

        LicenseLoginRequest body = new LicenseLoginRequest(username, password);
        // enqueue returns at once. Retrofit on Android delivers onResponse and onFailure on the
        // main thread, which is why the callbacks touch views directly.
        ApiClient.getAuthService(this).loginLicense(body).enqueue(new Callback<LicenseLoginResponse>() {
            @Override
            public void onResponse(Call<LicenseLoginResponse> call,
                                   Response<LicenseLoginResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    LicenseLoginResponse loginResponse = response.body();

                    // Save all session data to SharedPrefs
                    LicenseSessionHelper.saveLicenseSession(LoginActivity.this, loginResponse);

                    // Subscription check by expiry date.
                    String expiryRaw = loginResponse.getLicense().getSubscriptionExpiresAt();
                    // A non-null result is the message to show and means the subscription is not
                    // valid. The session was already saved above, so the tokens are cleared here
                    // to leave nothing usable behind.
                    String expiryError = SessionValidationUseCase.checkLicenseExpiryFromDate(expiryRaw);
                    if (expiryError != null) {
                        // Μην αφήσεις session ανενεργό token να συνεχίσει — καθάρισε token.
                        hideLoading();
                        TokenManager.getInstance(LoginActivity.this).clearTokens();
                        Toast.makeText(LoginActivity.this, expiryError, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Check if bootstrap sync is needed for this license
                    String licenseId = loginResponse.getLicense().getId();
                    // Bootstrap state is kept per license id. For example, after licence A has
                    // synced on this device, logging into licence B still runs the bootstrap once
                    // for B. A null id skips the bootstrap altogether.
                    if (licenseId != null
                            && !BootstrapSyncRepository.isBootstrapDone(LoginActivity.this, licenseId)) {
                        // First login for this license — run bootstrap
                        runBootstrap(licenseId);
                    } else {
                        // Already synced (or no license id) — proceed immediately.
                        Toast.makeText(LoginActivity.this,
                                getString(R.string.msg_login_success),
                                Toast.LENGTH_SHORT).show();
                        proceedToNextActivity();
                    }
                } else {
                    // This branch covers non-2xx responses and 2xx responses with an empty body.
                    // Both show a message taken from the error body when one is available.
                    hideLoading();
                    String errorMsg = extractErrorMessage(response);
                    Toast.makeText(LoginActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<LicenseLoginResponse> call, Throwable t) {
                hideLoading();
                Log.e(TAG, "Login network failure", t);
                Toast.makeText(LoginActivity.this,
                        getString(R.string.msg_network_error, t.getMessage()),
                        Toast.LENGTH_LONG).show();
            }

            // A 401 starts from the invalid-credentials text, and any other code from the generic
            // text with the code filled in. A "detail" field in the body overrides this. For
            // example, {"detail":[{"msg":"a"},{"msg":"b"}]} gives "a\nb" and {"detail":"x"} gives
            // "x". A detail that is an object, or an array with no "msg" entries, falls back to
            // the default.
            private String extractErrorMessage(Response<?> response) {
                String defaultMsg = (response.code() == 401)
                        ? getString(R.string.msg_login_invalid_credentials)
                        : getString(R.string.msg_login_failed_code_fmt, response.code());
                try {
                    // errorBody().string() consumes the body stream, so it is read exactly once
                    // here.
                    String bodyStr = response.errorBody() != null
                            ? response.errorBody().string()
                            : null;
                    if (bodyStr == null || bodyStr.isEmpty()) return defaultMsg;

                    // Text that is not JSON, or JSON that is not an object, throws. The catch
                    // below turns that into the default message.
                    JsonObject jsonError = new JsonParser().parse(bodyStr).getAsJsonObject();
                    if (jsonError.has("detail")) {
                        JsonElement detail = jsonError.get("detail");
                        if (detail.isJsonArray() && detail.getAsJsonArray().size() > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (JsonElement el : detail.getAsJsonArray()) {
                                if (el.isJsonObject() && el.getAsJsonObject().has("msg")) {
                                    sb.append(el.getAsJsonObject().get("msg").getAsString()).append("\n");
                                }
                            }
                            // The trailing newline added after the last entry is trimmed away.
                            if (sb.length() > 0) return sb.toString().trim();
                        } else if (detail.isJsonPrimitive()) {
                            return detail.getAsString();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error parsing error body", e);
                }
                return defaultMsg;
            }
        });
    }

    private void proceedToNextActivity() {
        hideLoading();
        // The flag defaults to false, so a device where setup has never been completed is sent to
        // SetupWizardActivity.
        boolean isSetupComplete = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("pref_is_setup_complete", false);
        Intent intent;
        if (!isSetupComplete) {
            intent = new Intent(this, SetupWizardActivity.class);
        } else {
            intent = new Intent(this, MainMenuActivity.class);
        }
        // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing Back on the next
        // screen does not return to the login form.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Brings device data in sync with the server after the first login on a given license.
     * Runs on a background thread.
     *
     * Branch logic:
     * - backend has data: pullAll
     * - backend empty and setup complete: pushAllUsers + pushAll
     * - backend empty and setup not complete: mark that a push is needed later
     */
    private void runBootstrap(String licenseId) {
        // The message is first set on the UI thread. Later stage messages are posted with
        // runOnUiThread because the rest of this method runs on the executor.
        showLoading(getString(R.string.msg_syncing_with_easycash));
        // pullAll, pushAllUsers and pushAll run synchronously on this executor thread.
        // markBootstrapDone is reached only if they return without throwing, so a failed sync is
        // tried again at the next login to the same license.
        BootstrapSyncRepository.getExecutor().execute(() -> {
            try {
                // Step 1: check if backend has data
                boolean hadBackendData = BootstrapSyncRepository.probeHasBackendData(LoginActivity.this);

                if (hadBackendData) {
                    runOnUiThread(() -> showLoading(getString(R.string.msg_downloading_data)));
                    BootstrapSyncRepository.pullAll(LoginActivity.this);
                    BootstrapSyncRepository.markBootstrapDone(LoginActivity.this, licenseId);
                    
                    // The two flags are always written together and never both true: here pulled
                    // is true and needs_push is false.
                    PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit()
                            .putBoolean("pref_bootstrap_pulled", true)
                            .putBoolean("pref_bootstrap_needs_push", false)
                            .apply();

                    runOnUiThread(() -> {
                        hideLoading();
                        Toast.makeText(LoginActivity.this,
                                getString(R.string.msg_sync_success),
                                Toast.LENGTH_LONG).show();
                        proceedToNextActivity();
                    });
                } else {
                    // This is the same preference that proceedToNextActivity reads. It is read
                    // here on the background thread to choose between pushing now and deferring.
                    boolean isSetupComplete = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this)
                            .getBoolean("pref_is_setup_complete", false);

                    if (isSetupComplete) {
                        // Step 2: backend empty but app IS configured -> PUSH structure
                        runOnUiThread(() -> showLoading(getString(R.string.msg_uploading_data)));
                        // Users are pushed before the rest of the data.
                        BootstrapSyncRepository.pushAllUsers(LoginActivity.this);
                        BootstrapSyncRepository.pushAll(LoginActivity.this);
                        BootstrapSyncRepository.markBootstrapDone(LoginActivity.this, licenseId);
                        
                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit()
                                .putBoolean("pref_bootstrap_needs_push", false)
                                .putBoolean("pref_bootstrap_pulled", false)
                                .apply();

                        runOnUiThread(() -> {
                            hideLoading();
                            Toast.makeText(LoginActivity.this,
                                    getString(R.string.msg_sync_success),
                                    Toast.LENGTH_LONG).show();
                            proceedToNextActivity();
                        });
                    } else {
                        // Step 3: backend empty and app NOT configured -> push later
                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit()
                                .putBoolean("pref_bootstrap_needs_push", true)
                                .putBoolean("pref_bootstrap_pulled", false)
                                .apply();
                        
                        // markBootstrapDone is not called in this branch, so the next login to
                        // this license probes the backend again.
                        runOnUiThread(() -> {
                            hideLoading();
                            Toast.makeText(LoginActivity.this,
                                    getString(R.string.msg_login_success),
                                    Toast.LENGTH_SHORT).show();
                            proceedToNextActivity();
                        });
                    }
                }
            } catch (Exception e) {
                // Any failure in probe, pull or push lands here. The user sees the error but still
                // goes on, because the login session was already saved. The license stays
                // unmarked, so the bootstrap runs again next time.
                Log.e(TAG, "Bootstrap sync failed", e);
                runOnUiThread(() -> {
                    hideLoading();
                    Toast.makeText(LoginActivity.this,
                            getString(R.string.msg_sync_error, e.getMessage()),
                            Toast.LENGTH_LONG).show();
                    proceedToNextActivity();
                });
            }
        });
    }

    private void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            // Cancelling is turned off once, when the dialog is created, so the user cannot
            // dismiss it partway through a login or sync.
            loadingDialog.setCancelEnabled(false, null);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show(message);
    }

    private void hideLoading() {
        // Calling this when no dialog exists yet, or when it is already hidden, does nothing, so
        // every exit path can call it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
