package com.lanmerix.easycash.logic;

import static com.lanmerix.easycash.SaleIntegrationSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.SaleIntegrationSetup;
import com.lanmerix.easycash.activities.SaleActivity;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.viewmodels.SaleViewModel;
import com.lanmerix.easycash.workers.OfflineSyncWorker;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.simply.SimplyStandIn;

/**
 * A cash sale rung up on the sale screen is issued through Simply (the stand-in), keeps the MARK,
 * uid and QR URL the provider returned, and ends on the QR dialog with its sync retry enqueued. The checkout's own gates end in SystemHealthManager's myDATA
 * probe, whose address is fixed to the public endpoint, so the test starts the sale the way the
 * quick-sale button does after those gates (SaleViewModel.startSaleProcess).
 */
@RunWith(RobolectricTestRunner.class)
public class SimplyEInvoicingTest {

    private SaleIntegrationSetup setup;
    private SimplyStandIn simply;

    @Before
    public void setUp() throws Exception {
        setup = new SaleIntegrationSetup();
        simply = SimplyStandIn.start(SaleIntegrationSetup.API_KEY);
        setup.providerUrls("simply_base_url_demo", simply.baseUrl());
    }

    @After
    public void tearDown() {
        simply.stop();
        setup.stop();
    }

    @Test
    public void cashSaleIsIssuedThroughSimplyAndKeepsItsMark() throws Exception {
        int cashId = setup.addPaymentMethod("Μετρητά", "cash", "3", null);
        SaleActivity activity = setup.saleScreenWithAmount("124");
        PaymentMethod cash = setup.onDb(() -> setup.db.paymentMethodDao().getById(cashId));

        SaleIntegrationSetup.viewModel(activity).startSaleProcess(cash, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        waitFor(() -> !sales().isEmpty() && "ONLINE_SUCCESS".equals(sales().get(0).syncStatusStr));

        assertEquals(1, simply.documents.size());
        JsonObject sent = simply.documents.get(0);
        assertEquals("11.1", sent.get("InvoiceTypeCode").getAsString());
        assertEquals(124.0, sent.getAsJsonObject("Summary").get("totalGrossValue").getAsDouble(), 0.001);
        Sale sale = sales().get(0);
        assertEquals("400000000000001", sale.invoiceMark);
        assertEquals(40, sale.invoiceUid.length());
        assertEquals(simply.baseUrl() + "qr/" + sale.invoiceUid, sale.qrUrl);
        assertEquals(124.0, sale.totalAmount, 0.001);
        assertEquals(0, sale.transactionFailureStatus);
        // The document number is used up.
        assertEquals(2, (int) setup.onDb(() -> setup.db.documentTypeDao().getByCode("11.1").nextNumber));

        // The sale ends on the QR dialog with the cart cleared, and its sync retry is enqueued.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_qr_code) != null);
        assertTrue(SaleIntegrationSetup.viewModel(activity).getCartItems().getValue().isEmpty());
        List<WorkInfo> retry = WorkManager.getInstance(setup.context)
                .getWorkInfosForUniqueWork("sale_sync_retry_" + sale.id).get();
        assertEquals(1, retry.size());
        assertEquals(WorkInfo.State.ENQUEUED, retry.get(0).getState());
    }

    @Test
    public void refusedProviderKeyLeavesTheSalePendingUntilTheOfflineSyncSendsIt() throws Exception {
        setup.prefs.edit().putString("einvoicing_api_key", "wrong-key").commit();
        int cashId = setup.addPaymentMethod("Μετρητά", "cash", "3", null);
        SaleActivity activity = setup.saleScreenWithAmount("20");
        PaymentMethod cash = setup.onDb(() -> setup.db.paymentMethodDao().getById(cashId));

        SaleIntegrationSetup.viewModel(activity).startSaleProcess(cash, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        waitFor(() -> !sales().isEmpty() && sales().get(0).transactionFailureStatus == 1);

        // The provider check refused the key, so nothing was sent; the sale waits for a resend.
        assertTrue(simply.documents.isEmpty());
        Sale sale = sales().get(0);
        assertEquals("PENDING_PROVIDER_SYNC", sale.syncStatusStr);
        assertEquals("", sale.invoiceMark);
        assertEquals("1", sale.documentNumber);
        assertEquals(2, (int) setup.onDb(() -> setup.db.documentTypeDao().getByCode("11.1").nextNumber));

        // A day later, with the key mended, the offline sync sends it; a sale without its stored
        // invoice is rebuilt from its lines and keeps its own date.
        setup.prefs.edit().putString("einvoicing_api_key", SaleIntegrationSetup.API_KEY).commit();
        sale.timestamp -= 24L * 60 * 60 * 1000;
        sale.invoicePayloadJson = null;
        setup.onDb(() -> {
            setup.db.saleDao().update(sale);
            return null;
        });
        WorkManager.getInstance(setup.context).enqueue(new OneTimeWorkRequest.Builder(OfflineSyncWorker.class).build());
        waitFor(() -> simply.documents.size() == 1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(sale.timestamp)),
                simply.documents.get(0).get("InvoiceDate").getAsString());
    }

    /** The QR dialog's print button, with a network printer whose port is not a number. */
    @Test
    public void printToAPrinterAddressWithABadPortReportsTheAddress() throws Exception {
        int cashId = setup.addPaymentMethod("Μετρητά", "cash", "3", null);
        SaleActivity activity = setup.saleScreenWithAmount("124");
        PaymentMethod cash = setup.onDb(() -> setup.db.paymentMethodDao().getById(cashId));
        SaleViewModel vm = SaleIntegrationSetup.viewModel(activity);
        vm.startSaleProcess(cash, "", 0, "1", "", 0, 0, 0, null, null, null, activity);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_print) != null);
        setup.prefs.edit().putString("printer_type", "ip").putString("printer_ip_address", "127.0.0.1")
                .putString("ip_printer_port", "91OO").commit();

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_print).performClick();
        waitFor(() -> vm.getSaleProcessState().getValue() == SaleViewModel.SaleProcessState.PRINTING_FAILED);
        assertEquals("Μη έγκυρη διεύθυνση εκτυπωτή.", vm.getPrintErrorMessage().getValue());
    }

    private List<Sale> sales() {
        try {
            return setup.onDb(() -> setup.db.saleDao().getAllSales());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
