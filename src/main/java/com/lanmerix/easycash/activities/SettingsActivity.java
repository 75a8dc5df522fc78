/*
 * The settings screen opened from the dashboard's settings tile. It starts on
 * SettingsDashboardFragment (tiles for the management screens, buttons for the setting groups)
 * and shows a group's preference screen (SettingsPreferenceFragment) on top of it, on the back
 * stack, with the group's name as the toolbar title.
 */
package com.lanmerix.easycash.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.databinding.ActivitySettingsBinding;
import com.lanmerix.easycash.fragments.SettingsDashboardFragment;
import com.lanmerix.easycash.fragments.SettingsPreferenceFragment;

public class SettingsActivity extends ThemeAwareActivity {

    private ActivitySettingsBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(binding.settingsContainer.getId(), new SettingsDashboardFragment())
                    .commitNow();
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateTitle);
        updateTitle();
    }

    /** Shows the preference screen of one settings group. */
    public void openGroup(int preferencesXml, String title) {
        getSupportFragmentManager().beginTransaction()
                .replace(binding.settingsContainer.getId(), SettingsPreferenceFragment.newInstance(preferencesXml, title))
                .addToBackStack(null)
                .commit();
    }

    private void updateTitle() {
        Fragment current = getSupportFragmentManager().findFragmentById(binding.settingsContainer.getId());
        if (current instanceof SettingsPreferenceFragment) {
            binding.toolbar.setTitle(((SettingsPreferenceFragment) current).getTitle());
        } else {
            binding.toolbar.setTitle(getString(R.string.action_settings));
        }
    }
}
