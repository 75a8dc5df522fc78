/*
 * Runs the point-of-sale screen. Keypad entry, department taps, barcode scans and catalog picks
 * all feed the SaleViewModel's cart, and LiveData observers redraw the cart, totals, document type
 * and customer from it. Checkout passes a chain of gates before startSaleProcess gets a payment
 * method: a non-empty cart, a chosen document type, a customer for non-retail types, item
 * compatibility, session validation, health flags, the low FiscalSign token warning and the
 * transaction limit. The view model then reports progress through a sale process state, which the
 * observers turn into progress dialogs, print prompts, a QR/share dialog or failure dialogs.
 * Database lookups run on one-off single-thread executors and post their results back with
 * runOnUiThread.
 */
package com.lanmerix.easycash.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.adapters.CartAdapter;
import com.lanmerix.easycash.adapters.DepartmentGridAdapter;
import com.lanmerix.easycash.databinding.ActivitySaleBinding;
import com.lanmerix.easycash.fragments.EditCartItemDialogFragment;
import com.lanmerix.easycash.fragments.PaymentDialogFragment;
import com.lanmerix.easycash.logic.PdfInvoiceGenerator;
import com.lanmerix.easycash.logic.SessionValidationUseCase;
import com.lanmerix.easycash.logic.SmsManager;
import com.lanmerix.easycash.logic.SystemHealthManager;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehaviorRegistry;
import com.lanmerix.easycash.models.CartItem;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.models.SaleItem;
import com.lanmerix.easycash.models.SelectedCustomerInfo;
import com.lanmerix.easycash.network.TokenManager;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.utils.BarcodeScannerHelper;
import com.lanmerix.easycash.utils.EmailSender;
import com.lanmerix.easycash.utils.LoadingDialog;
import com.lanmerix.easycash.utils.LogHelper;
import com.lanmerix.easycash.utils.PaymentErrorFormatter;
import com.lanmerix.easycash.viewmodels.SaleViewModel;
import com.lanmerix.easycash.viewmodels.ViewModelFactory;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Η κύρια Activity για τη διενέργεια πωλήσεων.
 * Διαχειρίζεται το UI, αλληλεπιδρά με τον SaleViewModel για τη λογική,
 * και προσφέρει ανατροφοδότηση κατά τη διάρκεια της έκδοσης παραστατικών.
 */
public class SaleActivity extends BaseActivity implements CartAdapter.OnCartItemActionListener, EditCartItemDialogFragment.EditCartItemListener {
    /**
     * Passed when launching the customer list; onActivityResult matches it to read back the
     * selected customer and branch ids.
     */
    private static final int SELECT_CUSTOMER_REQUEST_CODE = 2001;
    /**
     * Used for the catalog launch. A result under this code is checked for both a department id
     * and a barcode.
     */
    private static final int SELECT_ITEM_REQUEST_CODE = 3001; // Request code για το ItemsCatalogActivity

    private static final String TAG = "SaleActivity";

    /**
     * Inflated in onCreate before anything else runs; every view access in this class goes through
     * it.
     */
    private ActivitySaleBinding binding;

    /**
     * Holds the cart, totals, selected document type and customer, and the sale process state.
     * Because it comes from ViewModelProvider, this state survives configuration changes, while
     * the activity's own fields do not.
     */
    private SaleViewModel saleViewModel;

    private AppDatabase db;
    private SharedPreferences sharedPreferences;
    private SystemHealthManager systemHealthManager;
    /**
     * Set by showQrCodeDialog and set back to null by that dialog's dismiss listener, so other
     * code checks for null and isShowing before dismissing it.
     */
    private AlertDialog qrDialog;
    /**
     * One shared loading dialog for issuing and checkout. Every path that hides it also sets it to
     * null, so the next state that needs it builds a fresh one.
     */
    private LoadingDialog progressDialog;
    /** Document type of the sale that last reached SUCCESS, read before the default is reloaded. */
    private DocumentType lastIssuedDocType;
    /**
     * Stops toasts from stacking. It is set when a user message toast appears and cleared 3.5 s
     * later. Messages that arrive while it is set are neither shown nor acknowledged.
     */
    private boolean isMessageToastShowing = false;

    private CartAdapter cartAdapter;

