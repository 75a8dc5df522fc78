/*
 * Checks the receipt SMS path end to end under Robolectric: it starts an SMS API, points the app's
 * SMS preferences at it, stores one sale, opens that sale's detail screen, types a phone number
 * into the prompt and confirms. The test then waits for exactly one message at the API and checks
 * its recipient, sender and text, and then the success toast. The API is stopped in finally, so a
 * failed assertion does not leave it running.
 */
package com.lanmerix.easycash.activities;

import static com.lanmerix.easycash.IntegrationsTestSupport.accept;
import static com.lanmerix.easycash.IntegrationsTestSupport.findEditText;
import static com.lanmerix.easycash.IntegrationsTestSupport.onDb;
import static com.lanmerix.easycash.IntegrationsTestSupport.waitForAlert;
import static com.lanmerix.easycash.IntegrationsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.services.SmsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.sms.SmsApiStandIn;

/** A receipt SMS sent from a sale's detail screen reaches the SMS API with the phone and text. */
@RunWith(RobolectricTestRunner.class)
public class SaleSmsJobTest {

    @Test
    public void receiptSmsReachesTheSmsApi() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Started with the same key and secret that are written to preferences below; sent()
        // records each received message as a map of its fields.
        SmsApiStandIn sms = SmsApiStandIn.start("sms-key", "sms-secret");
        try {
            // commit() writes synchronously, so the values are in place before the activity reads
            // them; PREF_URL sends the app's SMS requests to this API.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("sms_api_key", "sms-key").putString("sms_api_secret", "sms-secret")
                    .putString("sms_sender_name", "EasyShop").putString("company_name", "Καφενείο Ο Γιάννης")
                    .putString(SmsService.PREF_URL, sms.url()).commit();
            Sale sale = new Sale();
            sale.invoiceMark = "400001234567890";
            sale.timestamp = System.currentTimeMillis();
            sale.documentTypeCode = "11.1";
            sale.documentTypeName = "Απόδειξη Λιανικής";
            sale.paymentMethodName = "Μετρητά";
            sale.paymentMethodBehavior = "CASH";
            sale.totalNetValue = 10.08;
            sale.totalVatAmount = 2.42;
            sale.totalGrossAmount = 12.5;
            // onDb runs the insert off the main thread; the returned row id is what the detail
            // screen receives as EXTRA_SALE_ID.
            long saleId = onDb(() -> AppDatabase.getDatabase(context).saleDao().insert(sale));

            // As SalesListActivity opens a sale.
            SaleDetailActivity a = Robolectric.buildActivity(SaleDetailActivity.class,
                    new Intent(context, SaleDetailActivity.class).putExtra(SaleDetailActivity.EXTRA_SALE_ID, saleId))
                    .setup().get();
            // The sale loads asynchronously; a non-empty MARK view shows it has arrived, so the
            // SMS button is pressed only after that.
            waitUntil("the sale on screen", () -> !((TextView) a.findViewById(R.id.tv_sale_detail_mark))
                    .getText().toString().isEmpty());
            a.findViewById(R.id.btn_sale_detail_sms).performClick();
            AlertDialog ask = waitForAlert("the phone number prompt");
            findEditText(ask.getWindow().getDecorView()).setText("691 234 5678");
            accept(ask);

            waitUntil("the SMS at the API", () -> sms.sent().size() == 1);
            Map<String, String> sent = sms.sent().get(0);
            // Spaces are dropped and 30 is put in front: 691 234 5678 becomes 306912345678.
            assertEquals("306912345678", sent.get("to"));
            assertEquals("EasyShop", sent.get("from"));
            // Built from company_name, the gross 12.5 written with two decimals as 12.50, and the
            // sale's invoiceMark as the link.
            assertEquals("Η απόδειξή σας από Καφενείο Ο Γιάννης. Ποσό: 12.50 EUR. Link: 400001234567890", sent.get("text"));
            waitUntil("the success message", () -> a.getString(R.string.msg_sms_sent_success).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            sms.stop();
        }
    }
}
