/*
 * Stores one sale through TestSupport.storeSale, opens ReportsActivity and waits for the gross
 * total of 6.20 to appear. It then presses share and reads back the PDF named in the SEND intent
 * inside the chooser. TestSupport.pdfText extracts the text, which is checked for the report
 * title, today's date as dd/MM/yyyy and the total.
 */
package com.lanmerix.easycash.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The reports screen's share action writes today's report as a PDF. */
@RunWith(RobolectricTestRunner.class)
public class ReportsPdfTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void shareWritesTodaysReportPdf() throws Exception {
        TestSupport.storeSale("500001");
        ReportsActivity activity = Robolectric.buildActivity(ReportsActivity.class, new Intent(app, ReportsActivity.class)).setup().get();
        TextView gross = activity.findViewById(R.id.tv_total_gross);
        // Waiting for the total before sharing ensures the report data has loaded before the PDF
        // is written.
        TestSupport.waitUntil(5000, () -> gross.getText().toString().startsWith("6.20"));

        activity.findViewById(R.id.btn_share_report).performClick();
        // A one-element array lets the lambda keep the started intent while the wait condition
        // tests it.
        Intent[] chooser = new Intent[1];
        TestSupport.waitUntil(10000, () -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);

        // The started activity is a chooser, and the actual SEND intent sits in its EXTRA_INTENT.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PDF is looked up in the external cache directory by the last path segment of the
        // shared URI.
        String text = TestSupport.pdfText(new File(app.getExternalCacheDir(), pdf.getLastPathSegment()));
        assertTrue(text, text.contains("ΟΙΚΟΝΟΜΙΚΗ ΑΝΑΦΟΡΑ ΠΩΛΗΣΕΩΝ"));
        assertTrue(text, text.contains(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date())));
        assertTrue(text, text.contains("6.20"));
    }
}
