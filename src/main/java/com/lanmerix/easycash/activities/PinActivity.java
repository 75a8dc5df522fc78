/*
 * Chooses the user for the session from the local user table. If exactly one user exists, that
 * user is logged in at once without a PIN; otherwise the entered PIN is looked up. Both paths call
 * SessionManager.login and open MainMenuActivity in a fresh task with this screen finished.
 * Database lookups run on a background executor, and the session and navigation steps run on the
 * UI thread.
 */
package com.lanmerix.easycash.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.databinding.ActivityPinBinding;
import com.lanmerix.easycash.models.User;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.utils.SessionManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PinActivity extends ThemeAwareActivity {

    private ActivityPinBinding binding;
    private AppDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPinBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        db = AppDatabase.getDatabase(getApplicationContext());

        // The check runs in the background while the PIN screen is already shown. If the count is
        // not exactly 1, nothing happens and the screen stays for PIN entry.
        checkAutoLogin();

        binding.btnLogin.setOnClickListener(v -> login());
    }

    // With exactly one user, log in without asking for a PIN.
    private void checkAutoLogin() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // The count and the list come from two separate queries. The isEmpty guard covers the
            // case where the list comes back empty even though the count was 1.
            if (db.userDao().getUserCount() == 1) {
                List<User> users = db.userDao().getAll();
                if (!users.isEmpty()) {
                    User singleUser = users.get(0);
                    runOnUiThread(() -> {
                        SessionManager.getInstance().login(getApplicationContext(), singleUser);
                        Intent intent = new Intent(PinActivity.this, MainMenuActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    });
                }
            }
        });
        executor.shutdown();
    }

    private void login() {
        // The PIN is not trimmed and is looked up exactly as typed. Only empty input is rejected
        // here.
        String pin = binding.etPin.getText().toString();
        if (pin.isEmpty()) {
            Toast.makeText(PinActivity.this, getString(R.string.fmt_please_enter, getString(R.string.label_pin)), Toast.LENGTH_SHORT).show();
            return;
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // A null result means no user matched, and the else branch below handles it.
            User user = db.userDao().getUserByPin(pin);
            runOnUiThread(() -> {
                if (user != null) {
                    SessionManager.getInstance().login(getApplicationContext(), user);
                    Toast.makeText(PinActivity.this, getString(R.string.msg_welcome_pin, user.getName()), Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(PinActivity.this, MainMenuActivity.class);
                    // Clearing the task means pressing Back in the main menu does not return to
                    // the PIN screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(PinActivity.this, getString(R.string.msg_wrong_pin), Toast.LENGTH_SHORT).show();
                    // After a wrong PIN the field is emptied so the next attempt starts from
                    // blank.
                    binding.etPin.setText("");
                }
            });
        });
        executor.shutdown();
    }
}
