/*
 * Provides small Validator objects for form fields and applies them to Material TextInputLayouts.
 * Each factory returns an anonymous Validator that pairs a test with a fixed message. isValid and
 * validateAndShowError read the field text, run the validators in the order given, show the first
 * failure's message inline and clear the error when all of them pass. Most built-in validators
 * accept empty input, so they can be combined with required. integerRange is the exception.
 */
package com.lanmerix.easycash.utils;

import android.text.TextUtils;
import android.util.Patterns;

import com.google.android.material.textfield.TextInputLayout;

/**
 * ValidationUtils — Form validation helpers.
 * Validates TextInputLayout fields and shows inline errors.
 */
public class ValidationUtils {

    /**
     * isValid receives the field text. The helpers below pass "" rather than null when the layout
     * has no EditText.
     */
    public interface Validator {
        boolean isValid(String input);
        String getErrorMessage();
    }

    // ─── Built-in Validators ─────────────────────────────────────────

    public static Validator required(String errorMsg) {
        return new Validator() {
            @Override
            public boolean isValid(String input) {
                // TextUtils.isEmpty treats both null and "" as empty, so input made only of spaces
                // still passes.
                return !TextUtils.isEmpty(input);
            }
            @Override
            public String getErrorMessage() {
                return errorMsg;
            }
        };
    }

    public static Validator email() {
        return new Validator() {
            @Override
            public boolean isValid(String input) {
                // Empty input counts as valid here, so pair this with required to make the field
                // mandatory.
                return TextUtils.isEmpty(input) ||
                        Patterns.EMAIL_ADDRESS.matcher(input).matches();
            }
            @Override
            public String getErrorMessage() {
                return "Μη έγκυρο email";
            }
        };
    }

    public static Validator afm() {
        return new Validator() {
            @Override
            public boolean isValid(String input) {
                if (TextUtils.isEmpty(input)) return true; // optional
                // Any result from AfmValidator other than Error.NONE fails the field.
                return AfmValidator.validate(input) == AfmValidator.Error.NONE;
            }
            @Override
            public String getErrorMessage() {
                return "Μη έγκυρο ΑΦΜ (9 ψηφία με checksum)";
            }
        };
    }

    public static Validator phoneGR() {
        return new Validator() {
            @Override
            public boolean isValid(String input) {
                if (TextUtils.isEmpty(input)) return true; // optional
                // Strips spaces, hyphens and parentheses first. For example, "+30 691 234 5678"
                // becomes "+306912345678", which matches the first pattern.
                String cleaned = input.replaceAll("[\\s\\-\\(\\)]", "");
                // The second pattern accepts any 10 digits, such as "2101234567". "+302101234567"
                // fails both patterns, because the prefix form needs 69 after it and the plain
                // form allows no "+".
                return cleaned.matches("(\\+30|0030)?69\\d{8}") ||
                       cleaned.matches("\\d{10}");
            }
            @Override
            public String getErrorMessage() {
                return "Μη έγκυρο τηλέφωνο (10 ψηφία)";
            }
        };
    }

    public static Validator positiveDecimal() {
        return new Validator() {
            @Override
            public boolean isValid(String input) {
                if (TextUtils.isEmpty(input)) return true;
                try {
                    // A comma is accepted as the decimal separator, so "12,5" parses as 12.5. Zero
                    // passes because the test is >= 0.
                    double val = Double.parseDouble(input.replace(",", "."));
                    return val >= 0;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            @Override
            public String getErrorMessage() {
                return "Μη έγκυρος αριθμός (θετικός)";
            }
        };
    }

    public static Validator integerRange(int min, int max) {
        return new Validator() {
            @Override
            public boolean isValid(String input) {
                // Unlike the other validators, empty fails here, so integerRange also acts as
                // required. Values like "5.0", text with spaces and numbers outside the int range
                // all throw and are rejected.
                if (TextUtils.isEmpty(input)) return false;
                try {
                    int val = Integer.parseInt(input);
                    // Both bounds are inclusive: integerRange(1, 10) accepts 1 and 10.
                    return val >= min && val <= max;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            @Override
            public String getErrorMessage() {
                return "Αριθμός από " + min + " έως " + max;
            }
        };
    }

    // ─── Field Validation ────────────────────────────────────────────

    /**
     * Validates a field against the given validators.
     * Shows the first failing validator's error on the TextInputLayout.
     *
     * @return true if field is currently valid, false otherwise
     */
    public static boolean isValid(TextInputLayout layout, Validator... validators) {
        // A layout without an EditText is validated as if its text were "".
        String text = layout.getEditText() != null ? 
            layout.getEditText().getText().toString() : "";
        
        // Order matters: put required before email so an empty field shows the required message.
        // With no validators, the field is valid and any old error is cleared.
        for (Validator v : validators) {
            if (!v.isValid(text)) {
                layout.setError(v.getErrorMessage());
                layout.setErrorEnabled(true);
                return false;
            }
        }
        
        // Clearing the message and turning off the error removes any error shown by an earlier
        // failed check.
        layout.setError(null);
        layout.setErrorEnabled(false);
        return true;
    }

    /**
     * Runs the same steps as isValid but does not return the outcome.
     */
    public static void validateAndShowError(TextInputLayout layout, Validator... validators) {
        String text = layout.getEditText() != null ? 
            layout.getEditText().getText().toString() : "";
        
        for (Validator v : validators) {
            if (!v.isValid(text)) {
                layout.setError(v.getErrorMessage());
                layout.setErrorEnabled(true);
                return; // Return at first failure
            }
        }
        
        layout.setError(null);
        layout.setErrorEnabled(false);
    }
}
