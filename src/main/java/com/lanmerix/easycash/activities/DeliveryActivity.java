/*
 * Runs delivery-note workflows against the dispatch client. It lists local dispatch sales and
 * polls each one's remote status, and it turns a scanned code, a typed QR link or a tapped list
 * row into a dialog of the actions allowed for that note. Every entry path fills the shared
 * scannedQrUrl, scannedInvoiceMark, isCurrentNoteIssuer and currentNoteDocType fields before the
 * status check or action dialog reads them. A note counts as the issuer's when a local Sale exists
 * for its MARK. Each network or database call runs on a fresh background executor and posts its
 * result back with runOnUiThread, dismissing the loading dialog and refreshing the list after a
 * success.
 */
package com.lanmerix.easycash.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.fiscal.mydatadispatch.MyDataDispatchClient;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.ConfirmDeliveryOutcomeRequest;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.ConfirmDeliveryOutcomeResponse;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.ConfirmDeliveryReturnRequest;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.GetDeliveryNoteStatusRequest;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.GetDeliveryNoteStatusResponse;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.RegisterTransferRequest;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.RegisterTransferResponse;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.RejectDeliveryNoteRequest;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.RejectDeliveryNoteResponse;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.lanmerix.easycash.utils.BarcodeScannerHelper;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.LoadingDialog;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * DeliveryActivity - UI for delivery note operations:
 * dispatch sales list, pick delivery (scan/URL) and start delivery (scan).
 */
public class DeliveryActivity extends BaseActivity implements BarcodeScannerHelper.ScanListener {

    private static final String TAG = "DeliveryActivity";
    /**
     * Matched in onActivityResult so that only results coming back from BarcodeScannerActivity are
     * treated as scans.
     */
    private static final int REQUEST_CODE_BARCODE_SCAN = 1001;

    /**
     * Shared instance from getInstance that every remote call here goes through; checkCredentials
     * gates the user-started flows on its hasCredentials result.
     */
    private MyDataDispatchClient myDataClient;
    /**
     * Set in onCreate but used only by the local update after a cancel; the other reads call
     * AppDatabase.getDatabase again inside their background tasks.
     */
    private AppDatabase db;
    /**
     * A single dialog reused by every remote call. It is shown before the background work starts
     * and dismissed on the UI thread on success, error response and exception alike, so none of
     * those paths leaves it on screen.
     */
    private LoadingDialog loadingDialog;

    // Dispatch list UI (Issuer)
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shown only while the per-sale status polling runs, and hidden again once every poll thread
     * has counted down the latch.
     */
    private View progressPolling;
    private RecyclerView rvDispatchSales;
    /**
     * Receives the dispatch sales first, then gets each row's status by list position as each poll
     * finishes.
     */
    private DispatchSalesAdapter dispatchSalesAdapter;

    // Cards
    private MaterialCardView cardPickDelivery;
    private MaterialCardView cardStartDelivery;
    private MaterialButton btnPickDelivery;
    private MaterialButton btnStartDelivery;

    // Current scanned/imported delivery note
    private String scannedQrUrl;
    /**
     * Kept as a string; requests that need a number parse it with Long.parseLong, so a non-numeric
     * value makes those calls throw into their catch blocks and show an error toast.
     */
    private String scannedInvoiceMark;
    /**
     * True when a local Sale carries the current MARK; it decides between the issuer status dialog
     * and the recipient dialog, and which buttons the status dialog offers.
     */
    private boolean isCurrentNoteIssuer = false;
    /**
     * documentTypeCode of the matching local sale, or null when there is none; it is compared with
     * "9.3" to decide whether cancellation is offered.
     */
    private String currentNoteDocType = null;

    // Transfer data
    private String vehicleNumber;
    /**
     * 1-based index into the transport type labels. It is 2 by default and whenever the chosen
     * text matches no label.
     */
    private int transportType = 2;
    private String carrierVatNumber;
    /**
     * Stored as null rather than an empty string when the user leaves the field blank, so the
     * request carries null for it.
     */
    private String pNumber;
    /**
     * Reset to an empty list by the vehicle dialog before each transfer, so
     * performRegisterTransfer attaches no packings declaration when started from there.
     */
    private List<RegisterTransferRequest.PackageDetail> packings;