    private DepartmentGridAdapter departmentGridAdapter;
    /**
     * Active departments from the database. loadDepartments refills this list in place, and
     * updateDepartmentButtons sizes the grid from it.
     */
    private List<Department> allDepartments = new ArrayList<>();
    private int currentPage = 0;
    private final int itemsPerPage = 8;
    private List<Button> sectionButtons;
    /**
     * Re-read from preferences on every onResume, where it decides whether health polling starts.
     */
    private boolean myDataMonitoringEnabled = true;
    /** Kept here because BarcodeScannerHelper holds its listener only weakly. */
    private final BarcodeScannerHelper.ScanListener scanListener = this::handleBarcodeScanned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySaleBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Ρύθμιση της Toolbar
        setSupportActionBar(binding.toolbarSale);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Εμφάνιση back button
            getSupportActionBar().setDisplayShowTitleEnabled(false); // Αφαίρεση τίτλου από το action bar
        }
        // The toolbar arrow goes through the same confirmation as the hardware back key, so a
        // filled cart or a live sale is handled the same way in both cases.
        binding.toolbarSale.setNavigationOnClickListener(v -> { // Χρησιμοποιούμε τον binding για να έχουμε πρόσβαση στην toolbar
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            confirmBackNavigation();
        });

        ViewModelFactory factory = new ViewModelFactory(getApplication());
        // The factory hands the view model the Application. ViewModelProvider returns the same
        // instance after a rotation, so the cart is not lost.
        saleViewModel = new ViewModelProvider(this, factory).get(SaleViewModel.class);

        db = AppDatabase.getDatabase(getApplicationContext());
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        systemHealthManager = SystemHealthManager.getInstance(this);

        // The scanner singleton sends decoded codes to handleBarcodeScanned. The hardware listener
        // is attached to the root view, and onDestroy clears the scan listener again.
        BarcodeScannerHelper.getInstance().setScanListener(scanListener);
        BarcodeScannerHelper.getInstance().attachHardwareScannerListener(binding.getRoot());

        // Order matters. initCart must create cartAdapter before the cart observer from
        // initObservers fires. initDepartmentButtons must create departmentGridAdapter before
        // loadDepartments posts its result to updateDepartmentButtons.
        initUi();
        initCart();
        initObservers();
        initDepartmentButtons();
        loadDepartments();
        setupNumberPad();
        setupPagingButtons();
        setupUtilityButtons();
        setupSystemHealthObserver();

        // Reads the quick sale preference only here, so a change in settings takes effect the next
        // time this activity is created.
        setupQuickSaleButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener so the singleton stops calling back into a destroyed activity.
        BarcodeScannerHelper.getInstance().clearScanListener();
    }

    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        // The scanner helper may consume key events only while no live sale is running. During a
        // live sale, or when the helper returns false, the event goes through normal dispatch.
        if (saleViewModel != null && !saleViewModel.hasLiveSale()
                && BarcodeScannerHelper.getInstance().handleHardwareScannerKey(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void setupQuickSaleButtons() {
        boolean isQuickSaleEnabled = sharedPreferences.getBoolean("pref_quick_sale_enabled", false);
        if (isQuickSaleEnabled) {
            // Quick sale mode hides the normal pay button and shows the cash and card pair in its
            // place. The else branch does the reverse.
            binding.btnPay.setVisibility(View.GONE);
            binding.layoutQuickSaleButtons.setVisibility(View.VISIBLE);

            binding.btnQuickCash.setOnClickListener(v -> {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                handleQuickSale("pref_quick_sale_cash_method");
            });

            binding.btnQuickCard.setOnClickListener(v -> {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                handleQuickSale("pref_quick_sale_card_method");
            });
        } else {
            binding.btnPay.setVisibility(View.VISIBLE);
            binding.layoutQuickSaleButtons.setVisibility(View.GONE);
        }
    }

    /**
     * Pays without the payment dialog. The preference key says which stored payment method id to
     * use. The method id, cart, document type and, for non-retail types, the customer are checked
     * in that order, and the first failure shows an error dialog and stops. The PaymentMethod row
     * is then loaded off the main thread, and the flow continues on the UI thread through the
     * compatibility, health and limit checks.
     */
    private void handleQuickSale(String methodPrefKey) {
        String methodIdStr = sharedPreferences.getString(methodPrefKey, null);
        // A missing or empty preference means no method was set up. A value that fails to parse
        // below shows the same message.
        if (methodIdStr == null || methodIdStr.isEmpty()) {
            showErrorDialog(getString(R.string.msg_quick_sale_no_method));
            return;
        }

        List<CartItem> currentCart = saleViewModel.getCartItems().getValue();
        if (currentCart == null || currentCart.isEmpty()) {
            showErrorDialog(getString(R.string.label_empty_receipt));
            return;
        }

        DocumentType currentDocType = saleViewModel.getSelectedDocumentType().getValue();
        if (currentDocType == null) {
            showErrorDialog(getString(R.string.msg_no_document_type_selected));
            return;
        }

        // Non-retail types need a customer. Unlike the pay button, quick sale only reports this
        // and does not offer the customer picker.
        if (!currentDocType.isRetailInvoice) {
            SelectedCustomerInfo customerInfo = saleViewModel.getSelectedCustomerInfo().getValue();
            if (customerInfo == null || customerInfo.customer == null) {
                showErrorDialog(getString(R.string.msg_quick_sale_customer_required));
                return;
            }
            String code = currentDocType.code;
            boolean isDeliveryOrReceipt = code != null && (code.startsWith("9.") || code.startsWith("10."));
            String company_afm = sharedPreferences.getString("company_vat_number", "");
            if (!isDeliveryOrReceipt && customerInfo.customer.afm != null && !customerInfo.customer.afm.isEmpty()
                    && customerInfo.customer.afm.equals(company_afm)) {
                new MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.title_issue_forbidden)
                        .setMessage(R.string.msg_customer_same_afm_forbidden)
                        .setPositiveButton(R.string.button_ok, null)
                        .show();
                return;
            }
        }

        int methodId;
        try {
            methodId = Integer.parseInt(methodIdStr);
        } catch (NumberFormatException e) {
            showErrorDialog(getString(R.string.msg_quick_sale_no_method));
            return;
        }

        // The lookup runs off the UI thread. When no row matches the id, the flow simply ends
        // here.
        Executors.newSingleThreadExecutor().execute(() -> {
            PaymentMethod paymentMethod = db.paymentMethodDao().getById(methodId);
            if (paymentMethod != null) {
                runOnUiThread(() -> {
                    // The total is computed only when the continuation runs, after any
                    // incompatible items have been removed, so removed items do not count toward
                    // the limit check.
                    checkCartCompatibilityBeforePayment(currentDocType, () ->
                            quickCheckHealthAndPay(currentCartTotal(), paymentMethod));
                });
            }
        });
    }

    /**
     * Shows a session-validation dialog, runs SessionValidationUseCase.quickValidateToken on a
     * background thread, then returns to the UI thread. A non-null result is the error text, and
     * the only way out is to log in, which clears the tokens, starts LoginActivity and finishes
     * this screen. A null result runs onValid on the UI thread.
     */
    private void validateTokenAndProceed(Runnable onValid) {
        LoadingDialog checking = new LoadingDialog(this);
        checking.show(getString(R.string.msg_validating_session));

        Executors.newSingleThreadExecutor().execute(() -> {
            String errorMsg = SessionValidationUseCase.quickValidateToken(this);
            runOnUiThread(() -> {
                // Dismisses only if the dialog is still up.
                if (checking.isShowing()) {
                    checking.dismiss();
                }
                if (errorMsg != null) {
                    new MaterialAlertDialogBuilder(SaleActivity.this)
                            .setTitle(R.string.title_session_expired)
                            .setMessage(errorMsg)
                            .setCancelable(false)
                            .setPositiveButton(R.string.action_login, (dialog, which) -> {
                                TokenManager.getInstance(SaleActivity.this).clearTokens();
                                Intent intent = new Intent(SaleActivity.this, LoginActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes every activity in the
                                // task, so pressing back from login cannot return to this sale
                                // screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            })
                            .show();
                } else {
                    onValid.run();
                }
            });
        });
    }

    /**
     * Runs after the session check. All three health flags must be TRUE, and a null LiveData value
     * counts as down because of Boolean.TRUE.equals. With FiscalSign active and 0 to 20 tokens
     * left, the user can continue or cancel. Otherwise the flow goes straight to the limit check.
     */
    private void quickCheckHealthAndPay(double totalAmount, PaymentMethod paymentMethod) {
        validateTokenAndProceed(() -> {
        boolean isInternetOk = Boolean.TRUE.equals(systemHealthManager.getInternetStatus().getValue());
        boolean isProviderOk = Boolean.TRUE.equals(systemHealthManager.getProviderStatus().getValue());
        boolean isMyDataOk = Boolean.TRUE.equals(systemHealthManager.getMyDataStatus().getValue());

        if (isInternetOk && isProviderOk && isMyDataOk) {
            if ("FISCALSIGN".equalsIgnoreCase(systemHealthManager.getActiveProviderName())) {
                Integer tokens = systemHealthManager.getFiscalSignRemainingTokens().getValue();
                // Example: tokens 0 shows the zero message, tokens 5 shows the low message
                // formatted with 5, and tokens 21, null or negative shows no warning.
                if (tokens != null && tokens >= 0 && tokens <= 20) {
                    String tokenMessage = (tokens == 0)
                            ? getString(R.string.msg_fiscalsign_tokens_zero)
                            : getString(R.string.msg_fiscalsign_tokens_low_fmt, tokens);
                    new MaterialAlertDialogBuilder(this)
                            .setTitle(R.string.title_low_tokens)
                            .setMessage(tokenMessage)
                            .setPositiveButton(R.string.action_continue, (d, w) -> quickCheckLimitAndPay(totalAmount, paymentMethod))
                            .setNegativeButton(R.string.action_cancel_dialog, null)
                            .show();
                    return;
                }
            }
            quickCheckLimitAndPay(totalAmount, paymentMethod);
        } else {
            // Names only the first failure in the order internet, provider, myDATA. Example:
            // internet up and provider down shows the provider label even if myDATA is also down.
            String issue = !isInternetOk ? "Internet" : !isProviderOk ? getString(R.string.label_source_provider) : "myDATA";
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.title_connection_problem)
                    .setMessage(getString(R.string.msg_connection_problem_fmt, issue))
                    .setPositiveButton(R.string.button_ok, null)
                    .show();
        }
        });
    }

    /**
     * The limit is stored as a string, and commas become dots, so "150,50" parses as 150.5. A
     * value that fails to parse leaves the limit at 0, and a limit of 0 or less turns the check
     * off. Example: total 200 with limit 150.5 shows the warning, and Continue runs the quick
     * sale.
     */
    private void quickCheckLimitAndPay(double totalAmount, PaymentMethod paymentMethod) {
        String limitStr = sharedPreferences.getString("transaction_limit", "0");
        double limit = 0;
        try {
            limit = Double.parseDouble(limitStr.replace(",", "."));
        } catch (NumberFormatException ignored) {}

        if (limit > 0 && totalAmount > limit) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.title_limit_warning)
                    .setMessage(getString(R.string.msg_quick_sale_limit_exceeded_fmt, totalAmount, limit))
                    .setPositiveButton(R.string.action_continue, (d, w) -> executeQuickSale(paymentMethod))
                    .setNegativeButton(R.string.action_cancel_dialog, null)
                    .show();
        } else {
            executeQuickSale(paymentMethod);
        }
    }

    private void executeQuickSale(PaymentMethod paymentMethod) {
        // The remaining arguments fill the slots the payment dialog listener supplies (notes, tip,
        // moveP, vehicle, paid, change, recvP, otherP, withId, withPct) with fixed values. The
        // activity is passed last, as in the dialog path.
        saleViewModel.startSaleProcess(paymentMethod, "", 0, "1", "", 0, 0, 0, null, null, null, this);

        // Resets the entry display right after the sale starts, so the next keypad input begins
        // from zero.
        boolean isDecimalMode = sharedPreferences.getBoolean("pref_decimal_input_mode", false);
        binding.tvEntry.setText(isDecimalMode ? "0.00" : "0");
        saleViewModel.setCurrentEntry(0);
    }

    /**
     * Αρχικοποιεί την ένδειξη ποσού (Entry) με βάση τις ρυθμίσεις εισαγωγής δεκαδικών.
     */
    private void initializeEntryDisplay() {
        // In decimal mode the keypad types cents, so the empty display is "0.00". Otherwise it is
        // "0".
        boolean isDecimalMode = sharedPreferences.getBoolean("pref_decimal_input_mode", false);
        binding.tvEntry.setText(isDecimalMode ? "0.00" : "0");
    }

    private void setupSystemHealthObserver() {
        // When the inflated layout has no health section, this binding field is null, and both the
        // health indicator and its click handler are skipped.
        if (binding.layoutSystemHealth == null) return;

        // The overall message only triggers a redraw. The colour comes from the three flags read
        // at that moment: green when all are up, red when the internet is down, and gray for any
        // other failure.
        systemHealthManager.getOverallStatusMessage().observe(this, statusMessage -> {
            boolean isInternetOk = Boolean.TRUE.equals(systemHealthManager.getInternetStatus().getValue());
            boolean isProviderOk = Boolean.TRUE.equals(systemHealthManager.getProviderStatus().getValue());
            boolean isMyDataOk = Boolean.TRUE.equals(systemHealthManager.getMyDataStatus().getValue());
            if (isInternetOk && isProviderOk && isMyDataOk) {
                binding.ivHealthIndicator.setImageResource(R.drawable.status_indicator_green);
                binding.tvHealthLabel.setText(getString(R.string.status_on));
                binding.tvHealthLabel.setTextColor(getColor(R.color.brand_blue));
            } else if (!isInternetOk) {
                binding.ivHealthIndicator.setImageResource(R.drawable.status_indicator_red);
                binding.tvHealthLabel.setText(getString(R.string.status_off));
                binding.tvHealthLabel.setTextColor(getColor(R.color.md_theme_light_error));
            } else {
                binding.ivHealthIndicator.setImageResource(R.drawable.status_indicator_gray);
                binding.tvHealthLabel.setText(getString(R.string.status_err));
                binding.tvHealthLabel.setTextColor(getColor(R.color.dept_yellow));
            }
        });

        binding.layoutSystemHealth.setOnClickListener(v -> showSystemHealthDialog());
    }

    /**
     * Builds the health text from a formatted resource, then colours each status word by finding
     * its label in the text. Backend status is shown here but is not one of the checkout gates.
     * The Check button reruns the checks, but an already open dialog does not redraw with the new
     * results.
     */
    private void showSystemHealthDialog() {
        boolean isInternetOk = Boolean.TRUE.equals(systemHealthManager.getInternetStatus().getValue());
        boolean isBackendOk = Boolean.TRUE.equals(systemHealthManager.getBackendStatus().getValue());
        boolean isProviderOk = Boolean.TRUE.equals(systemHealthManager.getProviderStatus().getValue());
        boolean isMyDataOk = Boolean.TRUE.equals(systemHealthManager.getMyDataStatus().getValue());

        String statusInternet = getString(isInternetOk ? R.string.status_ok : R.string.status_error);
        String statusBackend = getString(isBackendOk ? R.string.status_ok : R.string.status_error);
        String statusProvider = getString(isProviderOk ? R.string.status_ok : R.string.status_error);
        String statusMyData = getString(isMyDataOk ? R.string.status_ok : R.string.status_error);
        String providerName = systemHealthManager.getActiveProviderName();

        String labelInternet = getString(R.string.label_health_internet);
        String labelBackend = getString(R.string.label_health_backend);
        // The provider name goes into the label, so applyStatusColor searches for the same text
        // the body resource produced.
        String labelProvider = getString(R.string.label_health_provider_fmt, providerName);
        String labelMyData = getString(R.string.label_health_mydata);

        String messageText = getString(R.string.msg_health_dialog_body,
            statusInternet, statusBackend, providerName, statusProvider, statusMyData);

        SpannableStringBuilder ssb = new SpannableStringBuilder(messageText);

        applyStatusColor(ssb, messageText, labelInternet, statusInternet, isInternetOk);
        applyStatusColor(ssb, messageText, labelBackend, statusBackend, isBackendOk);
        applyStatusColor(ssb, messageText, labelProvider, statusProvider, isProviderOk);
        applyStatusColor(ssb, messageText, labelMyData, statusMyData, isMyDataOk);

        // FiscalSign token balance
        if ("FISCALSIGN".equalsIgnoreCase(systemHealthManager.getActiveProviderName())) {
            Integer tokens = systemHealthManager.getFiscalSignRemainingTokens().getValue();
            String expiry = systemHealthManager.getFiscalSignTokensExpiry().getValue();
            // A null or negative token count is shown as unavailable. Zero is shown as a number.
            // The expiry is added only when it is non-empty.
            if (tokens != null && tokens >= 0) {
                ssb.append("\n").append(getString(R.string.label_fiscalsign_tokens_fmt, String.valueOf(tokens)));
                if (expiry != null && !expiry.isEmpty()) {
                    ssb.append(getString(R.string.label_expires_fmt, expiry));
                }
            } else {
                ssb.append("\n").append(getString(R.string.label_fiscalsign_tokens_unavailable));
            }
        }

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.action_health_status)
                .setMessage(ssb)
                .setPositiveButton(R.string.button_ok, null)
                .setNeutralButton(R.string.action_check, (dialog, which) -> systemHealthManager.runChecks())
                .show();
    }

    /**
     * Assumes the status word comes right after its label in fullText, and colours only the first
     * match. Example: label "Internet: " at index 0, length 10, with status "OK" puts the span
     * over 10 to 12. A missing label leaves the text uncoloured. The colour comes from the
     * colorSuccess or colorError theme attribute, with 0 as the fallback.
     */
    private void applyStatusColor(SpannableStringBuilder ssb, String fullText, String label, String status, boolean isGood) {
        int labelIndex = fullText.indexOf(label);
        if (labelIndex != -1) {
            int statusStart = labelIndex + label.length();
            int statusEnd = statusStart + status.length();
            // The bounds check keeps setSpan from throwing when the status would run past the end
            // of the text.
            if (statusEnd <= fullText.length()) {
                int color = com.google.android.material.color.MaterialColors.getColor(this,
                        isGood ? R.attr.colorSuccess : android.R.attr.colorError, 0);
                ssb.setSpan(new ForegroundColorSpan(color), statusStart, statusEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Αρχικοποιεί τους LiveData observers του UI από τους ViewModel.
     * Αυτή η μέθοδος χειρίζεται την εμφάνιση της ροής (feedback) προς τον χρήστη.
     */
    private void initObservers() {
        // Each cart change both refreshes the list and shows or hides the empty-cart placeholder.
        saleViewModel.getCartItems().observe(this, cartItems -> {
            cartAdapter.updateCartItems(cartItems);
            checkEmptyCart(cartItems);
        });

        // Locale.US makes the decimal separator always a dot, e.g. 12.5 is shown as "12.50 €".
        saleViewModel.getTotalNetValue().observe(this, total -> binding.tvNetTotalAmount.setText(String.format(Locale.US, "%.2f €", total)));
        saleViewModel.getTotalVatAmount().observe(this, total -> binding.tvVatTotalAmount.setText(String.format(Locale.US, "%.2f €", total)));
        saleViewModel.getTotalGrossAmount().observe(this, total -> binding.tvTotalAmount.setText(String.format(Locale.US, "%.2f €", total)));
        saleViewModel.getTotalDiscountAmount().observe(this, discountTotal -> {
            // Hides discounts that would round to zero cents. Example: 0.004 hides the row, 0.006
            // shows "-0.01 €".
            if (discountTotal >= com.lanmerix.easycash.logic.DiscountRules.AMOUNT_EPSILON) {
                binding.layoutDiscountRow.setVisibility(View.VISIBLE);
                binding.tvDiscountTotalAmount.setText(String.format(Locale.US, "-%.2f €", discountTotal));
            } else {
                binding.layoutDiscountRow.setVisibility(View.GONE);
            }
        });

        saleViewModel.getUserMessage().observe(this, message -> {
            if (message != null && !message.isEmpty() && !isMessageToastShowing) {
                isMessageToastShowing = true;
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                // Resets the lock after 3.5 seconds
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> isMessageToastShowing = false, 3500);
                // Tells the view model the message was shown. It is called only when a toast
                // actually appears.
                saleViewModel.onUserMessageDisplayed();
            }
        });

        saleViewModel.getSelectedDocumentType().observe(this, this::setSelectedDocumentTypeUI);

        saleViewModel.getSelectedCustomerInfo().observe(this, customerInfo -> {
            if (customerInfo != null && customerInfo.customer != null) {
                String displayText = customerInfo.customer.name;
                if (customerInfo.branch != null) displayText += " (" + customerInfo.branch.branchNumber + ")";
                binding.tvCustomer.setText(displayText);
            } else {
                binding.tvCustomer.setText(getString(R.string.label_retail));
            }
        });

        // Αυτό το observer χειρίζεται την εμφάνιση της ροής (UI Feedback) προς τον χρήστη.
        saleViewModel.getSaleProcessState().observe(this, state -> {
            // Read once for each state change. It can be null in states reached before issuing has
            // finished.
            Sale sale = saleViewModel.getSaleResult().getValue();
            switch (state) {
                // Only disables the pay buttons; no dialog is shown yet.
                case PROCESSING_PAYMENT:
                    setPayButtonLoading(true);
                    break;
                // Uses the non-cancellable checkout progress dialog.
                case LOOKING_UP_INVOICE:
                    showCheckoutProgress(R.string.msg_pending_parochos_lookup);
                    break;
                case ISSUING_INVOICE:
                    setPayButtonLoading(true);
                    // If an earlier state already opened the dialog, only its text is replaced.
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog(this);
                        progressDialog.show(getString(R.string.msg_issuing_invoice_wait));
                    } else {
                        progressDialog.setMessage(getString(R.string.msg_issuing_invoice));
                    }
                    break;
                // Clears the progress UI and resets the entry, quantity and customer label for the
                // next sale, then shows either the pending notice or the QR dialog.
                case SUCCESS:
                    setPayButtonLoading(false);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    lastIssuedDocType = saleViewModel.getSelectedDocumentType().getValue();
                    // Reset UI elements for next sale
                    loadDefaultDocumentType();
                    boolean isDecimal = sharedPreferences.getBoolean("pref_decimal_input_mode", false);
                    binding.tvEntry.setText(isDecimal ? "0.00" : "0");
                    binding.tvQuantity.setText("");
                    binding.tvQuantity.setVisibility(View.INVISIBLE);
                    binding.tvCustomer.setText(getString(R.string.label_retail));

                    if (sale != null) {
                        boolean isAutoPrint = sharedPreferences.getBoolean("auto_print_receipt", false);
                        // Statuses 1 and 2 go through showPendingSaleNotice first, which picks its
                        // message by status, and then reach the same QR dialog.
                        if (sale.transactionFailureStatus == 1 || sale.transactionFailureStatus == 2) {
                            showPendingSaleNotice(sale, isAutoPrint);
                        } else {
                            showQrCodeDialog(sale, isAutoPrint);
                        }
                    }
                    break;
                case PRINTING_STARTED:
                    // The progress dialog appears only during a live sale. The toast appears in
                    // both cases.
                    if (saleViewModel.hasLiveSale()) {
                        showCheckoutProgress(R.string.toast_printing);
                    }
                    Toast.makeText(this, getString(R.string.toast_printing), Toast.LENGTH_SHORT).show();
                    break;
                // The dialog cannot be cancelled. The user either confirms, which completes the
                // live receipt, or retries printing the same sale.
                case CONFIRM_RECEIPT:
                    dismissCheckoutProgress();
                    new MaterialAlertDialogBuilder(this)
                            .setMessage(R.string.msg_confirm_receipt_printed)
                            .setCancelable(false)
                            .setPositiveButton(R.string.action_receipt_printed,
                                    (dialog, which) -> finishLiveReceipt())
                            .setNegativeButton(R.string.action_retry_print,
                                    (dialog, which) -> saleViewModel.printReceipt(sale))
                            .show();
                    break;
                case PRINTING_SUCCESS:
                    // A live sale completes immediately. Otherwise a toast appears, and the QR
                    // dialog closes automatically only when auto-close is on and the issued sale's
                    // type is a retail invoice.
                    if (saleViewModel.hasLiveSale()) {
                        finishLiveReceipt();
                    } else {
                        Toast.makeText(this, getString(R.string.msg_print_success), Toast.LENGTH_SHORT).show();
                        boolean autoClose = sharedPreferences.getBoolean("auto_close_print_dialog", false);
                        DocumentType dt = lastIssuedDocType;
                        boolean isRetailInvoice = dt != null && dt.isRetailInvoice;
                        if (autoClose && isRetailInvoice && qrDialog != null && qrDialog.isShowing()) {
                            qrDialog.dismiss();
                        }
                    }
                    break;
                case PRINTING_FAILED:
                    dismissCheckoutProgress();
                    // Falls back to a fresh read of the sale result, and offers Retry only if some
                    // sale is available.
                    Sale saleToRetry = sale != null ? sale : saleViewModel.getSaleResult().getValue();
                    String errorMsg = saleViewModel.getPrintErrorMessage().getValue();
                    if (errorMsg == null || errorMsg.isEmpty()) {
                        errorMsg = getString(R.string.msg_print_generic_error);
                    }

                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this)
                            .setTitle(R.string.title_print_failure)
                            .setMessage(errorMsg + "\n\n" + getString(R.string.msg_print_retry_hint));

                    if (saleToRetry != null) {
                        final Sale finalSaleToRetry = saleToRetry;
                        builder.setPositiveButton(R.string.action_retry, (dialog, which) -> {
                            saleViewModel.printReceipt(finalSaleToRetry);
                        });
                    }

                    // During a live sale the failure dialog cannot be cancelled and has no Skip
                    // button. Otherwise Skip closes the QR dialog and finishes the sale process.
                    if (saleViewModel.hasLiveSale()) {
                        builder.setCancelable(false).show();
                    } else {
                        builder.setNegativeButton(R.string.button_skip, (dialog, which) -> {
                            if (qrDialog != null && qrDialog.isShowing()) {
                                qrDialog.dismiss();
                            }
                            saleViewModel.saleProcessFinished();
                        })
                        .show();
                    }
                    break;
                case FAILED:
                    // Clears the progress UI first. A null or empty failure text ends the flow
                    // without any dialog.
                    setPayButtonLoading(false);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    String failure = saleViewModel.getPaymentFailure().getValue();
                    if (failure != null && !failure.isEmpty()) {
                        new MaterialAlertDialogBuilder(this)
                                .setTitle(R.string.title_issue_failure)
                                .setMessage(PaymentErrorFormatter.format(failure))
                                .setPositiveButton(R.string.button_ok, null)
                                .show();
                    }
                    break;
                case IDLE:
                    // Only clears the loading UI; entry and cart are left as they are.
                    setPayButtonLoading(false);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;
            }
        });

        saleViewModel.getSaleResult().observe(this, sale -> {
        });

        // A conflict clears any progress and re-enables paying before asking the user how to
        // resolve the document number clash.
        saleViewModel.getDuplicateConflict().observe(this, conflict -> {
            if (conflict == null || conflict.sale == null) return;
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            setPayButtonLoading(false);

            // Shows "?" when the conflicting sale has no document number.
            String documentName = conflict.sale.documentNumber != null ? conflict.sale.documentNumber : "?";
            // The message depends on whether the number is known to belong to another document.
            // Both forms get the document name and the next number.
            String message = getString(conflict.ownedByOtherDocument
                            ? R.string.msg_duplicate_number_conflict
                            : R.string.msg_duplicate_unknown_owner,
                    documentName, conflict.nextNumber);

            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.title_duplicate_invoice)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.action_next_number,
                            (dialog, which) -> saleViewModel.confirmAdvanceNumber(conflict.sale.id))
                    .setNegativeButton(R.string.action_enter_mark,
                            (dialog, which) -> showManualMarkDialog(conflict));
            // Cancel is offered only outside a live sale, so a live sale must end with one of the
            // other two choices.
            if (!saleViewModel.hasLiveSale()) {
                dialogBuilder.setNeutralButton(R.string.action_cancel,
                        (dialog, which) -> saleViewModel.dismissDuplicateConflict());
            }
            dialogBuilder.show();
        });

    }

    /**
     * Creates the shared dialog on first use and turns off cancelling. If the dialog is already
     * showing, only the text is swapped, so consecutive states do not stack dialogs.
     */
    private void showCheckoutProgress(int messageRes) {
        setPayButtonLoading(true);
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        progressDialog.setCancelEnabled(false, null);
        if (progressDialog.isShowing()) {
            progressDialog.setMessage(getString(messageRes));
        } else {
            progressDialog.show(getString(messageRes));
        }
    }

    private void dismissCheckoutProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Order: hide the progress, tell the view model the receipt was confirmed, then reset the
     * screen for the next sale.
     */
    private void finishLiveReceipt() {
        dismissCheckoutProgress();
        saleViewModel.receiptConfirmed();
        resetSaleUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so a change made in settings applies on return. onPause stops
        // polling whatever this flag says.
        myDataMonitoringEnabled = sharedPreferences.getBoolean("mydata_monitoring_enabled", true);
        if (myDataMonitoringEnabled && systemHealthManager != null) {
            systemHealthManager.startPolling();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (systemHealthManager != null) {
            systemHealthManager.stopPolling();
        }
    }

    /**
     * Χειρίζεται το Back button (hardware και toolbar).
     */
    @Override
    public void onBackPressed() {
        confirmBackNavigation();
    }

    /**
     * Confirms the exit if the cart is not empty; does nothing while a live sale is in progress.
     */
    private void confirmBackNavigation() {
        // While a live sale is running, back is ignored completely.
        if (saleViewModel.hasLiveSale()) {
            return;
        }
        // Αν το καλάθι δεν είναι άδειο, ζητάμε επιβεβαίωση
        List<CartItem> cartItems = saleViewModel.getCartItems().getValue();
        // An empty or null cart exits without asking.
        if (cartItems != null && !cartItems.isEmpty()) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.title_abandon_sale)
                    .setMessage(R.string.msg_abandon_sale_confirm)
                    .setCancelable(false)
                    .setPositiveButton(R.string.action_exit, (dialog, which) -> {
                        finish();
                    })
                    .setNegativeButton(R.string.action_continue, null)
                    .show();
        } else {
            finish();
        }
    }

    private void showErrorDialog(String message) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.title_error)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_ok, null)
                .show();
    }

    /**
     * Loads the default document type and wires the document type, customer and catalog cards.
     */
    private void initUi() {
        loadDefaultDocumentType();
        binding.cardDocTypeSelect.setOnClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            showDocumentTypeSelectionDialog();
        });
        binding.cardCustomerSelect.setOnClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            selectCustomer();
        });
        binding.btnSearchItems.setOnClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            Intent intent = new Intent(this, ItemsCatalogActivity.class);
            startActivityForResult(intent, SELECT_ITEM_REQUEST_CODE);
        });
    }

    /**
     * Reads the default code preference and queries the database on a background thread. The
     * result is posted even when it is null, and the document type UI then shows the not-available
     * label. Called at startup, after a successful sale and on reset.
     */
    private void loadDefaultDocumentType() {
        Executors.newSingleThreadExecutor().execute(() -> {
            String defaultDocTypeCode = sharedPreferences.getString("default_doc_type", "");
            DocumentType defaultDocType = db.documentTypeDao().getByCode(defaultDocTypeCode);
            runOnUiThread(() -> saleViewModel.setSelectedDocumentType(defaultDocType));
        });
    }

    /**
     * Shows initials of the type name. Example: "Retail Sales Receipt" becomes "RSR". Runs of
     * whitespace split as one, and empty pieces from leading spaces are skipped. A null type or
     * blank name shows the not-available text and clears the next number.
     */
    private void setSelectedDocumentTypeUI(DocumentType docType) {
        if (docType == null || docType.name == null || docType.name.isEmpty()) {
            binding.tvDocType.setText(getString(R.string.text_na));
            binding.tvDocNextNumber.setText("");
            return;
        }

        String name = docType.name;
        StringBuilder initials = new StringBuilder();
        String[] words = name.split("\\s+");
        for (String word : words) {
            if (!word.isEmpty()) initials.append(word.charAt(0));
        }
        binding.tvDocType.setText(initials.toString().toUpperCase());
        binding.tvDocNextNumber.setText(String.format(Locale.getDefault(), getString(R.string.label_next_number_fmt), docType.nextNumber));
    }

    /**
     * Switches type at once when every cart item fits the new type. Otherwise it lists the items
     * that do not fit and switches only after removing them.
     */
    private void showDocumentTypeSelectionDialog() {
        DocumentTypeSelectionDialogFragment dialogFragment = new DocumentTypeSelectionDialogFragment();
        dialogFragment.setOnDocumentTypeSelectedListener(newDocType -> {
            List<CartItem> incompatibleItems = saleViewModel.getIncompatibleCartItems(newDocType);
            if (incompatibleItems.isEmpty()) {
                saleViewModel.setSelectedDocumentType(newDocType);
                return;
            }
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.title_incompatible_items)
                    .setMessage(buildIncompatibleItemsMessage(newDocType, incompatibleItems))
                    .setPositiveButton(R.string.action_remove_and_change, (dialog, which) -> {
                        saleViewModel.removeCartItems(incompatibleItems);
                        saleViewModel.setSelectedDocumentType(newDocType);
                    })
                    .setNegativeButton(R.string.action_cancel_dialog, null)
                    .show();
        });
        dialogFragment.show(getSupportFragmentManager(), "DocumentTypeSelectionDialog");
    }

    /**
     * Runs onProceed at once when everything fits. Otherwise the user can remove the listed items
     * and continue, or cancel.
     */
    private void checkCartCompatibilityBeforePayment(DocumentType docType, Runnable onProceed) {
        List<CartItem> incompatibleItems = saleViewModel.getIncompatibleCartItems(docType);
        if (incompatibleItems.isEmpty()) {
            onProceed.run();
            return;
        }
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.title_incompatible_items)
                .setMessage(buildIncompatibleItemsMessage(docType, incompatibleItems))
                .setPositiveButton(R.string.action_remove_and_continue, (dialog, which) -> {
                    saleViewModel.removeCartItems(incompatibleItems);
                    // Re-reads the cart after removal. If nothing remains, payment stops with the
                    // empty-receipt error.
                    List<CartItem> remaining = saleViewModel.getCartItems().getValue();
                    if (remaining != null && !remaining.isEmpty()) {
                        onProceed.run();
                    } else {
                        showErrorDialog(getString(R.string.label_empty_receipt));
                    }
                })
                .setNegativeButton(R.string.action_cancel_dialog, null)
                .show();
    }

    /**
     * Sums getTotalAmount over the cart, and a null cart gives 0. Example: items of 2.50 and 7.00
     * give 9.50.
     */
    private double currentCartTotal() {
        List<CartItem> items = saleViewModel.getCartItems().getValue();
        if (items == null) return 0;
        double total = 0;
        for (CartItem item : items) total += item.getTotalAmount();
        return total;
    }

    /**
     * The LinkedHashSet drops repeated names but keeps first-seen order. Example: "Milk", " Milk
     * ", "Bread" gives "• Milk\n• Bread". Null items and blank names are skipped, and the final
     * trim removes the last newline.
     */
    private String buildIncompatibleItemsMessage(DocumentType docType, List<CartItem> incompatibleItems) {
        Set<String> names = new LinkedHashSet<>();
        for (CartItem item : incompatibleItems) {
            if (item == null) continue;
            String name = item.getName();
            if (name != null && !name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }

        StringBuilder list = new StringBuilder();
        for (String name : names) {
            list.append("• ").append(name).append('\n');
        }

        String docTypeName = docType != null && docType.name != null ? docType.name : "";
        return getString(R.string.msg_incompatible_items_fmt, docTypeName, list.toString().trim());
    }

    /**
     * With a customer already chosen, offers change or clear. Otherwise it opens the picker
     * directly.
     */
    private void selectCustomer() {
        SelectedCustomerInfo currentInfo = saleViewModel.getSelectedCustomerInfo().getValue();
        if (currentInfo != null && currentInfo.customer != null) {
            String[] options = {getString(R.string.action_change_customer), getString(R.string.action_clear_customer)};
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.title_customer_actions)
                    .setItems(options, (dialog, which) -> {
                        if (which == 0) openCustomerSelection();
                        else if (which == 1) clearSelectedCustomer();
                    })
                    .show();
        } else {
            openCustomerSelection();
        }
    }

    private void openCustomerSelection() {
        Intent intent = new Intent(this, CustomerListActivity.class);
        intent.putExtra("selection_mode", true);
        DocumentType currentType = saleViewModel.getSelectedDocumentType().getValue();
        DocumentTypeBehavior behavior = currentType != null
                ? DocumentTypeBehaviorRegistry.get(currentType.code)
                : null;
        // When the current type's behaviour requires a customer, the picker is told to list only
        // wholesale customers. A type code with no registered behaviour adds no filter.
        if (behavior != null && behavior.requiresCustomer()) {
            intent.putExtra("show_only_wholesale", true);
        }
        startActivityForResult(intent, SELECT_CUSTOMER_REQUEST_CODE);
    }

    private void clearSelectedCustomer() {
        saleViewModel.clearSelectedCustomer();
    }

    /**
     * Every result is forwarded first to the current payment processor, if one exists, and then
     * checked against this screen's own request codes. The two catalog blocks both run for the
     * same result, so one result can add a department and also trigger a barcode lookup.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (saleViewModel.getCurrentPaymentProcessor() != null) {
            saleViewModel.getCurrentPaymentProcessor().handleActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == SELECT_CUSTOMER_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // -1 marks a missing extra. A missing customer is ignored, while a missing branch is
            // passed on as -1.
            long customerId = data.getLongExtra("selected_customer_id", -1L);
            long branchId = data.getLongExtra("selected_branch_id", -1L);
            if (customerId != -1L) saleViewModel.fetchAndSetCustomer(customerId, branchId);
        }
        if (requestCode == SELECT_ITEM_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            int selectedDepartmentId = data.getIntExtra("selected_department_id", -1);
            if (selectedDepartmentId != -1) {
                // Loads the department off the UI thread, then adds it to the cart and resets the
                // entry line on the UI thread.
                Executors.newSingleThreadExecutor().execute(() -> {
                    Department department = db.departmentDao().getById(selectedDepartmentId);
                    if (department != null) {
                        runOnUiThread(() -> {
                            saleViewModel.addToCart(department);
                            resetEntryQuantity();
                        });
                    }
                });
            }
        }
        if (requestCode == SELECT_ITEM_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String barcode = data.getStringExtra("barcode_value");
            if (barcode != null && !barcode.isEmpty()) {
                handleBarcodeScanned(barcode);
            }
        }
        if (requestCode == CREATE_ITEM_FROM_BARCODE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            long savedItemId = data.getLongExtra("saved_item_id", -1L);
            if (savedItemId != -1L) {
                Executors.newSingleThreadExecutor().execute(() -> {
                    // The saved id comes back as a long and is narrowed to int for the department
                    // lookup.
                    Department department = db.departmentDao().getById((int) savedItemId);
                    if (department != null) {
                        runOnUiThread(() -> {
                            saleViewModel.addToCart(department);
                            resetEntryQuantity();
                            Toast.makeText(this, getString(R.string.barcode_auto_added, department.getName()), Toast.LENGTH_SHORT).show();
                        });
                    }
                });
            }
        }

    }

    /**
     * Request code for ItemEditorActivity when an unknown barcode leads to creating a new item.
     */
    private static final int CREATE_ITEM_FROM_BARCODE_REQUEST_CODE = 4001;

    /**
     * Looks up the barcode off the UI thread. A match is added to the cart with a confirmation
     * toast. No match offers to create an item prefilled with that barcode, and a saved item
     * returns under CREATE_ITEM_FROM_BARCODE_REQUEST_CODE.
     */
    private void handleBarcodeScanned(String barcode) {
        Executors.newSingleThreadExecutor().execute(() -> {
            Department department = db.departmentDao().getByBarcode(barcode);
            if (department != null) {
                runOnUiThread(() -> {
                    saleViewModel.addToCart(department);
                    resetEntryQuantity();
                    Toast.makeText(this, getString(R.string.barcode_auto_added, department.getName()), Toast.LENGTH_SHORT).show();
                });
            } else {
                runOnUiThread(() -> showCreateItemDialog(barcode));
            }
        });
    }

    private void showCreateItemDialog(String barcode) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.barcode_item_not_found_title))
                .setMessage(getString(R.string.barcode_item_not_found_message, barcode))
                .setPositiveButton(getString(R.string.action_create_item), (dialog, which) -> {
                    openItemEditorForNewItem(barcode);
                })
                .setNegativeButton(getString(R.string.action_cancel), null)
                .show();
    }

    private void openItemEditorForNewItem(String barcode) {
        Intent intent = new Intent(this, ItemEditorActivity.class);
        intent.putExtra("prefill_barcode", barcode);
        startActivityForResult(intent, CREATE_ITEM_FROM_BARCODE_REQUEST_CODE);
    }

    private void initCart() {
        // The adapter starts empty and is filled by the cart observer.
        cartAdapter = new CartAdapter(new ArrayList<>());
        binding.rvCart.setLayoutManager(new LinearLayoutManager(this));
        binding.rvCart.setAdapter(cartAdapter);
        cartAdapter.setOnCartItemActionListener(this);
    }

    private void initDepartmentButtons() {
        // This two-column layout is only a starting point; updateDepartmentButtons replaces it
        // once the departments have loaded.
        binding.rvDepartments.setLayoutManager(new GridLayoutManager(this, 2));
        // A tap adds the department to the cart and resets the entry line, just as scans and
        // catalog picks do.
        departmentGridAdapter = new DepartmentGridAdapter(this, new ArrayList<>(), department -> {
            saleViewModel.addToCart(department);
            resetEntryQuantity();
        });
        binding.rvDepartments.setAdapter(departmentGridAdapter);
    }

    private void loadDepartments() {
        Executors.newSingleThreadExecutor().execute(() -> {
            // The query runs off the UI thread. The list is replaced on the UI thread, where the
            // adapter reads it.
            List<Department> departments = db.departmentDao().getAllActiveDepartments();
            runOnUiThread(() -> {
                allDepartments.clear();
                allDepartments.addAll(departments);
                updateDepartmentButtons();
            });
        });
    }

    /**
     * Decimal mode shifts digits in from the right as cents. Example: "0.00" then 1 gives "0.01",
     * then 2 gives "0.12", then 5 gives "1.25". In normal mode a lone "0" is replaced and other
     * digits are appended, so "12" then 3 gives "123". Each press also pushes the parsed value to
     * the view model.
     */
    private void setupNumberPad() {
        View.OnClickListener numberClickListener = v -> {
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            Button b = (Button) v;
            String digit = b.getText().toString();
            String currentText = binding.tvEntry.getText().toString();
            if (sharedPreferences.getBoolean("pref_decimal_input_mode", false)) {
                String valueStr = currentText.replace(".", "").replace(",", "");
                String newValueStr = valueStr.equals("0") ? digit : valueStr + digit;
                try {
                    double rawValue = Double.parseDouble(newValueStr);
                    double entryVal = rawValue / 100.0;
                    binding.tvEntry.setText(String.format(Locale.US, "%.2f", entryVal));
                    saleViewModel.setCurrentEntry(entryVal);
                } catch (NumberFormatException e) { saleViewModel.setCurrentEntry(0); }
            } else {
                binding.tvEntry.setText(currentText.equals("0") ? digit : currentText + digit);
                try { saleViewModel.setCurrentEntry(Double.parseDouble(binding.tvEntry.getText().toString())); }
                catch (NumberFormatException e) { saleViewModel.setCurrentEntry(0); }
            }
        };
        for (Button btn : java.util.Arrays.asList(binding.btn0, binding.btn1, binding.btn2, binding.btn3,
                binding.btn4, binding.btn5, binding.btn6, binding.btn7, binding.btn8, binding.btn9)) {
            btn.setOnClickListener(numberClickListener);
        }
        // The dot works only in normal mode, and at most once, because decimal mode always places
        // the point itself.
        binding.btnDot.setOnClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            boolean isDecimalMode = sharedPreferences.getBoolean("pref_decimal_input_mode", false);
            if (isDecimalMode) return;
            if (!binding.tvEntry.getText().toString().contains(".")) binding.tvEntry.append(".");
        });
        // Example in decimal mode: "1.25" becomes "125", then "12", then 0.12, shown as "0.12".
        // With one digit left it becomes "0.00". In normal mode the last character is dropped, and
        // a single character becomes "0".
        binding.btnBack.setOnClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            String currentText = binding.tvEntry.getText().toString();
            if (sharedPreferences.getBoolean("pref_decimal_input_mode", false)) {
                String valueStr = currentText.replace(".", "").replace(",", "");
                if (valueStr.length() > 1) {
                    valueStr = valueStr.substring(0, valueStr.length() - 1);
                    double val = Double.parseDouble(valueStr) / 100.0;
                    binding.tvEntry.setText(String.format(Locale.US, "%.2f", val));
                    saleViewModel.setCurrentEntry(val);
                } else {
                    binding.tvEntry.setText("0.00");
                    saleViewModel.setCurrentEntry(0);
                }
            } else {
                String newText = currentText.length() > 1 ? currentText.substring(0, currentText.length() - 1) : "0";
                binding.tvEntry.setText(newText);
                try { saleViewModel.setCurrentEntry(Double.parseDouble(newText)); }
                catch (NumberFormatException e) { saleViewModel.setCurrentEntry(0); }
            }
        });
        // A long press clears the whole entry. Returning true stops the normal click from also
        // firing.
        binding.btnBack.setOnLongClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            boolean isDecimal = sharedPreferences.getBoolean("pref_decimal_input_mode", false);
            binding.tvEntry.setText(isDecimal ? "0.00" : "0");
            saleViewModel.setCurrentEntry(0);
            return true;
        });
        binding.btnAc.setOnClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            // Asks for confirmation before resetSaleUi clears the sale.
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.title_clear_sale)
                    .setMessage(R.string.msg_clear_sale_confirm)
                    .setPositiveButton(R.string.action_yes, (dialog, which) -> resetSaleUi())
                    .setNegativeButton(R.string.action_no, null)
                    .show();
        });
        // Also sets the view-model quantity back to 1 and hides the quantity and discount markers.
        binding.btnClearEntry.setOnClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            boolean isDecimalMode = sharedPreferences.getBoolean("pref_decimal_input_mode", false);
            binding.tvEntry.setText(isDecimalMode ? "0.00" : "0");
            saleViewModel.setCurrentEntry(0);
            saleViewModel.setQuantity(1.0);
            binding.tvQuantity.setText("");
            binding.tvQuantity.setVisibility(View.INVISIBLE);
            binding.tvDiscount.setText("");
            binding.tvDiscount.setVisibility(View.INVISIBLE);
        });
        // Turns the current entry into a quantity. In decimal mode the separators are removed
        // first, so "0.03" means 3. In normal mode "2.5" is shown as "2.5 x" and "3" as "3 x".
        // Zero or negative becomes 1. Text that fails to parse leaves everything unchanged.
        binding.btnMultiply.setOnClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            try {
                String valString = binding.tvEntry.getText().toString();
                boolean isDecimal = sharedPreferences.getBoolean("pref_decimal_input_mode", false);
                double value = isDecimal ? Double.parseDouble(valString.replace(".", "").replace(",", "")) : Double.parseDouble(valString);
                if (value <= 0) value = 1.0;
                saleViewModel.setQuantity(value);
                String qtyStr = (value == (long) value) ? String.format(Locale.getDefault(), "%d", (long) value) : String.valueOf(value);
                binding.tvQuantity.setText(qtyStr + " x");
                binding.tvQuantity.setVisibility(View.VISIBLE);
                binding.tvEntry.setText(isDecimal ? "0.00" : "0");
                saleViewModel.setCurrentEntry(0);
            } catch (NumberFormatException e) { }
        });
        // Reads the entry text as a percent and lets DiscountRules decide whether it is in range.
        // Example: "10" is stored and shown as "10 %". A value out of range only shows a toast.
        binding.btnPercent.setOnClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            try {
                boolean isDecimal = sharedPreferences.getBoolean("pref_decimal_input_mode", false);
                String entryText = binding.tvEntry.getText().toString();
                double discount = Double.parseDouble(isDecimal ? entryText.replace(".", "").replace(",", "") : entryText);
                if (!com.lanmerix.easycash.logic.DiscountRules.isValid(discount)) {
                    Toast.makeText(this, getString(R.string.msg_discount_out_of_range), Toast.LENGTH_SHORT).show();
                    return;
                }
                saleViewModel.setDiscountPercentage(discount);
                String discountStr = (discount == (long) discount) ? String.format(Locale.getDefault(), "%d", (long) discount) : String.valueOf(discount);
                binding.tvDiscount.setText(discountStr + " %");
                binding.tvDiscount.setVisibility(View.VISIBLE);
                Toast.makeText(this, getString(R.string.toast_discount_fmt, discountStr), Toast.LENGTH_SHORT).show();
                binding.tvEntry.setText(isDecimal ? "0.00" : "0");
                saleViewModel.setCurrentEntry(0);
            } catch (NumberFormatException e) { }
        });
    }

    private void setupUtilityButtons() {
        // Pay checks run in order: cart, document type, customer for non-retail types, the
        // same-VAT-number rule, compatibility, and then the health and limit chain.
        binding.btnPay.setOnClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            List<CartItem> currentCart = saleViewModel.getCartItems().getValue();
            if (currentCart == null || currentCart.isEmpty()) {
                showErrorDialog(getString(R.string.label_empty_receipt));
                return;
            }
            if (saleViewModel.getSelectedDocumentType().getValue() == null) {
                showErrorDialog(getString(R.string.msg_no_document_type_selected));
                return;
            }
            DocumentType currentDocType = saleViewModel.getSelectedDocumentType().getValue();
            SelectedCustomerInfo customerInfo = saleViewModel.getSelectedCustomerInfo().getValue();
            if (!currentDocType.isRetailInvoice) {
                if (customerInfo == null || customerInfo.customer == null) {
                    new MaterialAlertDialogBuilder(this)
                            .setTitle(R.string.title_customer_required)
                            .setMessage(R.string.msg_wholesale_customer_required)
                            .setPositiveButton(R.string.action_select, (dialog, which) -> selectCustomer())
                            .setNegativeButton(R.string.action_cancel_dialog, null)
                            .show();
                    return;
                }
            }
            String code = currentDocType.code;
            // Types whose code starts with "9." or "10." skip the same-VAT-number rule below.
            boolean isDeliveryOrReceipt = code != null && (code.startsWith("9.") || code.startsWith("10."));
            // Issuing is blocked when the customer's afm exactly equals the stored
            // company_vat_number, for non-retail types outside that exemption.
            if (!currentDocType.isRetailInvoice && !isDeliveryOrReceipt && customerInfo != null && customerInfo.customer != null && customerInfo.customer.afm != null && !customerInfo.customer.afm.isEmpty()) {
                String company_afm = sharedPreferences.getString("company_vat_number", "");
                if (customerInfo.customer.afm.equals(company_afm)) {
                    new MaterialAlertDialogBuilder(this)
                            .setTitle(R.string.title_issue_forbidden)
                            .setMessage(R.string.msg_customer_same_afm_forbidden)
                            .setPositiveButton(R.string.button_ok, null)
                            .show();
                    return;
                }
            }
            checkCartCompatibilityBeforePayment(currentDocType,
                    () -> checkHealthAndPay(currentCartTotal()));
        });
    }

    /**
     * One switch for the whole checkout UI: it disables the pay button and both quick buttons and
     * swaps the pay label. The null checks cover layouts without the quick buttons.
     */
    private void setPayButtonLoading(boolean isLoading) {
        if (binding == null) return;
        boolean isEnabled = !isLoading;
        String label = getString(isLoading ? R.string.action_processing : R.string.action_payment);
        binding.btnPay.setEnabled(isEnabled);
        binding.btnPay.setText(label);
        if (binding.btnQuickCash != null) {
            binding.btnQuickCash.setEnabled(isEnabled);
        }
        if (binding.btnQuickCard != null) {
            binding.btnQuickCard.setEnabled(isEnabled);
        }
    }

    /**
     * The same session, health and token gates as quickCheckHealthAndPay, but this one ends in the
     * payment dialog instead of a direct sale.
     */
    private void checkHealthAndPay(double totalAmount) {
        validateTokenAndProceed(() -> {
        boolean isInternetOk = Boolean.TRUE.equals(systemHealthManager.getInternetStatus().getValue());
        boolean isProviderOk = Boolean.TRUE.equals(systemHealthManager.getProviderStatus().getValue());
        boolean isMyDataOk = Boolean.TRUE.equals(systemHealthManager.getMyDataStatus().getValue());
        if (isInternetOk && isProviderOk && isMyDataOk) {
            if ("FISCALSIGN".equalsIgnoreCase(systemHealthManager.getActiveProviderName())) {
                Integer tokens = systemHealthManager.getFiscalSignRemainingTokens().getValue();
                if (tokens != null && tokens >= 0 && tokens <= 20) {
                    String tokenMessage = (tokens == 0)
                            ? getString(R.string.msg_fiscalsign_tokens_zero)
                            : getString(R.string.msg_fiscalsign_tokens_low_fmt, tokens);
                    new MaterialAlertDialogBuilder(this)
                            .setTitle(R.string.title_low_tokens).setMessage(tokenMessage)
                            .setPositiveButton(R.string.action_continue, (d, w) -> checkLimitAndPay(totalAmount))
                            .setNegativeButton(R.string.action_cancel_dialog, null).show();
                    return;
                }
            }
            checkLimitAndPay(totalAmount);
        } else {
            String issue = !isInternetOk ? "Internet" : !isProviderOk ? getString(R.string.label_source_provider) : "myDATA";
            new MaterialAlertDialogBuilder(this).setTitle(R.string.title_connection_problem)
                    .setMessage(getString(R.string.msg_connection_problem_fmt, issue))
                    .setPositiveButton(R.string.button_ok, null).show();
        }
        });
    }

    /**
     * Example: limit "100" and total 120.40 shows the warning first. Unlike the quick path, a
     * limit that fails to parse is logged and the payment dialog still opens.
     */
    private void checkLimitAndPay(double totalAmount) {
        String limitStr = sharedPreferences.getString("transaction_limit", "0");
        try {
            double limit = Double.parseDouble(limitStr.replace(",", "."));
            if (limit > 0 && totalAmount > limit) {
                new MaterialAlertDialogBuilder(this).setTitle(R.string.title_limit_warning)
                        .setMessage(getString(R.string.msg_limit_exceeded_fmt, totalAmount, limit))
                        .setPositiveButton(R.string.action_continue, (d, w) -> showPaymentDialog(totalAmount))
                        .setNegativeButton(R.string.action_cancel_dialog, null).show();
                return;
            }
        } catch (NumberFormatException e) { Log.e(TAG, "Invalid transaction limit format: " + limitStr); }
        showPaymentDialog(totalAmount);
    }

    /**
     * Dialog options come from the type code prefix. "9." and "15.", or the also-delivery-note
     * flag, show delivery fields. "10." shows receipt fields and "2." marks a service. Dispatch
     * details depend on the registered behaviour. With a type selected, its code must be non-null
     * here.
     */
    private void showPaymentDialog(double totalAmount) {
        DocumentType currentDocType = saleViewModel.getSelectedDocumentType().getValue();
        boolean isRetail = currentDocType != null && currentDocType.isRetailInvoice;
        boolean showDelivery = false, allowDispatch = false, showReceipt = false, isService = false;
        if (currentDocType != null) {
            String code = currentDocType.code;
            showDelivery = currentDocType.isAlsoDeliveryNote || code.startsWith("9.") || code.startsWith("15.");
            showReceipt = code.startsWith("10.");
            isService = code.startsWith("2.");
            DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(code);
            allowDispatch = behavior != null && behavior.allowsDispatchDetails();
        }
        PaymentDialogFragment dialog = PaymentDialogFragment.newInstance(totalAmount, showDelivery, allowDispatch, isRetail, showReceipt, isService);
        // Passes every value the dialog collects to startSaleProcess unchanged, with this activity
        // as the last argument.
        dialog.setPaymentDialogListener((pm, notes, tip, moveP, vehicle, paid, change, recvP, otherP, withId, withPct) ->
                saleViewModel.startSaleProcess(pm, notes, tip, moveP, vehicle, paid, change, recvP, otherP, withId, withPct, this));
        dialog.show(getSupportFragmentManager(), "PaymentDialog");
    }

    private void updateDepartmentButtons() {
        int departmentCount = allDepartments.size();
        if (departmentCount == 0) return;
        // Example: 7 departments use two columns, and the last one (index 6) spans both. 4 or
        // fewer use a single column. With 0, the current grid is left as it is.
        int spanCount = (departmentCount <= 4) ? 1 : 2;
        final GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        if (spanCount == 2) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (departmentCount % 2 != 0 && position == departmentCount - 1) return 2;
                    return 1;
                }
            });
        }
        binding.rvDepartments.setLayoutManager(layoutManager);
        departmentGridAdapter.updateDepartments(allDepartments, spanCount);
    }

    private void setupPagingButtons() { }

    /**
     * Collects a number for the conflicting sale. Save sends the raw text, which may be empty, to
     * submitManualMark. Cancel drops the conflict.
     */
    private void showManualMarkDialog(SaleViewModel.DuplicateConflict conflict) {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(R.string.hint_manual_mark);

        // Converts 16 dp to pixels. Example: density 2.0 gives 32 px on the sides and 16 px on
        // top.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        FrameLayout container = new FrameLayout(this);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(input);

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.title_manual_mark)
                .setCancelable(false)
                .setMessage(R.string.msg_manual_mark_hint)
                .setView(container)
                .setPositiveButton(R.string.action_save, (dialog, which) ->
                    saleViewModel.submitManualMark(conflict.sale.id, input.getText().toString()))
                .setNegativeButton(R.string.action_cancel,
                        (dialog, which) -> saleViewModel.dismissDuplicateConflict())
                .show();
    }

    private void showPendingSaleNotice(Sale sale, boolean isAutoPrint) {
        // Status 2 picks the pending mark message. Any other status reaching here picks the
        // pending provider sync message. OK then continues to the QR dialog.
        int messageRes = sale.transactionFailureStatus == 2
                ? R.string.msg_pending_aade_mark
                : R.string.msg_pending_provider_sync;
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.title_sale_pending)
                .setMessage(messageRes)
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok,
                        (dialog, which) -> showQrCodeDialog(sale, isAutoPrint))
                .show();
    }

    /**
     * A null sale just resets the screen. Without a QR URL, the QR image and the SMS and email
     * buttons are hidden and a pending note is shown instead. Closing the dialog by any route
     * finishes the sale process.
     */
    private void showQrCodeDialog(Sale sale, boolean isAutoPrint) {
        if (sale == null) {
            resetSaleUi();
            return;
        }
        boolean hasQr = sale.qrUrl != null && !sale.qrUrl.isEmpty();
        LogHelper.d(TAG, "showQrCodeDialog: saleId=" + sale.id + " hasQr=" + hasQr
                + " syncStatus=" + sale.syncStatusStr
                + " transactionFailure=" + sale.transactionFailureStatus
                + " mark=" + sale.invoiceMark);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_qr_code, null);
        builder.setView(view);
        ImageView ivQrCode = view.findViewById(R.id.iv_qr_code);
        View qrContainer = view.findViewById(R.id.qr_container);
        TextView tvInstruction = view.findViewById(R.id.tv_qr_instruction);
        View btnSendSms = view.findViewById(R.id.btn_send_sms);
        View btnSendEmail = view.findViewById(R.id.btn_send_email);

        if (hasQr) {
            try {
                // If encoding fails, the image stays empty and the dialog still opens.
                Bitmap qrBitmap = createQrCodeBitmap(sale.qrUrl, 300, 300);
                ivQrCode.setImageBitmap(qrBitmap);
            } catch (WriterException e) { e.printStackTrace(); }
        } else {
            qrContainer.setVisibility(View.GONE);
            tvInstruction.setText(R.string.msg_receipt_pending_no_qr);
            btnSendSms.setVisibility(View.GONE);
            btnSendEmail.setVisibility(View.GONE);
        }

        qrDialog = builder.create();
        // Every dismissal, whether from Close, sending, auto-close or Skip, ends the sale process
        // here and clears the reference.
        qrDialog.setOnDismissListener(d -> {
            saleViewModel.saleProcessFinished();
            qrDialog = null;
        });

        // --- ΕΝΕΡΓΟΠΟΙΗΣΗ ΟΛΩΝ ΤΩΝ ΚΟΥΜΠΙΩΝ ---
        view.findViewById(R.id.btn_print).setOnClickListener(v -> saleViewModel.printReceipt(sale));

        // A short press sends through the app's SMS service. A long press opens the device
        // messaging app instead.
        view.findViewById(R.id.btn_send_sms).setOnClickListener(v -> showSmsInputDialog(sale, false)); // Standard
        view.findViewById(R.id.btn_send_sms).setOnLongClickListener(v -> {
            showSmsInputDialog(sale, true); // Native Device App
            return true;
        });

        // Prefills the address from the selected customer, or else loads the sale's stored
        // customer in the background and fills the field when it arrives.
        view.findViewById(R.id.btn_send_email).setOnClickListener(v -> {
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            input.setHint(getString(R.string.hint_email_format));

            SelectedCustomerInfo customerInfo = saleViewModel.getSelectedCustomerInfo().getValue();
            if (customerInfo != null && customerInfo.customer != null && customerInfo.customer.email != null && !customerInfo.customer.email.isEmpty()) {
                input.setText(customerInfo.customer.email);
            } else if (sale.customerId != null) {
                Executors.newSingleThreadExecutor().execute(() -> {
                    Customer customer = db.customerDao().getCustomerById(sale.customerId);
                    if (customer != null && customer.email != null && !customer.email.isEmpty()) {
                        runOnUiThread(() -> input.setText(customer.email));
                    }
                });
            }

            new AlertDialog.Builder(this)
                    .setTitle(R.string.title_send_receipt)
                    .setMessage(R.string.msg_enter_customer_email)
                    .setView(input)
                    .setPositiveButton(R.string.action_send, (d, w) -> {
                        String emailTo = input.getText().toString();
                        if (!emailTo.isEmpty()) {
                            // Εμφάνιση μηνύματος ότι ετοιμάζεται το PDF
                            Toast.makeText(this, getString(R.string.msg_creating_pdf_and_sending), Toast.LENGTH_SHORT).show();

                            // Builds the PDF and sends the email off the UI thread. The customer
                            // comes from the current selection, falling back to the sale's stored
                            // customer and branch. Callbacks and errors return to the UI thread as
                            // toasts.
                            Executors.newSingleThreadExecutor().execute(() -> {
                                try {
                                    // 1. Δημιουργία του PDF
                                    PdfInvoiceGenerator pdfGenerator = new PdfInvoiceGenerator();
                                    List<CartItem> cartItems = saleViewModel.getCartItems().getValue();
                                    List<SaleItem> saleItems = db.saleDao().getSaleItemsForSale(sale.id);
                                    SelectedCustomerInfo currentCustomerInfo = saleViewModel.getSelectedCustomerInfo().getValue();

                                    Customer customer = null;
                                    CustomerBranch branch = null;
                                    if (currentCustomerInfo != null) {
                                        customer = currentCustomerInfo.customer;
                                        branch = currentCustomerInfo.branch;
                                    }

                                    if (customer == null && sale.customerId != null) {
                                        customer = db.customerDao().getCustomerById(sale.customerId);
                                        if (sale.customerBranchId != null) {
                                            branch = db.customerDao().getBranchById(sale.customerBranchId);
                                        }
                                    }

                                    File myPdfFile = pdfGenerator.createPdf(this, sale, saleItems, customer, branch);

                                    // 2. Αποστολή Email με το αρχείο PDF
                                    EmailSender.sendReceiptEmail(emailTo, sale.qrUrl, myPdfFile, new EmailSender.EmailCallback() {
                                        @Override
                                        public void onSuccess() {
                                            runOnUiThread(() -> Toast.makeText(SaleActivity.this, getString(R.string.toast_email_pdf_sent), Toast.LENGTH_LONG).show());
                                        }
                                        @Override
                                        public void onFailure(String errorMessage) {
                                            runOnUiThread(() -> Toast.makeText(SaleActivity.this, getString(R.string.toast_email_send_error_fmt, errorMessage), Toast.LENGTH_LONG).show());
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    runOnUiThread(() -> Toast.makeText(this, getString(R.string.toast_pdf_create_error), Toast.LENGTH_SHORT).show());
                                }
                            });
                            // The QR dialog closes as soon as the work is queued, without waiting
                            // for the email result.
                            qrDialog.dismiss(); // Κλείσιμο του παραθύρου με το QR
                        }
                    })
                    .setNegativeButton(R.string.action_cancel_dialog, null)
                    .show();
        });
        view.findViewById(R.id.btn_close).setOnClickListener(v -> qrDialog.dismiss());
        qrDialog.show();
        // Auto-print clicks the print button after the dialog is showing, so printing follows the
        // same path as a manual tap.
        if (isAutoPrint) view.findViewById(R.id.btn_print).performClick();
    }

    /**
     * Maps each matrix cell to an opaque black or white pixel in row-major order. Example: with w
     * = 300, cell (x 3, y 2) goes to index 603. The bitmap takes the matrix's own width and
     * height.
     */
    private Bitmap createQrCodeBitmap(String content, int width, int height) throws WriterException {
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height);
        int w = bitMatrix.getWidth(), h = bitMatrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Ends the sale process in the view model, clears the entry, quantity and discount markers,
     * shows the empty-cart placeholder directly without waiting for the observer, and reloads the
     * default document type.
     */
    private void resetSaleUi() {
        saleViewModel.saleProcessFinished();
        boolean isDecimalMode = sharedPreferences.getBoolean("pref_decimal_input_mode", false);
        binding.tvEntry.setText(isDecimalMode ? "0.00" : "0");
        binding.tvQuantity.setText("");
        binding.tvQuantity.setVisibility(View.INVISIBLE);
        binding.tvDiscount.setText("");
        binding.tvDiscount.setVisibility(View.INVISIBLE);
        checkEmptyCart(new ArrayList<>());
        loadDefaultDocumentType();
    }

    /**
     * Resets only what is on screen. The view-model quantity and discount are not changed here.
     */
    private void resetEntryQuantity() {
        boolean isDecimalMode = sharedPreferences.getBoolean("pref_decimal_input_mode", false);
        binding.tvEntry.setText(isDecimalMode ? "0.00" : "0");
        binding.tvQuantity.setText("");
        binding.tvQuantity.setVisibility(View.INVISIBLE);
        binding.tvDiscount.setText("");
        binding.tvDiscount.setVisibility(View.INVISIBLE);
    }

    private void checkEmptyCart(List<CartItem> cartItems) {
        // Skipped when the layout has no empty-cart view.
        if (binding.layoutEmptyCart != null) {
            binding.layoutEmptyCart.setVisibility(cartItems.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onRemoveItem(int position) { saleViewModel.removeFromCart(position); }

    @Override
    public void onEditItem(CartItem cartItem, int position) {
        DocumentType currentDocType = saleViewModel.getSelectedDocumentType().getValue();
        boolean isRetailMode = (currentDocType != null) && (currentDocType.isRetailInvoice || wholesalePriceIncludesVat());
        SelectedCustomerInfo customerInfo = saleViewModel.getSelectedCustomerInfo().getValue();
        boolean hasReducedVat = customerInfo != null && customerInfo.customer != null && customerInfo.customer.hasReducedVat;
        EditCartItemDialogFragment dialog = EditCartItemDialogFragment.newInstance(cartItem, position, isRetailMode, hasReducedVat);
        dialog.show(getSupportFragmentManager(), "EditCartItemDialog");
    }

    @Override
    public void onCartItemEdited(CartItem editedItem, int position) { saleViewModel.updateCartItem(editedItem, position); }

    private boolean wholesalePriceIncludesVat() { return sharedPreferences.getBoolean("pref_wholesale_price_includes_vat", false); }

    /**
     * Prefills the phone the same way the email dialog prefills its address. With forceNative, an
     * sms: URI opens the device app with a Locale.US text, so amounts read like "12.50 EUR".
     * Otherwise the app's own SmsManager sends the mark and total. An empty number does nothing.
     */
    private void showSmsInputDialog(Sale sale, boolean forceNative) {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setHint(getString(R.string.hint_phone_format));
        SelectedCustomerInfo customerInfo = saleViewModel.getSelectedCustomerInfo().getValue();
        if (customerInfo != null && customerInfo.customer != null && customerInfo.customer.phone != null && !customerInfo.customer.phone.isEmpty()) {
            input.setText(customerInfo.customer.phone);
        } else if (sale.customerId != null) {
            Executors.newSingleThreadExecutor().execute(() -> {
                Customer customer = db.customerDao().getCustomerById(sale.customerId);
                if (customer != null && customer.phone != null && !customer.phone.isEmpty()) {
                    runOnUiThread(() -> input.setText(customer.phone));
                }
            });
        }

        String title = getString(forceNative ? R.string.title_send_sms_native : R.string.title_send_sms_service);
        String message = getString(forceNative ? R.string.msg_sms_via_device_app : R.string.msg_enter_customer_phone);

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setPositiveButton(R.string.action_send, (d, w) -> {
                    String phone = input.getText().toString().trim();
                    if (!phone.isEmpty()) {
                        String shopName = sharedPreferences.getString("company_name", "EasyCash");
                        String smsText = String.format(Locale.US,
                                "Η απόδειξή σας από %1$s. Ποσό: %2$.2f EUR. Link: %3$s",
                                shopName, sale.totalGrossAmount, sale.qrUrl);

                        if (forceNative) {
                            // Native Flow: Άνοιγμα της εφαρμογής Messages
                            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("sms:" + phone));
                            intent.putExtra("sms_body", smsText);
                            startActivity(intent);
                        } else {
                            SmsManager manager = new SmsManager(this);
                            manager.sendReceiptSms(phone, sale.invoiceMark, sale.totalGrossAmount);
                        }

                        // Closes the QR dialog after sending, which also ends the sale process
                        // through its dismiss listener.
                        if (qrDialog != null) qrDialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.action_cancel_dialog, null)
                .show();
    }

}
