/*
 * Shows a fading logo and tagline, then asks the update endpoint for the latest version info. If
 * the server's version code is higher than the installed one, it hands off to UpdateActivity.
 * Otherwise, including when the request fails, proceedToApp restores the session and reads the
 * setup flag and token on a background thread. After a 1.5 s delay on the main thread it opens
 * Login, SetupWizard or MainMenu. With a token but no connectivity, a dialog that cannot be
 * cancelled blocks and polls the network every 3 s until it returns.
 */
package com.lanmerix.easycash.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lanmerix.easycash.BuildConfig;
import com.lanmerix.easycash.R;
import com.lanmerix.easycash.models.UpdateInfo;
import com.lanmerix.easycash.network.RetrofitClient;
import com.lanmerix.easycash.network.UpdateApiService;
import com.lanmerix.easycash.utils.LogHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends ThemeAwareActivity {

    private static final String TAG = "SplashActivity";
    /**
     * The delay starts only after preferences are read, so the total wait is the update request's
     * time plus 1.5 s.
     */
    private static final int SPLASH_DURATION = 1500; // 1.5 segundos apenas

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        View logo = findViewById(R.id.logo);
        TextView tagline = findViewById(R.id.tagline);
        // The tagline resource is a format string that takes the app name as its argument.
        tagline.setText(String.format(getString(R.string.splash_tagline), getString(R.string.app_name)));

        // Animação elegante
        logo.setAlpha(0f);
        tagline.setAlpha(0f);
        logo.animate().alpha(1f).setDuration(800).start();
        // The tagline starts 300 ms after the logo and both fade over 800 ms, so the tagline is
        // fully visible at 1100 ms.
        tagline.animate().alpha(1f).setStartDelay(300).setDuration(800).start();

        // Navigation is decided only inside the request callbacks, so the splash stays until the
        // update check answers or fails.
        checkForUpdates();
    }

    /**
     * Forwards the server fields as extras. "proceed_to_main" is added only for optional updates,
     * and UpdateActivity reads it on skip or back to open MainMenu. finish() drops the splash from
     * the back stack.
     */
    private void navigateToUpdate(UpdateInfo info) {
        Intent intent = new Intent(this, UpdateActivity.class);
        intent.putExtra(UpdateActivity.EXTRA_VERSION_NAME, info.getVersionName());
        intent.putExtra(UpdateActivity.EXTRA_APK_URL, info.getApkUrl());
        intent.putExtra(UpdateActivity.EXTRA_CHANGELOG, info.getChangelog());
        intent.putExtra(UpdateActivity.EXTRA_FORCE_UPDATE, info.isForceUpdate());
        if (!info.isForceUpdate()) {
            intent.putExtra("proceed_to_main", true);
        }
        startActivity(intent);
        finish();
    }

    private void checkForUpdates() {
        UpdateApiService apiService = RetrofitClient.getClient(this).create(UpdateApiService.class);
        apiService.checkUpdate().enqueue(new Callback<UpdateInfo>() {
            @Override
            public void onResponse(Call<UpdateInfo> call, Response<UpdateInfo> response) {
                LogHelper.d(TAG, "Update check response received. Code: " + response.code());

                // A non-2xx code or an empty body is handled like "no update", so a broken update
                // check never stops the launch.
                if (response.isSuccessful() && response.body() != null) {
                    UpdateInfo info = response.body();
                    int currentVersionCode = BuildConfig.VERSION_CODE;
                    int serverVersionCode = info.getVersionCode();

                    LogHelper.d(TAG, "Installed Version Code: " + currentVersionCode);
                    LogHelper.d(TAG, "Server Version Code: " + serverVersionCode);

                    // The comparison is strict: server 12 with installed 12 proceeds normally, and
                    // only 13 or more triggers the update screen.
                    if (serverVersionCode > currentVersionCode) {
                        LogHelper.d(TAG, "UPDATE NEEDED: Navigating to UpdateActivity");
                        navigateToUpdate(info);
                    } else {
                        LogHelper.d(TAG, "App is up to date. Proceeding...");
                        proceedToApp();
                    }
                } else {
                    Log.e(TAG, "Update check failed or body null. Response code: " + response.code());
                    proceedToApp();
                }
            }

            @Override
            public void onFailure(Call<UpdateInfo> call, Throwable t) {
                Log.e(TAG, "Update check failure", t);
                proceedToApp();
            }
        });
    }

    /**
     * Runs on whichever thread delivered the callback. The blocking preference and session reads
     * are moved to a one-off executor thread.
     */
    private void proceedToApp() {
        final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // SEMPRE lê as preferências nesta thread primeiro
            final android.content.SharedPreferences prsSetup = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // recoverSession runs here, off the main thread, before any target activity is
            // started.
            com.lanmerix.easycash.utils.SessionManager.getInstance().recoverSession(getApplicationContext());

            final boolean isSetupComplete = prsSetup.getBoolean("pref_is_setup_complete", false);
            // This local holds whether TokenManager has a stored token, not connectivity. It
            // shadows the hasInternet() method name inside the lambda.
            final boolean hasInternet = com.lanmerix.easycash.network.TokenManager.getInstance(getApplicationContext()).hasToken();

            // Agora volta para a UI Thread para decidir a navegação
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {

                // Se tem a sessão autenticada, mas tá Offline, bloqueia com Diálogo.
                if (hasInternet && !hasInternet()) {
                    // A stored token plus no active network leads to the blocking dialog instead
                    // of any navigation.
                    showNoInternetDialog(isSetupComplete);
                    return;
                }

                Intent intent;
                // The order matters: with no token, Login opens regardless of the setup flag; with
                // a token but incomplete setup, the wizard opens; otherwise MainMenu.
                if (!hasInternet) {
                    intent = new Intent(this, LoginActivity.class);
                } else if (!isSetupComplete) {
                    intent = new Intent(this, SetupWizardActivity.class);
                } else {
                    intent = new Intent(this, MainMenuActivity.class);
                }

                startActivity(intent);
                finish();
            }, SPLASH_DURATION);
        });
        // shutdown() does not cancel the queued task. It lets the single-use thread end once that
        // task has run.
        executor.shutdown();
    }

    /**
     * Treats a connecting network as online. A missing ConnectivityManager counts as offline.
     */
    private boolean hasInternet() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        android.net.NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * A token was already found, so leaving this dialog only ever leads to the wizard or MainMenu,
     * never Login.
     */
    private void showNoInternetDialog(boolean isSetupComplete) {
        android.os.Handler retryHandler = new android.os.Handler(android.os.Looper.getMainLooper());

        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.dialog_no_internet_title)
                .setMessage(R.string.dialog_no_internet_message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_no_internet_retry, null)
                .create();

        // The dialog must be shown before getButton(), because AlertDialog creates its buttons
        // during show().
        dialog.show();

        Runnable retryCheck = new Runnable() {
            @Override
            public void run() {
                // Stops the polling loop once the activity is finishing or destroyed, so a pending
                // post cannot start activities from a closed screen.
                if (isFinishing() || isDestroyed()) return;

                if (hasInternet()) {
                    // Voltou a rede. Agora liberamos.
                    dialog.dismiss();
                    Intent intent = (!isSetupComplete) ? new Intent(SplashActivity.this, SetupWizardActivity.class) : new Intent(SplashActivity.this, MainMenuActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Tenta novamente na próxima iteração após 3 segundos (economia de recursos)
                    retryHandler.postDelayed(this, 3000);
                }
            }
        };

        // Replacing the button's listener after show() stops AlertDialog's automatic dismiss, so a
        // tap while still offline keeps the dialog open.
        dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (hasInternet()) {
                dialog.dismiss();
                Intent intent = (!isSetupComplete) ? new Intent(this, SetupWizardActivity.class) : new Intent(this, MainMenuActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Agenda nova verificação em 3 segundos
                retryHandler.postDelayed(retryCheck, 3000);
            }
        });

        // Deixa o loop rodar na UI Thread
        retryHandler.postDelayed(retryCheck, 3000);
    }

}
