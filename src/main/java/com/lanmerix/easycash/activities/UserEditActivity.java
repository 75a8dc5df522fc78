/*
 * Creates a user, or edits one when a "user_id" extra is present. In edit mode the matching user
 * is loaded on a background thread and the form is filled on the UI thread. Saving validates the
 * form, then updates or inserts the Room row on a background thread, pushes the user through
 * SyncRepository and closes on the UI thread. currentUser is shared between load and save, and an
 * edit save does nothing until loading has found the user.
 */
package com.lanmerix.easycash.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.databinding.ActivityUserEditBinding;
import com.lanmerix.easycash.models.User;
import com.lanmerix.easycash.persistence.AppDatabase;

import java.util.List;
import java.util.concurrent.Executors;

public class UserEditActivity extends ThemeAwareActivity {

    private ActivityUserEditBinding binding;
    private AppDatabase db;
    private User currentUser;
    /**
     * Set only by the presence of the extra, whatever its value.
     */
    private boolean isEditMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityUserEditBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        db = AppDatabase.getDatabase(getApplicationContext());

        binding.toolbar.setNavigationOnClickListener(v -> finish());

        setupRoleSpinner();

        if (getIntent().hasExtra("user_id")) {
            isEditMode = true;
            int userId = getIntent().getIntExtra("user_id", -1);
            // If no stored user has this id, currentUser stays null and the form stays blank.
            loadUser(userId);
            binding.toolbar.setTitle(getString(R.string.title_user_edit));
        } else {
            binding.toolbar.setTitle(getString(R.string.title_new_user));
        }

        binding.saveButton.setOnClickListener(v -> saveUser());
    }

    private void setupRoleSpinner() {
        // The role is stored as the chosen label text exactly as displayed.
        String[] roles = {getString(R.string.roles_manager), getString(R.string.roles_cashier)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, roles);
        binding.spinnerRole.setAdapter(adapter);
    }

    private void loadUser(int userId) {
        Executors.newSingleThreadExecutor().execute(() -> {
            // Reads every user and scans for the id, stopping at the first match.
            List<User> users = db.userDao().getAll();
            for (User u : users) {
                if (u.id == userId) {
                    currentUser = u;
                    break;
                }
            }
            runOnUiThread(() -> {
                if (currentUser != null) {
                    binding.editTextName.setText(currentUser.name);
                    binding.editTextPin.setText(currentUser.pin);
                    // Passing false sets the text without filtering or opening the dropdown.
                    binding.spinnerRole.setText(currentUser.role, false);
                    binding.switchIsActive.setChecked(currentUser.isActive);
                }
            });
        });
    }

    private void saveUser() {
        String name = binding.editTextName.getText().toString().trim();
        String pin = binding.editTextPin.getText().toString().trim();
        String role = binding.spinnerRole.getText().toString();
        boolean isActive = binding.switchIsActive.isChecked();

        // The name must be non-empty and the PIN at least 4 characters after trimming, e.g. "123"
        // is rejected with a toast.
        if (name.isEmpty() || pin.length() < 4) {
            Toast.makeText(this, getString(R.string.toast_user_name_pin_required), Toast.LENGTH_SHORT).show();
            return;
        }

        // A save tapped before loading finishes, or for an unknown id, is silently ignored.
        if (isEditMode && currentUser == null) {
            return;
        }

        // Edit mode mutates the loaded object so its id is kept for the update.
        User userToSave = isEditMode ? currentUser : new User(name, pin, role, isActive);
        
        if (isEditMode) {
            userToSave.setName(name);
            userToSave.setPin(pin);
            userToSave.setRole(role);
            userToSave.setActive(isActive);
        }

        Executors.newSingleThreadExecutor().execute(() -> {
            if (isEditMode) {
                db.userDao().update(userToSave);
                com.lanmerix.easycash.repositories.SyncRepository.pushUser(this, userToSave);
            } else {
                // insert returns the new row id as a long. It is written back before the push so
                // the synced copy carries it.
                userToSave.id = (int) db.userDao().insert(userToSave);
                com.lanmerix.easycash.repositories.SyncRepository.pushUser(this, userToSave);
            }
            runOnUiThread(() -> {
                Toast.makeText(this, getString(R.string.toast_user_saved), Toast.LENGTH_SHORT).show();
                finish();
            });
        });
    }
}
