package com.lanmerix.easycash;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.models.SaleItem;
import com.lanmerix.easycash.persistence.AppDatabase;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared test setup: database work off the main thread, bounded waits, a stored sale. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs database work on a worker thread (Room refuses the main thread) and returns its result. */
    public static <T> T onWorker(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get(10, TimeUnit.SECONDS);
        } finally {
            executor.shutdown();
        }
    }

    /** Idles the main looper until the condition holds, for at most the given time. */
    public static void waitUntil(long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within " + timeoutMs + " ms");
            Thread.sleep(20);
        }
    }

    /**
     * Stores a cash receipt of two lines (2 x Espresso at 1.50 net, 1 x Croissant at 2.00 net, VAT 24%)
     * with the given MARK and returns its id.
     */
    public static long storeSale(String mark) throws Exception {
        Sale sale = new Sale();
        sale.invoiceMark = mark;
        sale.invoiceUid = "UID-" + mark;
        sale.qrUrl = "http://127.0.0.1/receipt/" + mark;
        sale.timestamp = System.currentTimeMillis();
        sale.createdAtTimestamp = sale.timestamp;
        sale.paymentMethodName = "Μετρητά";
        sale.paymentMethodBehavior = "CASH";
        sale.paymentMethodCode = "3";
        sale.documentTypeCode = "11.1";
        sale.documentTypeName = "ΑΠΟΔΕΙΞΗ ΛΙΑΝΙΚΗΣ";
        sale.documentTypeSeries = "A";
        sale.documentNumber = "17";
        sale.totalNetValue = 5.00;
        sale.totalVatAmount = 1.20;
        sale.totalGrossAmount = 6.20;
        sale.totalAmount = 6.20;
        return onWorker(() -> {
            AppDatabase db = AppDatabase.getDatabase(RuntimeEnvironment.getApplication());
            long id = db.saleDao().insert(sale);
            db.saleDao().insertAll(Arrays.asList(item(id, "Espresso", 2, 3.00, 0.72), item(id, "Croissant", 1, 2.00, 0.48)));
            return id;
        });
    }

    private static SaleItem item(long saleId, String name, double quantity, double net, double vat) {
        SaleItem item = new SaleItem();
        item.saleId = saleId;
        item.departmentId = 1;
        item.name = name;
        item.quantity = quantity;
        item.price = net;
        item.unitPrice = net / quantity;
        item.vatPercentage = 0.24;
        item.vatAmount = vat;
        item.mydataVatCategoryId = 1;
        return item;
    }

    /** The text of every page of a PDF, read back with OpenPDF's extractor. */
    public static String pdfText(File file) throws Exception {
        PdfReader reader = new PdfReader(file.getAbsolutePath());
        try {
            PdfTextExtractor extractor = new PdfTextExtractor(reader);
            StringBuilder text = new StringBuilder();
            for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                text.append(extractor.getTextFromPage(page)).append('\n');
            }
            return text.toString();
        } finally {
            reader.close();
        }
    }
}
