package com.lanmerix.easycash;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** Shared steps of the integration job tests: off-main-thread database calls and a bounded wait. */
public final class IntegrationsTestSupport {

    private static final ExecutorService DB = Executors.newSingleThreadExecutor();

    private IntegrationsTestSupport() {}

    /** Runs a Room call off the main thread (Room refuses it there) and returns its result. */
    public static <T> T onDb(Callable<T> call) throws Exception {
        return DB.submit(call).get();
    }

    /** Idles the main looper until the condition holds, for at most five seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        Dialog last = ShadowDialog.getLatestDialog();
        android.widget.TextView msg = last != null ? last.findViewById(android.R.id.message) : null;
        fail("Timed out waiting for " + what + (msg != null && last.isShowing() ? " (dialog: " + msg.getText() + ")" : ""));
    }

    /** Waits for an alert with a positive button (not the app's loading dialog) and returns it. */
    public static AlertDialog waitForAlert(String what) throws InterruptedException {
        waitUntil(what, () -> positive(ShadowDialog.getLatestDialog()) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the alert's positive button and lets the click, which the alert posts, run. */
    public static void accept(AlertDialog alert) {
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first EditText in a view tree, e.g. the input an alert was built with. */
    public static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Button positive(Dialog dialog) {
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) return null;
        Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        return button != null && button.getVisibility() == View.VISIBLE ? button : null;
    }
}
