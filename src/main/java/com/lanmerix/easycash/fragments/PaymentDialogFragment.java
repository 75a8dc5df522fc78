/*
 * Runs a payment dialog for a sale. It takes a total and document-type flags, lets the user pick a
 * payment method and enter a tip, comments, movement details, a receiving purpose and withholding
 * tax, then reports them through PaymentDialogListener on confirm. onCreate reads the arguments
 * written by newInstance. onViewCreated builds each section, connects the method grid to the
 * activity-scoped SaleViewModel and installs the confirm handler, which validates the inputs and
 * computes change. The change calculator keeps amountReceived in this fragment and is shown only
 * while a cash-behaviour method is selected. Dropdowns turn the shown label back into a stored
 * value through label and value arrays from ConfigProvider that match by index.
 */
package com.lanmerix.easycash.fragments;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.adapters.PaymentMethodSelectionAdapter;
import com.lanmerix.easycash.databinding.DialogPaymentBinding;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.viewmodels.SaleViewModel;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Implements the adapter's selection callback, so taps in the payment-method grid arrive at
 * onPaymentMethodSelected and refresh the calculator.
 */
public class PaymentDialogFragment extends DialogFragment implements PaymentMethodSelectionAdapter.OnPaymentMethodSelectedListener {

    /**
     * Valid only between onCreateView and onDestroyView, where it is set back to null; every
     * helper that touches views must run inside that window.
     */
    private DialogPaymentBinding binding;
    /**
     * Bundle keys shared by newInstance and onCreate; the withholding and adjusted-total keys are
     * plain literals in both places, so renaming one means changing both.
     */
    private static final String ARG_TOTAL_AMOUNT = "total_amount";
    private static final String ARG_IS_DELIVERY = "is_delivery";
    private static final String ARG_ALLOWS_DISPATCH = "allows_dispatch";
    private static final String ARG_IS_RETAIL = "is_retail";
    private static final String ARG_IS_RECEIPT_NOTE = "is_receipt_note";
    private static final String ARG_IS_SERVICE_INVOICE = "is_service_invoice";

    /**
     * Raw sale total from the arguments; the cash-limit filter and calculateChange use it, while
     * the header and the confirm due amount start from displayAmount.
     */
    private double totalAmount;
    private boolean isDeliveryNote;
    private boolean allowsDispatchDetails;
    private boolean isRetail;
    private boolean isReceiptNote;
    private boolean isServiceInvoice;

    private SaleViewModel saleViewModel;
    private PaymentDialogListener listener;
    private PaymentMethodSelectionAdapter adapter;
    private PaymentMethod selectedPaymentMethod;
    /**
     * The same list instance is handed to PaymentMethodSelectionAdapter, so
     * loadActivePaymentMethods refreshes it in place rather than replacing it.
     */
    private List<PaymentMethod> activePaymentMethods = new ArrayList<>();
    /**
     * Cash handed over by the customer: coin and note buttons add to it, manual entry replaces it,
     * and the clear button resets it to 0.
     */
    private double amountReceived = 0.0;
    private boolean isLandscape = false;
    /**
     * Values that match the move-purpose labels by index; loaded in setupMovePurposeSpinner or, if
     * that returned early, loaded on demand at confirm.
     */
    private String[] movePurposeValues;
    /**
     * Amount shown in the header and used as the default due amount on confirm:
     * adjustedTotalAmount when it is above zero, else totalAmount.
     */
    private double displayAmount;
    /**
     * Set in onCreate from the optional adjusted-total argument, falling back to totalAmount when
     * that argument is absent.
     */
    private double adjustedTotalAmount;
    /**
     * True when either isDeliveryNote or allowsDispatchDetails is set; it decides whether the move
     * purpose and vehicle are read on confirm.
     */
    private boolean showMovementDetails; 
    private String[] receivingPurposeValues;

    // Withholding tax
    private String prefilledWithholdingCategory = null;
    /**
     * Set only when the arguments carry them; a non-null prefilled category makes confirm pass
     * these values through unchanged instead of reading the form.
     */
    private Double prefilledWithholdingPercent = null;
    /**
     * Category values and default percentages that line up with the category labels by index; both
     * are loaded on first use and then reused.
     */
    private String[] withholdingCatValues;
    private String[] withholdingDefaultAmounts;

    /**
     * Receives every confirmed field in one call; the withholding category and percent are null
     * when withholding is not applied, and the other receiving purpose is null unless it was
     * required.
     */
    public interface PaymentDialogListener {
        void onPaymentConfirmed(PaymentMethod paymentMethod, String comments, double tipAmount,
                String movePurpose, String vehicleNumber, double amountReceived, double change,
                int receivingNotePurpose, String otherReceivingNotePurposeTitle,
                String withholdingTaxCategory, Double withholdingTaxPercent);
    }

