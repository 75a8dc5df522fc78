/*
 * Presents the update described in the extras from SplashActivity and downloads the APK through
 * UpdateManager. A DownloadManager completion broadcast with the matching id switches the button
 * to install and starts installation. Forced updates hide the skip button and close the whole task
 * on back. Optional ones open MainMenu when leaving if "proceed_to_main" is set. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.lanmerix.easycash.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.databinding.ActivityUpdateBinding;
import com.lanmerix.easycash.logic.update.UpdateManager;

public class UpdateActivity extends ThemeAwareActivity {

    private ActivityUpdateBinding binding;
    private UpdateManager updateManager;
    /**
     * -1 means no download has started, so the receiver ignores every broadcast until
     * startDownload returns a real id.
     */
    private long downloadId = -1;
    private boolean isForceUpdate = false;
    private String apkFileName;
    
    // Extras
    public static final String EXTRA_VERSION_NAME = "version_name";
    public static final String EXTRA_APK_URL = "apk_url";
    public static final String EXTRA_CHANGELOG = "changelog";
    public static final String EXTRA_FORCE_UPDATE = "force_update";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityUpdateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        updateManager = new UpdateManager(this);

        // Get data from intent
        String versionName = getIntent().getStringExtra(EXTRA_VERSION_NAME);
        String apkUrl = getIntent().getStringExtra(EXTRA_APK_URL);
        String changelog = getIntent().getStringExtra(EXTRA_CHANGELOG);
        isForceUpdate = getIntent().getBooleanExtra(EXTRA_FORCE_UPDATE, false);

        // Built from the version, e.g. "2.1" gives "EasyCash_v2.1.apk". Download and install both
        // use this name, so they must match.
        apkFileName = "EasyCash_v" + versionName + ".apk";

        binding.tvVersion.setText(getString(R.string.label_version, versionName));
        binding.tvChangelog.setText(changelog != null ? changelog : getString(R.string.changelog_fallback));

        if (isForceUpdate) {
            binding.btnSkip.setVisibility(View.GONE);
            setFinishOnTouchOutside(false);
        }

        binding.btnUpdate.setOnClickListener(v -> {
            binding.btnUpdate.setEnabled(false);
            binding.progressBar.setVisibility(View.VISIBLE);
            // The button is disabled first so a second tap cannot start another download and
            // overwrite downloadId.
            downloadId = updateManager.startDownload(apkUrl, apkFileName);
            Toast.makeText(this, getString(R.string.toast_download_started), Toast.LENGTH_SHORT).show();
        });

        binding.btnSkip.setOnClickListener(v -> {
            // The extra exists only for optional updates, so skipping opens MainMenu in that case
            // and otherwise just closes this screen.
            if (getIntent().getBooleanExtra("proceed_to_main", false)) {
                Intent intent = new Intent(UpdateActivity.this, MainMenuActivity.class);
                startActivity(intent);
            }
            finish();
        });

        // Register receiver
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ requires an explicit export flag. The receiver is exported so
            // DownloadManager's broadcast can reach it.
            registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), android.content.Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    @Override
    public void onBackPressed() {
        if (!isForceUpdate) {
            if (getIntent().getBooleanExtra("proceed_to_main", false)) {
                Intent intent = new Intent(UpdateActivity.this, MainMenuActivity.class);
                startActivity(intent);
            }
            super.onBackPressed();
        } else {
            // finishAffinity() closes this activity and those below it in the task, so back cannot
            // bypass a forced update.
            finishAffinity();
        }
    }

    private final BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // DownloadManager broadcasts for every download, so only the id this screen started is
            // acted on.
            if (id == downloadId && id != -1) {
                binding.progressBar.setVisibility(View.GONE);
                binding.btnUpdate.setEnabled(true);
                binding.btnUpdate.setText(getString(R.string.button_install));
                // Once the file is on disk, a later tap reinstalls it instead of downloading
                // again.
                binding.btnUpdate.setOnClickListener(v -> updateManager.installApk(apkFileName));
                
                // Automatically start install
                updateManager.installApk(apkFileName);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering throws if the receiver is not registered, so the exception is swallowed
        // during teardown.
        try {
            unregisterReceiver(onDownloadComplete);
        } catch (Exception ignored) {}
    }
}
