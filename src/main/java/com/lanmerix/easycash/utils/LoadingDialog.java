/*
 * Wraps a non-cancelable Material alert dialog built from the dialog_loading layout. It shows a
 * progress message, an optional title and an optional cancel button. View references are looked up
 * once in the constructor, so setTitle, setMessage and setCancelEnabled work before or while the
 * dialog is showing. show and dismiss guard against finishing activities and window-manager
 * errors, so callers can use them from lifecycle callbacks without extra checks.
 */
package com.lanmerix.easycash.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.lanmerix.easycash.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class LoadingDialog {
    /**
     * Built once in the constructor, and show and dismiss reuse the same instance.
     */
    private final AlertDialog dialog;
    private final TextView titleTextView;
    private final TextView messageTextView;
    /**
     * Kept only to check whether an Activity is finishing before the dialog is shown.
     */
    private final Context context;
    private final MaterialButton cancelButton;

    public LoadingDialog(Context context) {
        this.context = context;
        // Φόρτωση του custom layout μέσω inflater
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        titleTextView = dialogView.findViewById(R.id.loading_title);
        messageTextView = dialogView.findViewById(R.id.loading_message);
        cancelButton = dialogView.findViewById(R.id.loading_cancel_btn);
        
        // Δημιουργία Κουτιού Διαλόγου
        dialog = new MaterialAlertDialogBuilder(context)
                .setView(dialogView)
                .setCancelable(false)
                .create();
        
        // The transparent window background lets only the layout's own background show.
        // setCancelable(false) above means the back button and outside taps do not close the
        // dialog.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Ορίζει αν το dialog προβάλλει cancel κουμπί. Με πάτημα του κουμπιού
     * καλείται το {@code onCancel}, αν δεν είναι null.
     */
    public void setCancelEnabled(boolean enabled, @Nullable Runnable onCancel) {
        // If the layout has no cancel button, this call does nothing.
        if (cancelButton == null) return;
        if (enabled) {
            cancelButton.setVisibility(View.VISIBLE);
            // The button only runs onCancel. Closing the dialog is left to the callback, for
            // example by calling dismiss.
            cancelButton.setOnClickListener(v -> {
                if (onCancel != null) onCancel.run();
            });
        } else {
            cancelButton.setVisibility(View.GONE);
            cancelButton.setOnClickListener(null);
        }
    }

    /**
     * Εμφανίζει το παράθυρο με μήνυμα. Ο τίτλος μένει όπως ορίστηκε
     * από προηγούμενη κλήση setTitle.
     */
    public void show(String message) {
        // A finishing or destroyed Activity would make show throw, so the call is skipped.
        if (isContextInvalid()) return;
        
        // A null message keeps whatever text was set before.
        if (message != null) {
            messageTextView.setText(message);
        }

        try {
            // A second show call does not stack another dialog; it only updates the message.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Εμφανίζει το παράθυρο με τίτλο και μήνυμα.
     */
    public void show(String title, String message) {
        setTitle(title);
        show(message);
    }

    /** Ορίζει προαιρετικό τίτλο πάνω από το μήνυμα προόδου. */
    public void setTitle(@Nullable String title) {
        if (titleTextView == null) return;
        // A null or empty title hides the title view and clears its text.
        if (title != null && !title.isEmpty()) {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setText("");
            titleTextView.setVisibility(View.GONE);
        }
    }

    public void setMessage(String message) {
        if (messageTextView != null) {
            messageTextView.setText(message);
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        // Exceptions from a dialog whose window is already gone are swallowed, so dismiss can be
        // called at any point in the lifecycle without throwing.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException ignored) {
            // Το dialog δεν ήταν συνδεδεμένο με τον window manager εκείνη τη στιγμή
        } catch (Exception ignored) {
            // Σιωπηρή απόρριψη για άλλα σφάλματα
        }
    }

    private boolean isContextInvalid() {
        if (context == null) return true;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        // A non-Activity context, such as the application context, is always treated as valid.
        return false;
    }
}