    /**
     * Packs the total and the five document flags into the arguments bundle so they survive
     * fragment re-creation; onCreate unpacks them.
     */
    public static PaymentDialogFragment newInstance(double totalAmount, boolean isDeliveryNote,
            boolean allowsDispatchDetails, boolean isRetail,
            boolean isReceiptNote, boolean isServiceInvoice) {
        PaymentDialogFragment fragment = new PaymentDialogFragment();
        Bundle args = new Bundle();
        args.putDouble(ARG_TOTAL_AMOUNT, totalAmount);
        args.putBoolean(ARG_IS_DELIVERY, isDeliveryNote);
        args.putBoolean(ARG_ALLOWS_DISPATCH, allowsDispatchDetails);
        args.putBoolean(ARG_IS_RETAIL, isRetail);
        args.putBoolean(ARG_IS_RECEIPT_NOTE, isReceiptNote);
        args.putBoolean(ARG_IS_SERVICE_INVOICE, isServiceInvoice);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null category or percent is left out of the bundle, and a negative adjusted total is left
     * out too, so onCreate falls back to totalAmount; for example, passing -1 gives
     * adjustedTotalAmount == totalAmount.
     */
    public static PaymentDialogFragment newInstance(double totalAmount, boolean isDeliveryNote,
            boolean allowsDispatchDetails, boolean isRetail,
            boolean isReceiptNote, boolean isServiceInvoice,
            String withholdingTaxCategory, Double withholdingTaxPercent,
            double adjustedTotalAmount) {
        PaymentDialogFragment fragment = newInstance(totalAmount, isDeliveryNote, allowsDispatchDetails,
                isRetail, isReceiptNote, isServiceInvoice);
        Bundle args = fragment.getArguments();
        if (withholdingTaxCategory != null) {
            args.putString("arg_withholding_category", withholdingTaxCategory);
        }
        if (withholdingTaxPercent != null) {
            args.putDouble("arg_withholding_percent", withholdingTaxPercent);
        }
        if (adjustedTotalAmount >= 0) {
            args.putDouble("arg_adjusted_total", adjustedTotalAmount);
        }
        return fragment;
    }

    /**
     * The listener is a plain field and is not kept in the arguments, so it must be set after
     * creation; when it is null, confirm just dismisses without reporting.
     */
    public void setPaymentDialogListener(PaymentDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its Java default, so totalAmount,
        // adjustedTotalAmount and displayAmount are all 0.
        if (getArguments() != null) {
            totalAmount = getArguments().getDouble(ARG_TOTAL_AMOUNT);
            isDeliveryNote = getArguments().getBoolean(ARG_IS_DELIVERY);
            allowsDispatchDetails = getArguments().getBoolean(ARG_ALLOWS_DISPATCH, false);
            isRetail = getArguments().getBoolean(ARG_IS_RETAIL);
            isReceiptNote = getArguments().getBoolean(ARG_IS_RECEIPT_NOTE, false);
            isServiceInvoice = getArguments().getBoolean(ARG_IS_SERVICE_INVOICE, false);
            String wtCat = getArguments().getString("arg_withholding_category");
            if (wtCat != null) {
                prefilledWithholdingCategory = wtCat;
            }
            // Reading with a NaN default tells a missing key apart from a stored 0; only a real
            // stored number sets the field.
            Double wtPct = getArguments().getDouble("arg_withholding_percent", Double.NaN);
            if (!wtPct.isNaN()) {
                prefilledWithholdingPercent = wtPct;
            }
            Double adj = getArguments().getDouble("arg_adjusted_total", Double.NaN);
            if (!adj.isNaN()) {
                adjustedTotalAmount = adj;
            } else {
                adjustedTotalAmount = totalAmount;
            }
        }
        // Orientation is captured once here; onStart uses it to size the window and
        // updateCalculatorVisibility uses it to choose the calculator layout.
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogPaymentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        saleViewModel = new ViewModelProvider(requireActivity()).get(SaleViewModel.class);

        // For example, an adjusted total of 80.00 with a total of 100.00 shows "80.00 €"; an
        // adjusted total of 0 falls back to 100.00.
        displayAmount = adjustedTotalAmount > 0 ? adjustedTotalAmount : totalAmount;
        binding.tvTotalAmount.setText(String.format(Locale.US, "%.2f €", displayAmount));

        // The layout appears for either flag, but setupVehicleSpinner and setupMovePurposeSpinner
        // fill their fields only for delivery notes.
        showMovementDetails = isDeliveryNote || allowsDispatchDetails;
        if (showMovementDetails) {
            binding.layoutDeliveryDetails.setVisibility(View.VISIBLE);
            setupVehicleSpinner();
        }

        // Complete Receipt: Show/setup receiving purpose spinner
        if (isReceiptNote) {
            binding.layoutReceivingPurpose.setVisibility(View.VISIBLE);
        }

        // Withholding Tax: show only for Service Invoice + preference enabled
        setupWithholdingTaxVisibility();

        // The adapter must exist before the observer is attached, because loadActivePaymentMethods
        // calls notifyDataSetChanged and setSelectedPosition on it and then updates the
        // calculator.
        setupRecyclerView();
        observePaymentMethods();
        setupMovePurposeSpinner();
        setupReceivingPurposeSpinner();
        setupChangeCalculator();

        // Toggle visibility
        binding.btnToggleCalculator.setOnClickListener(v -> {
            // Flips the calculator card between shown and gone and swaps the arrow icon to match
            // the new state.
            boolean isVisible = binding.cardChangeCalculator.getVisibility() == View.VISIBLE;
            binding.cardChangeCalculator.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            binding.btnToggleCalculator.setIconResource(isVisible ?
                    R.drawable.ic_arrow_drop_down : R.drawable.ic_arrow_drop_up);
        });

        binding.btnCancel.setOnClickListener(v -> dismiss());

        // Each validation failure shows a toast and returns before dismiss, so the dialog stays
        // open for correction; only a full pass reaches the listener and dismiss.
        binding.btnConfirmPayment.setOnClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            if (selectedPaymentMethod == null) {
                Toast.makeText(requireContext(), getString(R.string.msg_select_payment_method), Toast.LENGTH_SHORT).show();
                return;
            }

            // Complete Receipt: read and map receiving note purpose
            int receivingPurpose = 0;
            String receivingOther = null;
            if (isReceiptNote) {
                // The label shown in the dropdown is matched exactly against the label array, and
                // its index then selects the value at the same position; typed text that matches
                // no label counts as no selection.
                String selectedPurposeLabel = binding.spinnerReceivingPurpose.getText().toString();
                String[] purposeEntries = ConfigProvider.getLabels(
                        requireContext(), "aade_receiving_note_purpose",
                        R.array.aade_receiving_note_purpose_entries);
                int purposeIndex = -1;
                for (int i = 0; i < purposeEntries.length; i++) {
                    if (purposeEntries[i].equals(selectedPurposeLabel)) {
                        purposeIndex = i;
                        break;
                    }
                }
                if (purposeIndex < 0) {
                    Toast.makeText(requireContext(), getString(R.string.msg_select_receiving_purpose), Toast.LENGTH_SHORT).show();
                    return;
                }

                // A missing value array, or one shorter than the label array, is treated the same
                // as no selection instead of indexing out of range.
                if (receivingPurposeValues != null && purposeIndex < receivingPurposeValues.length) {
                    receivingPurpose = Integer.parseInt(receivingPurposeValues[purposeIndex]);
                } else {
                    Toast.makeText(requireContext(), getString(R.string.msg_select_receiving_purpose), Toast.LENGTH_SHORT).show();
                    return;
                }

                // A purpose value of 7 requires text in the other-purpose field; for every other
                // purpose receivingOther stays null.
                if (receivingPurpose == 7) {
                    receivingOther = binding.etOtherReceivingPurpose.getText().toString().trim();
                    if (receivingOther.isEmpty()) {
                        Toast.makeText(requireContext(), getString(R.string.msg_other_receiving_purpose_required), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            if (listener != null) {
                // Defaults sent when movement details are hidden or the label is not found: move
                // purpose "1" and an empty vehicle number.
                String movePurposeValue = "1";
                String vehicleNumber = "";

                if (showMovementDetails) {
                    String selectedLabel = binding.spinnerMovePurpose.getText().toString();
                    String[] entries = ConfigProvider.getLabels(requireContext(), "aade_move_purpose", R.array.aade_move_purpose_entries);
                    // Loaded on demand because setupMovePurposeSpinner returns early for documents
                    // that allow dispatch details without being delivery notes.
                    if (movePurposeValues == null) {
                        movePurposeValues = ConfigProvider.getValues(requireContext(), "aade_move_purpose", R.array.aade_move_purpose_values);
                    }
                    // indexOf returns -1 for an unknown label, which leaves movePurposeValue at
                    // "1".
                    int index = java.util.Arrays.asList(entries).indexOf(selectedLabel);
                    if (index != -1 && index < movePurposeValues.length) {
                        movePurposeValue = movePurposeValues[index];
                    }
                    String enteredVehicle = binding.spinnerVehicleNumber.getText().toString().trim();
                    if (!enteredVehicle.isEmpty()) {
                        vehicleNumber = enteredVehicle;
                    }
                }

                // Withholding Tax data
                String wtCategory = null;
                Double wtPercent = null;
                // Here only the category is tested; when it was prefilled, the prefilled category
                // and percent are sent as they are, without reading the locked fields.
                boolean fromRelated = prefilledWithholdingCategory != null;
                boolean isApplying = false;
                // The withholding fields are read only while the section is visible and the
                // checkbox is ticked; otherwise wtCategory and wtPercent stay null and the due
                // amount is not reduced.
                if (binding.layoutWithholdingTax.getVisibility() == View.VISIBLE) {
                    isApplying = binding.checkboxApplyWithholding.isChecked();
                    if (isApplying) {
                        if (fromRelated) {
                            wtCategory = prefilledWithholdingCategory;
                            wtPercent = prefilledWithholdingPercent;
                        } else {
                            // Same label-to-value mapping as the other dropdowns, using the
                            // tax-category label and value arrays.
                            String selectedCatLabel = binding.spinnerWithholdingTaxCategory.getText().toString();
                            String[] wEntries = ConfigProvider.getLabels(requireContext(), "tax_categories_for_type_1",
                                    R.array.tax_categories_for_type_1_entries);
                            if (withholdingCatValues == null) {
                                withholdingCatValues = ConfigProvider.getValues(requireContext(), "tax_categories_for_type_1",
                                        R.array.tax_categories_for_type_1_values);
                            }
                            int wIndex = -1;
                            for (int i = 0; i < wEntries.length; i++) {
                                if (wEntries[i].equals(selectedCatLabel)) { wIndex = i; break; }
                            }
                            if (wIndex < 0) {
                                Toast.makeText(requireContext(), getString(R.string.msg_withholding_tax_required), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (withholdingCatValues != null && wIndex < withholdingCatValues.length) {
                                wtCategory = withholdingCatValues[wIndex];
                            } else {
                                Toast.makeText(requireContext(), getString(R.string.msg_withholding_tax_required), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The percent must parse as a number above zero; "0", "-5" or "abc"
                            // each stop confirm with a toast.
                            String pctStr = binding.etWithholdingTaxPercent.getText().toString().trim();
                            if (pctStr.isEmpty()) {
                                Toast.makeText(requireContext(), getString(R.string.msg_withholding_percent_required), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            try {
                                wtPercent = Double.parseDouble(pctStr);
                                if (wtPercent <= 0) {
                                    Toast.makeText(requireContext(), getString(R.string.msg_withholding_percent_invalid), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } catch (NumberFormatException e) {
                                Toast.makeText(requireContext(), getString(R.string.msg_withholding_percent_invalid), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                }

                double tipAmount = getTipAmount();
                double finalDueAmount = displayAmount;
                // The retention base is the sum of the cart's net line totals, and retention is
                // rounded to cents. For example, a net base of 100.00 at 20% gives
                // round(2000.0)/100 = 20.00, so a total of 124.00 becomes 104.00 due.
                if (isApplying && wtPercent != null && wtPercent > 0) {
                    double retentionBase = 0;
                    if (saleViewModel != null && saleViewModel.getCartItems().getValue() != null) {
                        for (com.lanmerix.easycash.models.CartItem item : saleViewModel.getCartItems().getValue()) {
                            retentionBase += item.getNetTotalAmount();
                        }
                    }
                    if (retentionBase > 0) {
                        double retentionAmt = Math.round(retentionBase * wtPercent / 100.0 * 100.0) / 100.0;
                        finalDueAmount = totalAmount - retentionAmt;
                    }
                }

                // For example, 110.00 received against 104.00 due plus a 2.00 tip gives 4.00
                // change; any shortfall is sent as 0, not as a negative value.
                double currentTotalToChange = finalDueAmount + tipAmount;
                double change = amountReceived - currentTotalToChange;
                if (change < 0) change = 0;
                listener.onPaymentConfirmed(
                        selectedPaymentMethod,
                        binding.editTextComments.getText().toString(),
                        tipAmount,
                        movePurposeValue,
                        vehicleNumber,
                        amountReceived,
                        change,
                        receivingPurpose,
                        receivingOther,
                        wtCategory,
                        wtPercent
                );
            }
            // Runs even when no listener is set, so the dialog always closes once validation
            // passes.
            dismiss();
        });
    }

    /**
     * Drops the binding so the destroyed view hierarchy is not kept alive while the fragment
     * instance lives on.
     */
    @Override
    public void onDestroyView() { super.onDestroyView(); binding = null; }

    // ── Withholding Tax Helpers ──

    private void setupWithholdingTaxVisibility() {
        // The withholding section appears only when the preference is on (default false) and the
        // document is a service invoice; otherwise it is gone and confirm skips withholding.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(requireContext());
        boolean enabled = sp.getBoolean("pref_withholding_tax_enabled", false);
        if (enabled && isServiceInvoice) {
            binding.layoutWithholdingTax.setVisibility(View.VISIBLE);
            setupWithholdingTaxFields();
        } else {
            binding.layoutWithholdingTax.setVisibility(View.GONE);
        }
    }

    private void setupWithholdingTaxFields() {
        // Unlike the confirm handler, locking here requires both a prefilled category and a
        // prefilled percent.
        boolean fromRelated = prefilledWithholdingCategory != null && prefilledWithholdingPercent != null;

        // Clear old listener before setting initial state — prevents the listener
        // from overwriting prefilled values with empty defaults.
        binding.checkboxApplyWithholding.setOnCheckedChangeListener(null);
        binding.checkboxApplyWithholding.setChecked(fromRelated);
        // The lambda captures fromRelated, so defaults load only when the user ticks the box on an
        // unlocked section.
        binding.checkboxApplyWithholding.setOnCheckedChangeListener((btn, isChecked) -> {
            updateWithholdingFieldsVisibility(isChecked);
            // Only auto-load defaults when user manually checks (not from related docs)
            if (isChecked && !fromRelated) {
                loadWithholdingDefaults();
            }
        });
        // Called directly because setChecked ran while no listener was attached, so nothing else
        // has synced the field visibility.
        updateWithholdingFieldsVisibility(fromRelated);

        // Fills the category dropdown and stores the matching values that the confirm handler
        // later indexes with the selected label's position.
        String[] catEntries = ConfigProvider.getLabels(requireContext(), "tax_categories_for_type_1",
                R.array.tax_categories_for_type_1_entries);
        withholdingCatValues = ConfigProvider.getValues(requireContext(), "tax_categories_for_type_1",
                R.array.tax_categories_for_type_1_values);

        ArrayAdapter<String> catAdapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_dropdown_item_1line, catEntries);
        binding.spinnerWithholdingTaxCategory.setAdapter(catAdapter);

        // Locked mode shows the prefilled category and percent and disables the spinner, the
        // percent field and the checkbox, so the ticked state cannot change.
        if (fromRelated) {
            // Set category to prefilled value
            int catIdx = -1;
            if (withholdingCatValues != null) {
                for (int i = 0; i < withholdingCatValues.length; i++) {
                    // Looks up the prefilled category among the stored values; its index picks the
                    // label shown in the dropdown.
                    if (withholdingCatValues[i].equals(prefilledWithholdingCategory)) { catIdx = i; break; }
                }
            }
            if (catIdx >= 0 && catIdx < catEntries.length) {
                binding.spinnerWithholdingTaxCategory.setText(catEntries[catIdx], false);
            } else if (catEntries.length > 0) {
                // Unknown category — default to first entry so spinner is not empty
                binding.spinnerWithholdingTaxCategory.setText(catEntries[0], false);
            }
            // Disable spinner
            binding.spinnerWithholdingTaxCategory.setEnabled(false);
            binding.spinnerWithholdingTaxCategory.setFocusable(false);
            binding.spinnerWithholdingTaxCategory.setClickable(false);

            // Set percentage to prefilled value
            binding.etWithholdingTaxPercent.setText(String.format(Locale.US, "%.2f", prefilledWithholdingPercent));
            // Disable percentage
            binding.etWithholdingTaxPercent.setEnabled(false);
            // The percent was formatted to two decimals above (20.0 becomes "20.00"); clearing the
            // key listener along with disabling the field blocks keyboard input.
            binding.etWithholdingTaxPercent.setFocusable(false);
            binding.etWithholdingTaxPercent.setClickable(false);
            binding.etWithholdingTaxPercent.setKeyListener(null);

            // Disable checkbox
            binding.checkboxApplyWithholding.setEnabled(false);
        }
    }

    /**
     * Only the category and percent inputs toggle; the checkbox itself stays visible so the user
     * can tick it again.
     */
    private void updateWithholdingFieldsVisibility(boolean isApplying) {
        int vis = isApplying ? View.VISIBLE : View.GONE;
        binding.spinnerWithholdingTaxCategory.setVisibility(vis);
        binding.etWithholdingTaxPercent.setVisibility(vis);
    }

    /**
     * Prefills the form when the user ticks withholding: the category comes from a preference, and
     * the percent comes from a default-amount array that matches the category values by index.
     */
    private void loadWithholdingDefaults() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Falls back to the category value "7" when the preference has never been set.
        String defaultCatValue = sp.getString("pref_withholding_tax_default_category", "7");
        String[] catEntries = ConfigProvider.getLabels(requireContext(), "tax_categories_for_type_1",
                R.array.tax_categories_for_type_1_entries);
        if (withholdingCatValues == null) {
            withholdingCatValues = ConfigProvider.getValues(requireContext(), "tax_categories_for_type_1",
                    R.array.tax_categories_for_type_1_values);
        }
        if (withholdingDefaultAmounts == null) {
            // Default percentages come from ConfigProvider's secondary slugs when available,
            // otherwise from the bundled resource array.
            withholdingDefaultAmounts = ConfigProvider.getSecondarySlugs(requireContext(), "tax_categories_for_type_1");
            if (withholdingDefaultAmounts == null || withholdingDefaultAmounts.length == 0) {
                // Fallback: read from resource
                withholdingDefaultAmounts = requireContext().getResources()
                        .getStringArray(R.array.tax_categories_for_type_1_default_amounts);
            }
        }
        int defIdx = -1;
        if (withholdingCatValues != null) {
            for (int i = 0; i < withholdingCatValues.length; i++) {
                if (withholdingCatValues[i].equals(defaultCatValue)) { defIdx = i; break; }
            }
        }
        // For example, a default value found at index 2 shows label 2 and, if the defaults array
        // is long enough, percent 2; a value not found falls back to the first label and the first
        // default percent.
        if (defIdx >= 0) {
            binding.spinnerWithholdingTaxCategory.setText(catEntries[defIdx], false);
            if (defIdx < withholdingDefaultAmounts.length) {
                binding.etWithholdingTaxPercent.setText(withholdingDefaultAmounts[defIdx]);
            }
        } else if (catEntries.length > 0) {
            binding.spinnerWithholdingTaxCategory.setText(catEntries[0], false);
            binding.etWithholdingTaxPercent.setText(withholdingDefaultAmounts[0]);
        }
    }

    /**
     * Runs only for delivery notes; it stores the move-purpose values for confirm and preselects
     * the first label so a purpose is always chosen.
     */
    private void setupMovePurposeSpinner() {
        if (!isDeliveryNote) return;
        String[] entries = ConfigProvider.getLabels(requireContext(), "aade_move_purpose", R.array.aade_move_purpose_entries);
        movePurposeValues = ConfigProvider.getValues(requireContext(), "aade_move_purpose", R.array.aade_move_purpose_values);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_dropdown_item_1line, entries);
        binding.spinnerMovePurpose.setAdapter(adapter);
        if (entries.length > 0) {
            binding.spinnerMovePurpose.setText(entries[0], false);
        }
    }

    /**
     * Only for delivery notes: it prefills the vehicle field from the saved set and opens the
     * picker from the field's end icon.
     */
    private void setupVehicleSpinner() {
        if (!isDeliveryNote) return;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // The saved vehicles are a string set with no fixed order, so the prefilled vehicle is
        // whichever element the set yields first.
        Set<String> vehicleSet = sharedPreferences.getStringSet("saved_vehicles", null);
        List<String> vehiclesList = new ArrayList<>();
        if (vehicleSet != null) vehiclesList.addAll(vehicleSet);
        if (vehiclesList.size() > 0) {
            binding.spinnerVehicleNumber.setText(vehiclesList.get(0), false);
        }
        // The picker receives the list built here, so vehicles saved while the dialog is open do
        // not appear in it.
        binding.layoutVehicleNumber.setEndIconOnClickListener(v -> showVehiclePickerDialog(vehiclesList));
    }

    /**
     * When no vehicles are saved, a notice replaces the list and only manual entry remains.
     */
    private void showVehiclePickerDialog(List<String> vehicles) {
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_vehicle_picker, null);
        RecyclerView recycler = dialogView.findViewById(R.id.recycler_vehicles);
        TextInputEditText editManual = dialogView.findViewById(R.id.edit_manual_vehicle);
        TextView tvNoSaved = dialogView.findViewById(R.id.tv_no_saved_vehicles);

        recycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        final String[] selectedVehicle = {null};

        if (vehicles.isEmpty()) {
            tvNoSaved.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
        } else {
            tvNoSaved.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
            // Tapping a saved vehicle copies it into the manual field, so the positive button has
            // to read only that field.
            VehiclePickerAdapter pickerAdapter = new VehiclePickerAdapter(vehicles, item -> {
                selectedVehicle[0] = item;
                editManual.setText(item);
            });
            recycler.setAdapter(pickerAdapter);
        }

        new com.google.android.material.dialog.MaterialAlertDialogBuilder(requireContext())
                .setTitle(getString(R.string.title_select_vehicle))
                .setView(dialogView)
                .setPositiveButton(getString(R.string.action_select), (dialog, which) -> {
                    // Manual text is trimmed and upper-cased ("ab 12" becomes "AB 12"); an empty
                    // field leaves the current vehicle unchanged.
                    String manual = editManual.getText().toString().trim().toUpperCase();
                    if (!manual.isEmpty()) {
                        binding.spinnerVehicleNumber.setText(manual, false);
                    }
                })
                .setNegativeButton(getString(R.string.action_cancel_dialog), null)
                .show();
    }

    // ── Change Calculator Logic ──

    private void setupChangeCalculator() {
        // The input mode comes from a preference defaulting to "ICONS"; any unrecognised value
        // also lands in the icon layout through the switch default.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(requireContext());
        String mode = sp.getString("pref_calculator_input_mode", "ICONS");

        // Tapping the received-amount display opens exact entry in every mode.
        binding.tvAmountReceivedDisplay.setOnClickListener(v -> showManualAmountEntryDialog());
        binding.tvAmountReceivedDisplay.setFocusable(true);
        binding.tvAmountReceivedDisplay.setClickable(true);

        // All three layouts are hidden first so that only the one matching the mode is visible,
        // including when this method runs again.
        binding.layoutCalculatorIcons.setVisibility(View.GONE);
        binding.layoutCalculatorButtons.setVisibility(View.GONE);
        binding.layoutCalculatorManual.setVisibility(View.GONE);

        switch (mode) {
            case "MANUAL":
                binding.layoutCalculatorManual.setVisibility(View.VISIBLE);
                setupManualMode();
                break;
            case "BUTTONS":
                binding.layoutCalculatorButtons.setVisibility(View.VISIBLE);
                setupButtonMode();
                break;
            case "ICONS":
            default:
                binding.layoutCalculatorIcons.setVisibility(View.VISIBLE);
                setupIconMode();
                break;
        }

        // Clearing resets the amount and empties the manual field, then refreshes the display and
        // the change.
        binding.btnCashClear.setOnClickListener(v -> {
            amountReceived = 0;
            if (binding.etManualCash != null) binding.etManualCash.setText("");
            updateCalculatorUi();
        });

        // Any tip edit recomputes the change immediately.
        binding.editTextTip.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { calculateChange(); }
            @Override public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Each icon adds its face value to the running amount; the button layout below wires the same
     * amounts to plain buttons.
     */
    private void setupIconMode() {
        binding.btnCash010.setOnClickListener(v -> addReceivedAmount(0.10));
        binding.btnCash020.setOnClickListener(v -> addReceivedAmount(0.20));
        binding.btnCash050.setOnClickListener(v -> addReceivedAmount(0.50));
        binding.btnCash1.setOnClickListener(v -> addReceivedAmount(1.00));
        binding.btnCash2.setOnClickListener(v -> addReceivedAmount(2.00));
        binding.btnCash5.setOnClickListener(v -> addReceivedAmount(5.00));
        binding.btnCash10.setOnClickListener(v -> addReceivedAmount(10.00));
        binding.btnCash20.setOnClickListener(v -> addReceivedAmount(20.00));
        binding.btnCash50.setOnClickListener(v -> addReceivedAmount(50.00));
    }

    private void setupButtonMode() {
        binding.btnSimple010.setOnClickListener(v -> addReceivedAmount(0.10));
        binding.btnSimple020.setOnClickListener(v -> addReceivedAmount(0.20));
        binding.btnSimple050.setOnClickListener(v -> addReceivedAmount(0.50));
        binding.btnSimple1.setOnClickListener(v -> addReceivedAmount(1.00));
        binding.btnSimple2.setOnClickListener(v -> addReceivedAmount(2.00));
        binding.btnSimple5.setOnClickListener(v -> addReceivedAmount(5.00));
        binding.btnSimple10.setOnClickListener(v -> addReceivedAmount(10.00));
        binding.btnSimple20.setOnClickListener(v -> addReceivedAmount(20.00));
        binding.btnSimple50.setOnClickListener(v -> addReceivedAmount(50.00));
    }

    /**
     * In manual mode the typed text replaces the amount; empty text counts as 0, and text that
     * fails to parse sets it to 0.
     */
    private void setupManualMode() {
        binding.etManualCash.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String val = s.toString();
                    amountReceived = val.isEmpty() ? 0 : Double.parseDouble(val);
                    updateCalculatorUi();
                } catch (Exception e) { amountReceived = 0; }
            }
            @Override public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * The numeric dialog replaces amountReceived with an exact figure; an unparseable entry shows
     * a toast and keeps the previous amount.
     */
    private void showManualAmountEntryDialog() {
        android.widget.EditText input = new android.widget.EditText(requireContext());
        input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setHint("0.00");
        // Prefills the current amount only when it is positive, so a fresh entry starts empty with
        // the "0.00" hint.
        if (amountReceived > 0) input.setText(String.valueOf(amountReceived));
        input.setSelection(input.getText().length());
        new androidx.appcompat.app.AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.hint_received_amount))
                .setMessage(getString(R.string.msg_enter_exact_amount))
                .setView(input)
                .setPositiveButton(getString(R.string.action_ok), (d, w) -> {
                    try {
                        String val = input.getText().toString();
                        amountReceived = val.isEmpty() ? 0 : Double.parseDouble(val);
                        // Copying the value into the manual field keeps both inputs in step and,
                        // in manual mode, fires that field's watcher.
                        if (binding.etManualCash != null) binding.etManualCash.setText(val);
                        updateCalculatorUi();
                    } catch (Exception e) {
                        Toast.makeText(requireContext(), getString(R.string.msg_invalid_amount_short), Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(getString(R.string.action_cancel_dialog), null)
                .show();
    }

    /**
     * Additive: tapping 20, 5 and 0.50 gives 25.50, which is displayed to two decimals.
     */
    private void addReceivedAmount(double value) {
        amountReceived += value;
        updateCalculatorUi();
    }

    private void updateCalculatorUi() {
        binding.tvAmountReceivedDisplay.setText(String.format(Locale.US, "%.2f €", amountReceived));
        calculateChange();
    }

    /**
     * The change shown here uses the raw totalAmount plus the tip, floored at 0; for example,
     * 30.00 received on 23.40 with a 1.00 tip shows 5.60. Confirm works out the change it reports
     * separately from the due amount.
     */
    private void calculateChange() {
        double tip = getTipAmount();
        double change = amountReceived - (totalAmount + tip);
        if (change < 0) change = 0;
        binding.tvChangeDue.setText(String.format(Locale.US, "%.2f €", change));
    }

    /**
     * An empty or unparseable tip counts as 0, so the change and the due amount never fail on bad
     * tip text.
     */
    private double getTipAmount() {
        try {
            String tipStr = binding.editTextTip.getText().toString();
            return tipStr.isEmpty() ? 0.0 : Double.parseDouble(tipStr);
        } catch (Exception e) { return 0.0; }
    }

    /**
     * The calculator is offered only when its preference is on (default true) and the selected
     * method's behavior is "cash", compared case-insensitively.
     */
    private void updateCalculatorVisibility() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(requireContext());
        boolean calculatorEnabled = sp.getBoolean("pref_show_change_calculator", true);
        boolean isExpandedLandscape = sp.getBoolean("pref_keep_calculator_expanded", false);
        boolean isCashSelected = selectedPaymentMethod != null && "cash".equalsIgnoreCase(selectedPaymentMethod.getBehavior());

        if (calculatorEnabled && isCashSelected) {
            // In landscape the card is always expanded and the toggle hidden; in portrait the
            // toggle shows and a preference decides whether the card starts expanded.
            if (isLandscape) {
                binding.btnToggleCalculator.setVisibility(View.GONE);
                binding.cardChangeCalculator.setVisibility(View.VISIBLE);
            } else {
                binding.btnToggleCalculator.setVisibility(View.VISIBLE);
                if (isExpandedLandscape) {
                    binding.cardChangeCalculator.setVisibility(View.VISIBLE);
                    binding.btnToggleCalculator.setIconResource(R.drawable.ic_arrow_drop_up);
                } else {
                    binding.cardChangeCalculator.setVisibility(View.GONE);
                    binding.btnToggleCalculator.setIconResource(R.drawable.ic_arrow_drop_down);
                }
            }
            // Rewires the calculator for the current mode preference each time a cash method is
            // selected.
            setupChangeCalculator();
        } else {
            binding.btnToggleCalculator.setVisibility(View.GONE);
            binding.cardChangeCalculator.setVisibility(View.GONE);
        }
    }

    /**
     * Payment methods appear in a two-column grid backed by activePaymentMethods.
     */
    private void setupRecyclerView() {
        adapter = new PaymentMethodSelectionAdapter(activePaymentMethods);
        adapter.setOnPaymentMethodSelectedListener(this);
        binding.recyclerViewPaymentMethods.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        binding.recyclerViewPaymentMethods.setAdapter(adapter);
    }

    private void observePaymentMethods() {
        // Observed with the view's lifecycle, so updates stop once the view is destroyed and
        // binding is null.
        saleViewModel.getPaymentMethods().observe(getViewLifecycleOwner(), this::loadActivePaymentMethods);
    }

    /**
     * Keeps active methods and drops cash-behaviour methods above a limit, then selects the first
     * remaining method.
     */
    private void loadActivePaymentMethods(List<PaymentMethod> allMethods) {
        if (allMethods == null) return;
        List<PaymentMethod> filteredMethods = new ArrayList<>();
        for (PaymentMethod method : allMethods) {
            if (method.isActive()) {
                if ("cash".equalsIgnoreCase(method.getBehavior())) {
                    // Retail totals of 500.00 or more and other totals of 620.00 or more hide
                    // cash; for example, a 550.00 total keeps cash only for a non-retail sale.
                    if (isRetail && totalAmount >= 500.00) continue;
                    if (!isRetail && totalAmount >= 620.00) continue;
                }
                filteredMethods.add(method);
            }
        }
        // Refilled in place because the adapter holds this exact list instance.
        activePaymentMethods.clear();
        activePaymentMethods.addAll(filteredMethods);
        adapter.notifyDataSetChanged();
        // With at least one method, the first is selected both here and in the adapter and the
        // calculator is refreshed; an empty result leaves the previous selection unchanged.
        if (!activePaymentMethods.isEmpty()) {
            selectedPaymentMethod = activePaymentMethods.get(0);
            adapter.setSelectedPosition(0);
            updateCalculatorVisibility();
        }
    }

    @Override
    public void onDestroy() { super.onDestroy(); }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Width is a share of the screen, for example 1080 px × 0.9 = 972 px in portrait;
            // landscape fills the height, portrait wraps its content.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * (isLandscape ? 0.95 : 0.9));
            int height = isLandscape ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onPaymentMethodSelected(PaymentMethod paymentMethod) {
        selectedPaymentMethod = paymentMethod;
        updateCalculatorVisibility();
    }

    /**
     * Runs only for receipt notes; it fills the purpose dropdown, keeps the matching values for
     * confirm and preselects the first label.
     */
    private void setupReceivingPurposeSpinner() {
        if (!isReceiptNote) return;
        String[] entries = ConfigProvider.getLabels(requireContext(), "aade_receiving_note_purpose",
                R.array.aade_receiving_note_purpose_entries);
        receivingPurposeValues = ConfigProvider.getValues(requireContext(), "aade_receiving_note_purpose",
                R.array.aade_receiving_note_purpose_values);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_dropdown_item_1line, entries);
        binding.spinnerReceivingPurpose.setAdapter(adapter);
        if (entries.length > 0) {
            binding.spinnerReceivingPurpose.setText(entries[0], false);
        }
        // Choosing an entry whose value is "7" reveals the other-purpose text field; any other
        // entry hides it. Preselecting the first label does not fire this click handler.
        binding.spinnerReceivingPurpose.setOnItemClickListener((parent, view, position, id) -> {
            if (receivingPurposeValues != null && position < receivingPurposeValues.length
                    && "7".equals(receivingPurposeValues[position])) {
                binding.layoutOtherReceivingPurpose.setVisibility(View.VISIBLE);
            } else {
                binding.layoutOtherReceivingPurpose.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Lists saved vehicle strings and reports the tapped one through OnItemClick; it holds the
     * caller's list by reference.
     */
    private static class VehiclePickerAdapter extends RecyclerView.Adapter<VehiclePickerAdapter.ViewHolder> {
        private final List<String> items;
        private final OnItemClick listener;

        interface OnItemClick { void onItemClick(String vehicle); }

        VehiclePickerAdapter(List<String> items, OnItemClick listener) {
            this.items = items;
            this.listener = listener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            String item = items.get(position);
            holder.textView.setText(item);
            // Each bind sets a fresh click listener that reports the string at this position.
            holder.itemView.setOnClickListener(v -> listener.onItemClick(item));
        }

        @Override
        public int getItemCount() { return items.size(); }

        /**
         * Holds the text1 view of the platform's simple list row layout.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            ViewHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(android.R.id.text1);
            }
        }
    }
}