    // Dialog tracking
    private AlertDialog currentActionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery);

        db = AppDatabase.getDatabase(this);

        // Order matters: the views and adapter must exist before loadDispatchSales posts data to
        // them, and the client must be set before click listeners or status polling use it.
        setupToolbar();
        initViews();
        initMyDataClient();
        setupClickListeners();
        setupHardwareScanner();
        loadDispatchSales();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_delivery);
        }
    }

    private void initViews() {
        cardPickDelivery = findViewById(R.id.card_pick_delivery);
        cardStartDelivery = findViewById(R.id.card_start_delivery);
        btnPickDelivery = findViewById(R.id.btn_pick_delivery);
        btnStartDelivery = findViewById(R.id.btn_start_delivery);

        progressPolling = findViewById(R.id.progress_polling);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        rvDispatchSales = findViewById(R.id.rv_dispatch_sales);
        rvDispatchSales.setLayoutManager(new LinearLayoutManager(this));
        dispatchSalesAdapter = new DispatchSalesAdapter(this::onDispatchSaleClick);
        rvDispatchSales.setAdapter(dispatchSalesAdapter);

        dispatchSalesAdapter.setRecyclerView(rvDispatchSales);

        swipeRefreshLayout.setOnRefreshListener(this::refreshDispatchList);
        swipeRefreshLayout.setColorSchemeResources(R.color.brand_primary);

        loadingDialog = new LoadingDialog(this);
    }

    private void initMyDataClient() {
        myDataClient = MyDataDispatchClient.getInstance(this);
        // Missing credentials are only logged here so the list screen still opens. The buttons are
        // blocked later by checkCredentials, while polling without credentials ends with status 0
        // on its error paths.
        if (!myDataClient.hasCredentials()) {
            LogHelper.w(TAG, "AADE credentials not configured. Dispatch features will not work until configured.");
        }
    }

    private void setupClickListeners() {
        // Both buttons check credentials first. Pick opens the manual-or-scan dialog, and start
        // goes straight to the camera scanner with its own scan mode extra.
        btnPickDelivery.setOnClickListener(v -> {
            if (!checkCredentials()) return;
            showPickDeliveryDialog();
        });

        btnStartDelivery.setOnClickListener(v -> {
            if (!checkCredentials()) return;
            launchBarcodeScanner("SCAN_DELIVERY_NOTE_FOR_START");
        });
    }

    // ==================== Dispatch List ====================

    private void loadDispatchSales() {
        // Delegates to refreshDispatchList. The same refresh also runs from onResume,
        // swipe-to-refresh and after every successful action.
        refreshDispatchList();
    }

    /**
     * Works in two stages. A single background thread reads the dispatch sales and shows them.
     * Then, if there are any, a pool task starts one thread per sale to query its remote status
     * and waits on a latch, so the polling indicator and refresh spinner are cleared only after
     * all queries end. With no sales the spinner is cleared at once.
     */
    private void refreshDispatchList() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            List<Sale> dispatchSales = AppDatabase.getDatabase(this).saleDao().getDispatchSales();
            runOnUiThread(() -> {
                dispatchSalesAdapter.setData(dispatchSales);
                // The indicator appears only when there is something to poll, matching the branch
                // below that later hides it.
                if (!dispatchSales.isEmpty() && progressPolling != null) {
                    progressPolling.setVisibility(View.VISIBLE);
                }
            });

            if (!dispatchSales.isEmpty()) {
                // The pool runs a single coordinating task. The status queries run on plain
                // threads started inside it, one per sale, so three sales mean three concurrent
                // requests.
                ExecutorService pollExecutor = Executors.newFixedThreadPool(5);
                pollExecutor.execute(() -> {
                    // Start concurrent API calls for each delivery note status
                    CountDownLatch latch = new CountDownLatch(dispatchSales.size());

                    for (int i = 0; i < dispatchSales.size(); i++) {
                        // pos is captured per iteration so each result lands on the row that was
                        // polled, whatever order the threads finish in.
                        final int pos = i;
                        Sale sale = dispatchSales.get(i);
                        new Thread(() -> {
                            try {
                                Long mark = null;
                                // Sales without a numeric MARK skip the network call. For example,
                                // "abc" fails parseLong, mark stays null, and the row gets status
                                // 0.
                                if (sale.invoiceMark != null && !sale.invoiceMark.isEmpty()) {
                                    try {
                                        mark = Long.parseLong(sale.invoiceMark);
                                    } catch (NumberFormatException ignored) {
                                    }
                                }

                                if (mark != null) {
                                    GetDeliveryNoteStatusRequest req =
                                            new GetDeliveryNoteStatusRequest.Builder().mark(mark).build();
                                    GetDeliveryNoteStatusResponse resp =
                                            myDataClient.getDeliveryNoteStatus(req);
                                    // A failed response or one without a status maps to 0, the
                                    // same value used for a missing MARK and for exceptions.
                                    final int status =
                                            (resp.isSuccess() && resp.status != null) ? resp.status : 0;
                                    runOnUiThread(() -> dispatchSalesAdapter.updateStatus(pos, status));
                                } else {
                                    runOnUiThread(() -> dispatchSalesAdapter.updateStatus(pos, 0));
                                }
                            } catch (Exception e) {
                                LogHelper.e(TAG, "Error polling status for sale " + sale.id, e);
                                runOnUiThread(() -> dispatchSalesAdapter.updateStatus(pos, 0));
                            } finally {
                                // Counting down in finally guarantees the latch reaches zero even
                                // when a query throws, so the await below returns once all threads
                                // end.
                                latch.countDown();
                            }
                        }).start();
                    }

                    // Wait for all tasks to finish
                    try {
                        // An interrupt ends the wait early; the UI cleanup below still runs either
                        // way.
                        latch.await();
                    } catch (InterruptedException ignored) {
                    }

                    runOnUiThread(() -> {
                        if (progressPolling != null) progressPolling.setVisibility(View.GONE);
                        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
                    });
                });
                pollExecutor.shutdown();
            } else {
                runOnUiThread(() -> {
                    if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
                });
            }
        });
        executor.shutdown();
    }

    private void onDispatchSaleClick(Sale sale) {
        // Issuer clicks on a local dispatch sale -> show status + actions
        scannedInvoiceMark = sale.invoiceMark;
        scannedQrUrl = sale.qrUrl;
        checkDeliveryNoteStatusAndShowOptions(sale);
    }

    // ==================== Credentials ====================

    private boolean checkCredentials() {
        // Shows a dialog that leads to EInvoicingSettingsActivity and returns false so the caller
        // aborts; returns true when credentials exist.
        if (!myDataClient.hasCredentials()) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.title_delivery_missing_credentials)
                    .setMessage(R.string.msg_aade_credentials_missing)
                    .setPositiveButton(R.string.action_go_to_settings, (dialog, which) -> {
                        Intent intent = new Intent(this, EInvoicingSettingsActivity.class);
                        startActivity(intent);
                    })
                    .setNegativeButton(R.string.action_cancel_dialog, null)
                    .show();
            return false;
        }
        return true;
    }

    // ==================== Barcode Scanner ====================

    private void launchBarcodeScanner(String scanMode) {
        // The mode string travels as the "scan_mode" extra, and the result returns through
        // onActivityResult under REQUEST_CODE_BARCODE_SCAN.
        Intent intent = new Intent(this, BarcodeScannerActivity.class);
        intent.putExtra("scan_mode", scanMode);
        startActivityForResult(intent, REQUEST_CODE_BARCODE_SCAN);
    }

    /**
     * Registers this activity as the listener on the shared helper singleton and attaches hardware
     * scanner input to the content view; onDestroy clears the listener again.
     */
    private void setupHardwareScanner() {
        View rootView = findViewById(android.R.id.content);
        if (rootView != null) {
            BarcodeScannerHelper.getInstance().setScanListener(this);
            BarcodeScannerHelper.getInstance().attachHardwareScannerListener(rootView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with a non-empty "barcode_value" extra are processed; cancelled
        // scans and empty values are ignored.
        if (requestCode == REQUEST_CODE_BARCODE_SCAN && resultCode == RESULT_OK && data != null) {
            String barcodeValue = data.getStringExtra("barcode_value");
            if (barcodeValue != null && !barcodeValue.isEmpty()) {
                onBarcodeScanned(barcodeValue);
            }
        }
    }

    @Override
    public void onBarcodeScanned(String barcode) {
        // Posts to the UI thread so processing, which shows dialogs, always runs there, whichever
        // thread delivered the scan.
        runOnUiThread(() -> processScannedQrCode(barcode));
    }

    /**
     * Normalises the scan into a QR URL and pulls the MARK from it. If a MARK is found, a local
     * sale is looked up by it on a background thread, and a hit makes the current user the issuer.
     * Without a MARK the note is treated as the recipient's directly.
     */
    private void processScannedQrCode(String qrCodeContent) {
        LogHelper.d(TAG, "Scanned QR code: " + qrCodeContent);

        scannedQrUrl = extractQrUrlFromContent(qrCodeContent);
        scannedInvoiceMark = extractMarkFromQrUrl(scannedQrUrl);

        LogHelper.d(TAG, "Extracted qrUrl: " + scannedQrUrl + ", invoiceMark: " + scannedInvoiceMark);

        if (scannedInvoiceMark != null && !scannedInvoiceMark.isEmpty()) {
            Executors.newSingleThreadExecutor().execute(() -> {
                    Sale localSale = AppDatabase.getDatabase(this).saleDao().getSaleByInvoiceMark(scannedInvoiceMark);
                    runOnUiThread(() -> {
                        isCurrentNoteIssuer = (localSale != null);
                        currentNoteDocType = (localSale != null) ? localSale.documentTypeCode : null;
                        showActionSelectionDialog();
                    });
            });
        } else {
            isCurrentNoteIssuer = false;
            currentNoteDocType = null;
            showActionSelectionDialog();
        }
    }

    private String extractQrUrlFromContent(String content) {
        if (content.startsWith("http://") || content.startsWith("https://")) {
            return content;
        }
        if (content.matches("\\d+")) {
            return "https://www.aade.gr/MyData/qr?MARK=" + content;
        }
        return content;
    }

    /**
     * Returns the text after the first "MARK=" up to the next "&", or to the end of the string;
     * for example "...?MARK=400&x=1" yields "400". Returns null for null input or when there is no
     * MARK=. The result is not checked to be numeric.
     */
    private String extractMarkFromQrUrl(String qrUrl) {
        if (qrUrl == null) return null;
        int markIndex = qrUrl.indexOf("MARK=");
        if (markIndex >= 0) {
            // 5 skips the length of "MARK=" itself.
            String markPart = qrUrl.substring(markIndex + 5);
            int endIndex = markPart.indexOf("&");
            if (endIndex >= 0) {
                markPart = markPart.substring(0, endIndex);
            }
            return markPart;
        }
        return null;
    }

    /**
     * Resolves the delivery note QR link.
     * Prefers the stored scannedQrUrl; only when a MARK alone is known
     * a QR link is built from it.
     */
    private String resolveQrUrl() {
        if (scannedQrUrl != null && !scannedQrUrl.isEmpty()) {
            return scannedQrUrl;
        }
        // Parsing and re-printing normalises the MARK, so "007" produces a link ending in MARK=7.
        // A non-numeric MARK yields null, and the request is then built without a QR link.
        if (scannedInvoiceMark != null && !scannedInvoiceMark.isEmpty()) {
            try {
                long mark = Long.parseLong(scannedInvoiceMark);
                return "https://www.aade.gr/MyData/qr?MARK=" + mark;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    // ==================== Pick Delivery Dialog (Recipient) ====================

    private void showPickDeliveryDialog() {
        // Recipient entry by typed URL. The scan button only launches the scanner, and its result
        // reaches processScannedQrCode through onActivityResult, separately from this dialog's
        // confirm button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_pick_delivery);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_pick_delivery, null);
        builder.setView(dialogView);

        MaterialButton btnScanQr = dialogView.findViewById(R.id.btn_scan_qr);
        TextInputEditText etQrUrl = dialogView.findViewById(R.id.et_qr_url);

        btnScanQr.setOnClickListener(v -> {
            launchBarcodeScanner("SCAN_DELIVERY_NOTE_FOR_PICKUP");
        });

        builder.setPositiveButton(R.string.action_confirm, (dialog, which) -> {
            String qrUrlStr = etQrUrl.getText().toString().trim();
            // Returning here ends the click handler; the AlertDialog button still closes the
            // dialog, so the user has to reopen it to try again.
            if (TextUtils.isEmpty(qrUrlStr)) {
                Toast.makeText(this, getString(R.string.fmt_field_required, "AADE QR URL"),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            scannedQrUrl = qrUrlStr;
            // The MARK is null when the URL has no MARK= part; in that case the later recipient
            // dialog shows no MARK line.
            scannedInvoiceMark = extractMarkFromQrUrl(scannedQrUrl);

            Executors.newSingleThreadExecutor().execute(() -> {
                Sale localSale = AppDatabase.getDatabase(this).saleDao().getSaleByInvoiceMark(scannedInvoiceMark);
                runOnUiThread(() -> {
                    isCurrentNoteIssuer = (localSale != null);
                    currentNoteDocType = (localSale != null) ? localSale.documentTypeCode : null;
                    showActionSelectionDialog();
                });
            });
        });

        builder.setNegativeButton(R.string.action_cancel_dialog, null);
        builder.show();
    }

    // ==================== Dynamic Action Dialog ====================

    private void showActionSelectionDialog() {
        // At least a URL or a MARK is needed; with both empty the scan is reported as invalid.
        if (TextUtils.isEmpty(scannedQrUrl) && TextUtils.isEmpty(scannedInvoiceMark)) {
            Toast.makeText(this, R.string.msg_invalid_qr_code, Toast.LENGTH_SHORT).show();
            return;
        }

        // Issuers get a live status lookup with status-dependent actions; recipients get a fixed
        // dialog without any status query.
        if (isCurrentNoteIssuer) {
            checkDeliveryNoteStatusAndShowOptions();
        } else {
            showRecipientActionDialog();
        }
    }

    /**
     * Shows recipient-side dialog with limited actions:
     * confirm delivery (full or partial) or reject.
     */
    private void showRecipientActionDialog() {
        // The buttons end up as: neutral confirms full delivery, negative opens the partial entry,
        // and positive rejects. The later setPositiveButton call replaces the close button set on
        // the builder above.
        String message = getString(R.string.msg_recipient_delivery_note_pending);

        // The MARK line is added only when a MARK was extracted; a note known only by URL shows
        // the base message.
        if (scannedInvoiceMark != null) {
            message += "\n\nMARK: " + scannedInvoiceMark;
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.title_delivery_note_details)
                .setMessage(message)
                .setPositiveButton(R.string.action_close, null);

        // Confirm delivery (full)
        builder.setNeutralButton(R.string.action_confirm_delivery_full,
                (dialog, which) -> confirmDeliveryOutcome("FULL", false, null));

        // Partial delivery
        builder.setNegativeButton(R.string.action_confirm_delivery_partial,
                (dialog, which) -> showPartialDeliveryDialog());

        // Reject delivery
        builder.setPositiveButton(R.string.action_reject_delivery,
                (dialog, which) -> showRejectionReasonDialog());

        currentActionDialog = builder.show();
    }

    private void checkDeliveryNoteStatusAndShowOptions() {
        // Queries status by MARK on a background thread. A null MARK sends a request without a
        // mark, and a non-numeric one throws inside the try and is shown as an error toast.
        loadingDialog.show(getString(R.string.msg_checking_delivery_status));

        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                GetDeliveryNoteStatusRequest request = new GetDeliveryNoteStatusRequest.Builder()
                        .mark(scannedInvoiceMark != null ? Long.valueOf(Long.parseLong(scannedInvoiceMark)) : null)
                        .build();

                GetDeliveryNoteStatusResponse response = myDataClient.getDeliveryNoteStatus(request);

                runOnUiThread(() -> {
                    loadingDialog.dismiss();

                    if (response.isSuccess()) {
                        if (response.qrUrl != null && !response.qrUrl.isEmpty()) {
                            // Overwrites any scanned or stored URL with the server's link.
                            // resolveQrUrl prefers scannedQrUrl, so later confirm, return and
                            // transfer calls use this link.
                            scannedQrUrl = response.qrUrl;
                        }
                        showStatusAndActionDialog(response);
                    } else {
                        Toast.makeText(this, "Σφάλμα: " + response.getErrorMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                });

            } catch (Exception e) {
                LogHelper.e(TAG, "Error checking delivery note status", e);
                runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    Toast.makeText(this, "Σφάλμα ελέγχου κατάστασης: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * Check status for a specific dispatch sale and show appropriate options.
     */
    private void checkDeliveryNoteStatusAndShowOptions(Sale sale) {
        // A MARK is required to query the status
        String invoiceMarkStr = sale.invoiceMark;
        // Without a MARK no status query is possible, so a tap on such a row stops with the
        // invalid-code toast.
        if (invoiceMarkStr != null && !invoiceMarkStr.isEmpty()) {
            scannedInvoiceMark = invoiceMarkStr;
        } else {
            Toast.makeText(this, R.string.msg_invalid_qr_code, Toast.LENGTH_SHORT).show();
            return;
        }

        scannedQrUrl = sale.qrUrl;
        // Rows come from the local dispatch list, so they are always treated as the issuer's
        // notes.
        isCurrentNoteIssuer = true;
        currentNoteDocType = sale.documentTypeCode;

        checkDeliveryNoteStatusAndShowOptions();
    }

    private void showStatusAndActionDialog(GetDeliveryNoteStatusResponse response) {
        // The message holds the status description and, when present, one line per lifecycle event
        // with its type, timestamp and actor VAT.
        String message = getString(R.string.msg_delivery_note_status_fmt, response.getStatusDescription());

        if (response.lifecycleHistory != null && !response.lifecycleHistory.isEmpty()) {
            message += "\n\n" + getString(R.string.label_lifecycle_history) + ":\n";
            for (GetDeliveryNoteStatusResponse.DeliveryEvent event : response.lifecycleHistory) {
                message += "• " + event.eventType + " - " + event.eventTimestamp
                        + " (ΑΦΜ: " + event.actorVat + ")\n";
            }
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.title_delivery_note_details)
                .setMessage(message)
                .setPositiveButton(R.string.action_close, null);

        // Available for any party when in status 3 or 5:
        // - Confirm delivery (full or partial)
        int status = response.status != null ? response.status : 0;
        // Each button slot keeps only the last listener set on it, so the last matching block
        // below decides each slot. An issuer at status 3 gets neutral full confirm, negative
        // partial and positive confirm return. A recipient at status 3 gets neutral full confirm,
        // negative reject (replacing partial) and positive close. An unknown status of 0 leaves
        // only close.
        if (status == 3 || status == 5) {
            builder.setNeutralButton(R.string.action_confirm_delivery_full,
                    (dialog, which) -> confirmDeliveryOutcome("FULL", false, null));
            builder.setNegativeButton(R.string.action_confirm_delivery_partial,
                    (dialog, which) -> showPartialDeliveryDialog());
        }

        // Available for RECIPIENT when in status 1, 3 or 5 - reject:
        if (!isCurrentNoteIssuer) {
            // Rejection is offered only to recipients; on statuses 3 and 5 it takes the negative
            // slot from the partial confirmation.
            if (status == 1 || status == 3 || status == 5) {
                builder.setNegativeButton(R.string.action_reject_delivery,
                        (dialog, which) -> showRejectionReasonDialog());
            }
        }

        // Available for ISSUER ONLY on document type 9.3 notes in status 1 - cancel:
        if (isCurrentNoteIssuer && "9.3".equals(currentNoteDocType) && status == 1) {
            // At status 1 the issuer of a "9.3" note gets cancel in the positive slot. The return
            // block below never fires at status 1, so nothing replaces it.
            builder.setPositiveButton(R.string.action_cancel_delivery_note,
                    (dialog, which) -> showCancelConfirmationDialog());
        }

        // Available when in status 1 - start the transfer:
        if (status == 1) {
            // The block above that sets the neutral slot never matches status 1, so at status 1
            // the neutral slot always holds start transfer, for issuer and recipient alike.
            builder.setNeutralButton(R.string.action_start_transfer,
                    (dialog, which) -> showVehicleInfoDialog());
        }

        // Available for ISSUER ONLY when in status 3, 4, 7 or 9 - confirm return:
        if (isCurrentNoteIssuer && (status == 4 || status == 7 || status == 3 || status == 9)) {
            // For an issuer on these statuses the positive slot becomes confirm return, replacing
            // close.
            builder.setPositiveButton(R.string.action_confirm_return,
                    (dialog, which) -> confirmDeliveryReturn());
        }

        currentActionDialog = builder.show();
    }

    // ==================== Start Transfer ====================

    private void showVehicleInfoDialog() {
        // Collects the transfer details into the shared fields and then calls
        // performRegisterTransfer. Carrier VAT is prefilled from the company_vat_number preference
        // and the vehicle from the first saved vehicle.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_vehicle_info);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_vehicle_info, null);
        builder.setView(dialogView);

        AutoCompleteTextView actvVehicleNumber = dialogView.findViewById(R.id.actv_vehicle_number);
        TextInputLayout layoutVehicleNumber =
                dialogView.findViewById(R.id.layout_vehicle_number);
        AutoCompleteTextView actvTransportType = dialogView.findViewById(R.id.actv_transport_type);
        TextInputEditText etCarrierVat = dialogView.findViewById(R.id.et_carrier_vat);
        TextInputEditText etPNumber = dialogView.findViewById(R.id.et_p_number);

        // Setup transport type masterdata
        String[] transportTypes = ConfigProvider.getLabels(this, "transport_type", R.array.transport_type_entries);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, transportTypes);
        actvTransportType.setAdapter(adapter);
        // Requires at least two labels. Index 1 maps to transportType 2 below, the same value as
        // the field's default.
        actvTransportType.setText(transportTypes[1], false); // Default: second entry

        String companyVat = PreferenceManager
                .getDefaultSharedPreferences(this)
                .getString("company_vat_number", "");
        etCarrierVat.setText(companyVat);

        // Load saved vehicles into the picker
        loadSavedVehiclesToPicker(actvVehicleNumber, layoutVehicleNumber);

        builder.setPositiveButton(R.string.action_start_transfer, (dialog, which) -> {
            vehicleNumber = actvVehicleNumber.getText().toString().trim();

            String selectedText = actvTransportType.getText().toString().trim();
            int position = -1;
            // Maps the shown text back to its index by exact match. For example, the third label
            // gives position 2 and transportType 3, while text matching no label falls back to 2.
            for (int i = 0; i < transportTypes.length; i++) {
                if (transportTypes[i].equals(selectedText)) {
                    position = i;
                    break;
                }
            }
            transportType = position != -1 ? position + 1 : 2;
            carrierVatNumber = etCarrierVat.getText().toString().trim();

            String pNum = etPNumber.getText().toString().trim();

            // Vehicle number and carrier VAT are required. When one is missing the toast shows,
            // the dialog closes, and no transfer starts.
            if (TextUtils.isEmpty(vehicleNumber)) {
                Toast.makeText(this, getString(R.string.fmt_field_required,
                                getString(R.string.hint_vehicle_number)),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(carrierVatNumber)) {
                Toast.makeText(this, getString(R.string.fmt_field_required,
                                getString(R.string.hint_carrier_vat)),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            pNumber = TextUtils.isEmpty(pNum) ? null : pNum;
            // Reset on every start so packages from an earlier transfer are never resent.
            packings = new ArrayList<>();

            performRegisterTransfer();
        });

        builder.setNegativeButton(R.string.action_cancel_dialog, null);
        currentActionDialog = builder.show();
    }

    private void loadSavedVehiclesToPicker(AutoCompleteTextView actvVehicleNumber,
                                           TextInputLayout layoutVehicleNumber) {
        // The saved vehicles come from a preference string set, which has no defined order, so the
        // "first" vehicle is whichever one the set yields first.
        Set<String> vehicleSet = PreferenceManager
                .getDefaultSharedPreferences(this)
                .getStringSet("saved_vehicles", null);

        List<String> vehicles = new ArrayList<>();
        if (vehicleSet != null) {
            vehicles.addAll(vehicleSet);
        }

        if (!vehicles.isEmpty()) {
            actvVehicleNumber.setText(vehicles.get(0), false);
        }

        // The end icon opens the picker on the same list; the chosen value is written back into
        // this field.
        layoutVehicleNumber.setEndIconOnClickListener(v -> {
            showVehiclePickerDialog(actvVehicleNumber, vehicles);
        });
    }

    private void showVehiclePickerDialog(AutoCompleteTextView actvVehicleNumber, List<String> vehicles) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_vehicle_picker, null);
        RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_vehicles);
        TextInputEditText editManual = dialogView.findViewById(R.id.edit_manual_vehicle);
        TextView tvNoSaved = dialogView.findViewById(R.id.tv_no_saved_vehicles);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A one-element array lets the click lambda record the pick, since lambdas may capture
        // only effectively final locals.
        final String[] selected = {null};

        if (vehicles.isEmpty()) {
            tvNoSaved.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            tvNoSaved.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            VehiclePickerAdapter adapter = new VehiclePickerAdapter(vehicles, item -> {
                selected[0] = item;
                editManual.setText(item);
            });
            recyclerView.setAdapter(adapter);
        }

        new MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.title_select_vehicle))
                .setView(dialogView)
                .setPositiveButton(getString(R.string.action_select), (dialog, which) -> {
                    // Typed text wins and is upper-cased. Tapping a row copies it into this field,
                    // so a list pick also goes through this branch and is upper-cased; the
                    // selected[0] branch applies only if that text was cleared afterwards.
                    String manual = editManual.getText().toString().trim().toUpperCase();
                    if (!manual.isEmpty()) {
                        actvVehicleNumber.setText(manual, false);
                    } else if (selected[0] != null) {
                        actvVehicleNumber.setText(selected[0], false);
                    }
                })
                .setNegativeButton(getString(R.string.action_cancel_dialog), null)
                .show();
    }

    private void performRegisterTransfer() {
        // Builds the request from the fields set by the vehicle dialog and the link from
        // resolveQrUrl. On success it dismisses the action dialog, shows the returned transfer
        // MARK and refreshes the list.
        loadingDialog.show(getString(R.string.msg_starting_transfer));

        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                RegisterTransferRequest request = new RegisterTransferRequest();
                request.qrUrl = resolveQrUrl();

                request.transportDetail = new RegisterTransferRequest.TransportDetail();
                request.transportDetail.vehicleNumber = vehicleNumber;
                request.transportDetail.transportType = transportType;
                request.transportDetail.carrierVatNumber = carrierVatNumber;
                request.transportDetail.pNumber = pNumber;

                // The packings declaration is added only for a non-empty list, so an empty list
                // leaves it null.
                if (packings != null && !packings.isEmpty()) {
                    request.transportDetail.packingsDeclaration = new RegisterTransferRequest.PackingDeclaration();
                    request.transportDetail.packingsDeclaration.packages = packings;
                }

                RegisterTransferResponse response = myDataClient.registerTransfer(request);

                runOnUiThread(() -> {
                    loadingDialog.dismiss();

                    if (response.isSuccess()) {
                        if (currentActionDialog != null && currentActionDialog.isShowing()) {
                            currentActionDialog.dismiss();
                        }
                        Toast.makeText(this, getString(R.string.msg_transfer_started_success,
                                response.transferMark), Toast.LENGTH_LONG).show();
                        refreshDispatchList();
                    } else {
                        Toast.makeText(this, "Σφάλμα: " + response.getErrorMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                });

            } catch (Exception e) {
                LogHelper.e(TAG, "Error starting transfer", e);
                runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    Toast.makeText(this, "Σφάλμα έναρξης διακίνησης: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    // ==================== Partial Delivery ====================

    private void showPartialDeliveryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_partial_delivery);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_partial_delivery, null);
        builder.setView(dialogView);

        TextInputEditText etPackagingType = dialogView.findViewById(R.id.et_packaging_type);
        TextInputEditText etQuantity = dialogView.findViewById(R.id.et_quantity);
        TextInputEditText etOtherTitle = dialogView.findViewById(R.id.et_other_title);
        TextInputEditText etDeliveredWithoutRecipient = dialogView.findViewById(R.id.et_delivered_without_recipient);

        // Packaging type and quantity must parse as integers; otherwise the invalid-numbers toast
        // shows and nothing is sent. The without-recipient field goes through
        // Boolean.parseBoolean, so only "true", in any case, gives true, and empty or other text
        // gives false.
        builder.setPositiveButton(R.string.action_confirm_partial, (dialog, which) -> {
            try {
                int pkgType = Integer.parseInt(etPackagingType.getText().toString().trim());
                int qty = Integer.parseInt(etQuantity.getText().toString().trim());
                String otherTitle = etOtherTitle.getText().toString().trim();
                boolean withoutRecipient = Boolean.parseBoolean(
                        etDeliveredWithoutRecipient.getText().toString().trim());

                ConfirmDeliveryOutcomeRequest.PackageDetail pkg =
                        new ConfirmDeliveryOutcomeRequest.PackageDetail();
                pkg.packagingType = pkgType;
                pkg.quantity = qty;
                // An empty other-type title becomes null instead of an empty string.
                pkg.otherPackagingTypeTitle = TextUtils.isEmpty(otherTitle) ? null : otherTitle;

                List<ConfirmDeliveryOutcomeRequest.PackageDetail> packagings = new ArrayList<>();
                packagings.add(pkg);

                confirmDeliveryOutcome("PARTIAL", withoutRecipient, packagings);

            } catch (NumberFormatException e) {
                Toast.makeText(this, R.string.msg_invalid_numbers, Toast.LENGTH_SHORT).show();
            }
        });

        builder.setNegativeButton(R.string.action_cancel_dialog, null);
        currentActionDialog = builder.show();
    }

    // ==================== Rejection Reason ====================

    private void showRejectionReasonDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_rejection_reason);

        // A bare EditText serves as the whole dialog view; an empty reason is still passed on to
        // rejectDeliveryNote.
        final EditText input = new EditText(this);
        input.setHint(R.string.hint_rejection_reason);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(lp);
        builder.setView(input);

        builder.setPositiveButton(R.string.action_reject, (dialog, which) -> {
            String reason = input.getText().toString().trim();
            rejectDeliveryNote(reason);
        });

        builder.setNegativeButton(R.string.action_cancel_dialog, null);
        currentActionDialog = builder.show();
    }

    // ==================== API Calls ====================

    private void confirmDeliveryOutcome(String outcome, boolean deliveredWithoutRecipient,
                                         List<ConfirmDeliveryOutcomeRequest.PackageDetail> packagings) {
        // Sends "FULL" or "PARTIAL" with the resolved QR link. The full path from the dialogs
        // passes false and null packagings, while the partial path passes a one-package list. On
        // success it shows the returned outcome MARK.
        loadingDialog.show(getString(R.string.msg_confirming_delivery));

        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                ConfirmDeliveryOutcomeRequest request =
                        new ConfirmDeliveryOutcomeRequest.Builder()
                                .qrUrl(resolveQrUrl())
                                .outcome(outcome)
                                .deliveredWithoutRecipient(deliveredWithoutRecipient)
                                .deliveredPackaging(packagings)
                                .build();

                ConfirmDeliveryOutcomeResponse response = myDataClient.confirmDeliveryOutcome(request);

                runOnUiThread(() -> {
                    loadingDialog.dismiss();

                    if (response.isSuccess()) {
                        if (currentActionDialog != null && currentActionDialog.isShowing()) {
                            currentActionDialog.dismiss();
                        }
                        Toast.makeText(this, getString(R.string.msg_delivery_confirmed,
                                response.deliveryOutcomeMark), Toast.LENGTH_LONG).show();
                        refreshDispatchList();
                    } else {
                        Toast.makeText(this, "Σφάλμα: " + response.getErrorMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                });

            } catch (Exception e) {
                LogHelper.e(TAG, "Error confirming delivery", e);
                runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    Toast.makeText(this, "Σφάλμα επιβεβαίωσης: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    private void rejectDeliveryNote(String reason) {
        // Identifies the note by its numeric MARK instead of the QR link. A null MARK builds the
        // request without one, and a non-numeric one throws into the catch and is reported.
        loadingDialog.show(getString(R.string.msg_rejecting_delivery));

        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                RejectDeliveryNoteRequest request = new RejectDeliveryNoteRequest.Builder()
                        .invoiceMark(scannedInvoiceMark != null ? Long.valueOf(Long.parseLong(scannedInvoiceMark)) : null)
                        .rejectionReason(reason)
                        .build();

                RejectDeliveryNoteResponse response = myDataClient.rejectDeliveryNote(request);

                runOnUiThread(() -> {
                    loadingDialog.dismiss();

                    if (response.isSuccess()) {
                        if (currentActionDialog != null && currentActionDialog.isShowing()) {
                            currentActionDialog.dismiss();
                        }
                        Toast.makeText(this, getString(R.string.msg_delivery_rejected,
                                response.rejectMark), Toast.LENGTH_LONG).show();
                        refreshDispatchList();
                    } else {
                        Toast.makeText(this, "Σφάλμα: " + response.getErrorMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                });

            } catch (Exception e) {
                LogHelper.e(TAG, "Error rejecting delivery", e);
                runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    Toast.makeText(this, "Σφάλμα απόρριψης: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    private void confirmDeliveryReturn() {
        // Needs only the QR link. The response shares its type with outcome confirmation, and its
        // deliveryOutcomeMark is what the success toast shows.
        loadingDialog.show(getString(R.string.msg_confirming_return));

        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                ConfirmDeliveryReturnRequest request =
                        new ConfirmDeliveryReturnRequest.Builder()
                                .qrUrl(resolveQrUrl())
                                .build();

                ConfirmDeliveryOutcomeResponse response = myDataClient.confirmDeliveryReturn(request);

                runOnUiThread(() -> {
                    loadingDialog.dismiss();

                    if (response.isSuccess()) {
                        if (currentActionDialog != null && currentActionDialog.isShowing()) {
                            currentActionDialog.dismiss();
                        }
                        Toast.makeText(this, getString(R.string.msg_return_confirmed,
                                response.deliveryOutcomeMark), Toast.LENGTH_LONG).show();
                        refreshDispatchList();
                    } else {
                        Toast.makeText(this, "Σφάλμα: " + response.getErrorMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                });

            } catch (Exception e) {
                LogHelper.e(TAG, "Error confirming return", e);
                runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    Toast.makeText(this, "Σφάλμα επιβεβαίωσης επιστροφής: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    // ==================== Cancel Delivery Note ====================

    private void showCancelConfirmationDialog() {
        // A second confirmation step, because performCancelDeliveryNote sends the cancel right
        // away without further checks.
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.title_cancel_delivery_note)
                .setMessage(R.string.msg_cancel_delivery_note_confirm)
                .setPositiveButton(R.string.action_confirm_cancel,
                        (dialog, which) -> performCancelDeliveryNote())
                .setNegativeButton(R.string.action_cancel_dialog, null)
                .show();
    }

    private void performCancelDeliveryNote() {
        // Cancels by MARK and company VAT, and an empty company VAT preference aborts before any
        // call. On success the matching local sale is marked CANCELLED on another background
        // thread, with the transferMark added to its comments.
        loadingDialog.show(getString(R.string.msg_cancelling_delivery_note));

        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                String companyVat = PreferenceManager
                        .getDefaultSharedPreferences(this)
                        .getString("company_vat_number", "");

                if (companyVat.isEmpty()) {
                    runOnUiThread(() -> {
                        loadingDialog.dismiss();
                        Toast.makeText(this, R.string.msg_company_vat_missing,
                                Toast.LENGTH_LONG).show();
                    });
                    return;
                }

                // This action is offered only in the issuer flow, which sets the MARK. A null or
                // non-numeric value throws NumberFormatException into the catch below.
                Long mark = Long.parseLong(scannedInvoiceMark);
                RegisterTransferResponse response =
                        myDataClient.cancelDeliveryNote(mark, companyVat);

                runOnUiThread(() -> {
                    loadingDialog.dismiss();

                    // A null response is handled as an error with a generic message instead of
                    // throwing.
                    if (response != null && response.isSuccess()) {
                        if (currentActionDialog != null && currentActionDialog.isShowing()) {
                            currentActionDialog.dismiss();
                        }
                        Toast.makeText(this, getString(R.string.msg_delivery_note_cancelled,
                                response.transferMark), Toast.LENGTH_LONG).show();
                        refreshDispatchList();

                        if (scannedInvoiceMark != null && !scannedInvoiceMark.isEmpty()) {
                            final String markFinal = scannedInvoiceMark;
                            // Copied into finals so the later background task updates the sale for
                            // this cancel even if a new scan changes the field meanwhile.
                            final long transferMarkFinal = response.transferMark;
                            Executors.newSingleThreadExecutor().execute(() -> {
                                try {
                                    Sale sale = db.saleDao().getSaleByInvoiceMark(markFinal);
                                    if (sale != null) {
                                        sale.status = "CANCELLED";
                                        sale.syncStatusStr = "CANCELLED";
                                        // Appends to existing comments after a " | " separator, or
                                        // starts new text when there are none.
                                        sale.comments = (sale.comments != null
                                                        ? sale.comments + " | "
                                                        : "")
                                                + "Ακυρώθηκε δελτίο αποστολής (transferMark: "
                                                + transferMarkFinal + ")";
                                        db.saleDao().update(sale);
                                        LogHelper.d(TAG,
                                                "Local sale updated after cancel: id=" + sale.id
                                                        + ", status=CANCELLED");
                                        // Runs after update on the same thread, so the row with
                                        // this id is already saved as CANCELLED when the push
                                        // starts.
                                        SyncRepository.pushSale(this, sale.id);
                                    }
                                } catch (Exception ex) {
                                    LogHelper.e(TAG,
                                            "Error updating local sale after cancel", ex);
                                }
                            });
                        }
                    } else {
                        String errorMsg = response != null
                                ? response.getErrorMessage()
                                : "Unknown error";
                        Toast.makeText(this, "Σφάλμα: " + errorMsg, Toast.LENGTH_LONG).show();
                    }
                });

            } catch (Exception e) {
                LogHelper.e(TAG, "Error cancelling delivery note", e);
                runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    Toast.makeText(this, "Σφάλμα ακύρωσης: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    // ==================== Lifecycle ====================

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow behaves like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list and statuses on every resume, for example after returning from the
        // scanner or settings; on first start this runs right after onCreate's own load, so the
        // list is polled twice.
        refreshDispatchList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the singleton's listener so the helper no longer calls into this activity after
        // it is destroyed.
        BarcodeScannerHelper.getInstance().clearScanListener();
    }

    // ==================== Vehicle Picker Adapter ====================

    /**
     * Simple adapter for the saved vehicles picker dialog.
     */
    private static class VehiclePickerAdapter
            extends RecyclerView.Adapter<VehiclePickerAdapter.ViewHolder> {

        interface OnItemClick {
            /**
             * Receives the text of the tapped vehicle row.
             */
            void onItemClick(String item);
        }

        private final List<String> items;
        private final OnItemClick listener;

        VehiclePickerAdapter(List<String> items, OnItemClick listener) {
            // Keeps the caller's list rather than a copy, so the rows are the same list built in
            // loadSavedVehiclesToPicker.
            this.items = items;
            this.listener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the platform single-line item layout; the holder finds its text1 view.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String item = items.get(position);
            holder.textView.setText(item);
            // The listener is set again on every bind so a recycled row reports the item it
            // currently shows.
            holder.itemView.setOnClickListener(v -> listener.onItemClick(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            ViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(android.R.id.text1);
            }
        }
    }
}
