/*
 * Base of the main working screens (dashboard, sale, delivery). On top of the palette handling of
 * ThemeAwareActivity, it keeps the screen on while pref_keep_screen_on is set, and while it is in
 * the foreground it shows the popup messages that MyFirebaseMessagingService sends as the
 * SHOW_POPUP local broadcast.
 */
package com.lanmerix.easycash.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.services.MyFirebaseMessagingService;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public abstract class BaseActivity extends ThemeAwareActivity {

    private final BroadcastReceiver popupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing() || isDestroyed()) return;
            new MaterialAlertDialogBuilder(BaseActivity.this)
                    .setTitle(intent.getStringExtra(MyFirebaseMessagingService.EXTRA_POPUP_TITLE))
                    .setMessage(intent.getStringExtra(MyFirebaseMessagingService.EXTRA_POPUP_BODY))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_keep_screen_on", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(popupReceiver,
                new IntentFilter(MyFirebaseMessagingService.ACTION_SHOW_POPUP));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(popupReceiver);
        super.onPause();
    }
}
