/*
 * Shows the first page of the setup wizard. It inflates the layout and sets the title by
 * formatting the welcome_title string with the app name. It keeps no state, always passes
 * validation and has nothing to finalize.
 */
package com.lanmerix.easycash.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanmerix.easycash.R;

public class WelcomeStepFragment extends Fragment implements SetupStepValidator {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_welcome, container, false);
        TextView welcomeTitle = view.findViewById(R.id.welcome_title);
        // If welcome_title has no format placeholder, String.format ignores the extra argument and
        // the app name is not shown.
        welcomeTitle.setText(String.format(getString(R.string.welcome_title), getString(R.string.app_name)));
        return view;
    }

    @Override
    public boolean validateStep() {
        return true; // Always valid
    }

    @Override
    public void onStepCompleted() {
        // No hardware or preferences setup needed here
    }
}
