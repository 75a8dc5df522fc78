/*
 * Sends a receipt SMS through SmsService using credentials and a sender name kept in default
 * SharedPreferences, with a loading dialog shown while the request runs on a background thread.
 * The result is reported with a toast posted back to the UI thread through the Activity that the
 * Context must be.
 */
package com.lanmerix.easycash.logic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.services.SmsService;
import com.lanmerix.easycash.utils.LoadingDialog;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmsManager {

    private final Context context;
    private final SharedPreferences sharedPreferences;

    public SmsManager(Context context) {
        this.context = context;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Call from the UI thread: the toast and dialog are shown directly before the background work
     * starts.
     */
    public void sendReceiptSms(String customerPhone, String deliveryNoteMark, double totalAmount) {
        String apiKey = sharedPreferences.getString("sms_api_key", "");
        String apiSecret = sharedPreferences.getString("sms_api_secret", "");
        String sender = sharedPreferences.getString("sms_sender_name", "");

        // The secret is not checked here, so an empty secret is still passed to SmsService.
        if (apiKey.isEmpty() || sender.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.msg_configure_sms_settings), Toast.LENGTH_LONG).show();
            return;
        }

        // Locale.US keeps a dot as the decimal separator, so a total of 12.5 is written as
        // "12.50"; the link slot receives the delivery note mark as given.
        String msg = String.format(Locale.US,
                "Η απόδειξή σας από %1$s. Ποσό: %2$.2f EUR. Link: %3$s",
                sharedPreferences.getString("company_name", "Η Επιχείρησή σας"),
                totalAmount,
                deliveryNoteMark);

        LoadingDialog smsProgressDialog = new LoadingDialog(context);
        smsProgressDialog.show(context.getString(R.string.msg_sending_sms_please_wait));

        // A new executor per call; shutdown after submission lets the queued send finish and then
        // releases the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(() -> {
            SmsService api = new SmsService(context);
            boolean success = api.sendSms(apiKey, apiSecret, sender, customerPhone, msg);

            ((Activity) context).runOnUiThread(() -> {
                smsProgressDialog.dismiss();
                if (success) {
                    Toast.makeText(context, context.getString(R.string.msg_sms_sent_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.msg_sms_send_failed), Toast.LENGTH_LONG).show();
                }
            });
        });
        executor.shutdown();
    }
}
