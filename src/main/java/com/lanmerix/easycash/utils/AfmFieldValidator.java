/*
 * Gives a TextInputLayout live feedback on a Greek tax-ID entry. attach() runs apply() once for
 * the current text and then again after every edit. apply() sorts the trimmed value into one of
 * four states: hidden icon, placeholder helper text, green valid icon, or red invalid icon with an
 * error. The decisions about digits, placeholders and checksum come from AfmValidator; this class
 * only decides what the layout shows.
 */
package com.lanmerix.easycash.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.lanmerix.easycash.R;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Centralized live validation for AFM (Αριθμός Φορολογικού Μητρώου — Greek Tax ID) fields.
 *
 * Call attach() once per field. It installs a TextWatcher and applies
 * real-time feedback using a green checkmark / red cross end icon inside the TextInputLayout.
 *
 * Placeholder sequences (999999999 and 000000000) are flagged with a helper text
 * instead of an error.
 */
public final class AfmFieldValidator {

    /**
     * Only used as a lower bound. Shorter digit strings stay neutral, while longer ones reach
     * AfmValidator and fail there with the red error, e.g. '1234567890'.
     */
    private static final int AFM_LENGTH = 9;

    private AfmFieldValidator() {}

    /**
     * Attach real-time AFM validation to the given fields.
     * The EndIcon mode is switched to CUSTOM so the green/red icons drive visually.
     */
    public static void attach(final Context context,
                               final TextInputLayout layout,
                               final EditText editText) {
        // Custom mode lets apply() choose the drawable and whether it shows at all. The icon
        // starts hidden until a state is decided.
        layout.setEndIconMode(com.google.android.material.textfield.TextInputLayout.END_ICON_CUSTOM);
        layout.setEndIconVisible(false);
        // Runs once before the watcher is installed, so text already in the field gets its state
        // immediately.
        apply(context, layout, editText.getText() == null ? "" : editText.getText().toString());
        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                apply(context, layout, s == null ? "" : s.toString());
            }
        });
    }

    /**
     * Apply the current value to the layout. Safe to call from external save() checks.
     */
    public static void apply(Context context, TextInputLayout layout, String rawValue) {
        String value = rawValue.trim();

        // Every call first clears the error and helper text, so what the previous keystroke set
        // never lingers when the value moves to another case.
        layout.setError(null);
        layout.setErrorEnabled(false);
        layout.setHelperText(null);

        // Blank input or input with any non-digit, e.g. '12a', hides the icon and shows no error
        // at all.
        if (value.isEmpty() || !value.matches("\\d+")) {
            layout.setEndIconVisible(false);
            return;
        }

        // Checked before length and checksum because of how the two sequences would otherwise
        // score. '000000000' passes the checksum (sum 0, check digit 0), so it would get a green
        // tick. '999999999' fails it, so it would show the red error instead of the helper text.
        if (AfmValidator.isPlaceholder(value)) {
            layout.setEndIconVisible(false);
            layout.setHelperTextEnabled(true);
            layout.setHelperText(context.getString(R.string.msg_placeholder_afm));
            return;
        }

        if (value.length() < AFM_LENGTH) {
            layout.setEndIconVisible(false);
            return;
        }

        if (AfmValidator.isValid(value)) {
            layout.setEndIconDrawable(R.drawable.ic_afm_valid);
            layout.setEndIconTintList(android.content.res.ColorStateList.valueOf(
                    ContextCompat.getColor(context, R.color.state_success)));
            layout.setEndIconContentDescription(context.getString(R.string.cd_afm_valid));
            layout.setEndIconVisible(true);
        } else {
            layout.setEndIconDrawable(R.drawable.ic_afm_invalid);
            layout.setEndIconTintList(android.content.res.ColorStateList.valueOf(
                    ContextCompat.getColor(context, R.color.state_error)));
            layout.setEndIconContentDescription(context.getString(R.string.cd_afm_invalid));
            layout.setEndIconVisible(true);
            layout.setErrorEnabled(true);
            layout.setError(context.getString(R.string.error_afm_invalid));
        }
    }
}
