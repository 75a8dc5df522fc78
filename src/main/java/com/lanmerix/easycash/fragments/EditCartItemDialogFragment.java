/*
 * Edits one cart item inside a dialog and hands a rebuilt item back to the host activity. The
 * item, its list position and two flags arrive through the fragment arguments and are read in
 * onCreate. onViewCreated seeds the quantity, discount and price state and their text buffers,
 * then wires the cards, the custom keypad and the +/- buttons. Every edit updates a buffer, parses
 * it into a BigDecimal and redraws the totals. On save, the discount is checked and a new CartItem
 * goes to the listener together with the original position.
 */
package com.lanmerix.easycash.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.logic.DiscountRules;
import com.lanmerix.easycash.models.CartItem;
import com.google.android.material.card.MaterialCardView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Dialog used to edit an existing cart item.
 *
 * Displays name on top, a price label, tappable cards for qty / discount / price,
 * buttons (+ / -) for quantity, a custom keypad for the numeric fields, notes and totals.
 */
public class EditCartItemDialogFragment extends DialogFragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_CART_ITEM = "cart_item";
    private static final String ARG_POSITION = "position";
    private static final String ARG_IS_RETAIL = "is_retail";
    private static final String ARG_IS_REDUCED_VAT = "is_reduced_vat";

    /**
     * Set only from the arguments; onViewCreated reads it with no null check, so the dialog must
     * be built through newInstance. On save it also supplies the department, taxes and fees, which
     * this dialog never edits.
     */
    private CartItem originalCartItem;
    private int originalPosition;
    /**
     * When true the price field holds the gross unit price, and net is derived from it; otherwise
     * the field holds net and gross is derived.
     */
    private boolean isRetail;
    /**
     * Not used in any calculation here; it is only passed through to the rebuilt CartItem.
     */
    private boolean isReducedVat;

    // Views
    private TextView tvItemName;
    private TextView tvTotalNetDisplay;
    private TextView tvTotalGrossDisplay;
    private TextView tvPriceLabel;

    // Inputs text
    private TextView etQuantity;
    private TextView etDiscount;
    private TextView etPrice;
    private EditText etNotes;

    // Cards
    private MaterialCardView cardQty;
    private MaterialCardView cardDiscount;
    private MaterialCardView cardPrice;

    // Keypad
    private View layoutKeypad;
    private Button btnPlus;
    private Button btnMinus;

    // State
    private enum ActiveField { QTY, DISCOUNT, PRICE }
    /**
     * Selects which buffer the keypad edits. PRICE is the default selection when the dialog opens.
     */
    private ActiveField activeField = ActiveField.PRICE;
    /**
     * While true, the next digit replaces the active buffer instead of being appended to it.
     * Selecting a field or pressing +/- sets it again.
     */
    private boolean isNewEntry = true;

    // Buffers
    private String qtyBuffer = "1";
    private String discountBuffer = "0";
    private String priceBuffer = "0.00";

    // Numeric state
    private BigDecimal qty = BigDecimal.ONE;
    private BigDecimal unitNet = BigDecimal.ZERO;
    private BigDecimal unitGross = BigDecimal.ZERO;
    private BigDecimal discount = BigDecimal.ZERO;
    private BigDecimal vat = BigDecimal.ZERO;

    private EditCartItemListener listener;

    /**
     * The position is never used for lookup here; it is only handed back unchanged through
     * onCartItemEdited.
     */
    public static EditCartItemDialogFragment newInstance(@NonNull CartItem cartItem, int position,
                                                         boolean isRetail, boolean isReducedVat) {
        EditCartItemDialogFragment f = new EditCartItemDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CART_ITEM, cartItem);
        args.putInt(ARG_POSITION, position);
        args.putBoolean(ARG_IS_RETAIL, isRetail);
        args.putBoolean(ARG_IS_REDUCED_VAT, isReducedVat);
        f.setArguments(args);
        return f;
    }

    public interface EditCartItemListener {
        void onCartItemEdited(@NonNull CartItem updatedItem, int position);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener is taken only from a host activity that implements the interface. Without
        // one, saveChanges builds nothing and the dialog stays open.
        if (context instanceof EditCartItemListener) {
            listener = (EditCartItemListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            originalCartItem = (CartItem) getArguments().getSerializable(ARG_CART_ITEM);
            originalPosition = getArguments().getInt(ARG_POSITION);
            isRetail = getArguments().getBoolean(ARG_IS_RETAIL);
            isReducedVat = getArguments().getBoolean(ARG_IS_REDUCED_VAT);
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_edit_cart_item, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvItemName = view.findViewById(R.id.tv_item_name);
        tvTotalNetDisplay = view.findViewById(R.id.tv_total_net_display);
        tvTotalGrossDisplay = view.findViewById(R.id.tv_total_gross_display);
        tvPriceLabel = view.findViewById(R.id.tv_price_label);

        etQuantity = view.findViewById(R.id.et_quantity);
        etDiscount = view.findViewById(R.id.et_discount);
        etPrice = view.findViewById(R.id.et_price);
        etNotes = view.findViewById(R.id.et_notes);

        cardQty = view.findViewById(R.id.card_input_qty);
        cardDiscount = view.findViewById(R.id.card_input_discount);
        cardPrice = view.findViewById(R.id.card_input_price);

        layoutKeypad = view.findViewById(R.id.layout_custom_keypad);
        btnPlus = view.findViewById(R.id.btn_plus_qty);
        btnMinus = view.findViewById(R.id.btn_minus_qty);

        // Initialize values from the original cart item
        qty = BigDecimal.valueOf(originalCartItem.getQuantity());
        unitNet = BigDecimal.valueOf(originalCartItem.getUnitPrice());

        vat = BigDecimal.valueOf(originalCartItem.getVatPercentage());
        unitGross = unitNet.multiply(BigDecimal.ONE.add(vat));

        discount = BigDecimal.valueOf(originalCartItem.getDiscountPercentage());

        // stripTrailingZeros keeps whole numbers free of decimals, so a quantity of 2.0 shows as
        // "2". The price buffer is the gross or net value, depending on isRetail, rounded half-up
        // to two places.
        qtyBuffer = qty.stripTrailingZeros().toPlainString();
        discountBuffer = discount.stripTrailingZeros().toPlainString();
        priceBuffer = (isRetail ? unitGross : unitNet).setScale(2, RoundingMode.HALF_UP).toPlainString();

        tvItemName.setText(originalCartItem.getName());
        etNotes.setText(originalCartItem.getNotes());

        // Totals are drawn once before any listener exists. setActiveField then marks the price
        // card as selected and sets the price label.
        updateDisplays();
        setupListeners(view);

        // Default: price field selected, keypad hidden.
        setActiveField(ActiveField.PRICE, false);
    }

    private void setupListeners(@NonNull View v) {
        // Avoid system soft keyboard — block keyboard showing for touch inputs.
        View.OnTouchListener disableSystemKeyboard = (view, event) -> {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            return false;
        };
        etPrice.setOnTouchListener(disableSystemKeyboard);
        etQuantity.setOnTouchListener(disableSystemKeyboard);
        etDiscount.setOnTouchListener(disableSystemKeyboard);
        // Notes use the system keyboard, so hide the custom keypad.
        etNotes.setOnTouchListener((View view, MotionEvent event) -> {
            // Notes are edited with the system keyboard, so the custom keypad is hidden to make
            // room for it.
            layoutKeypad.setVisibility(View.GONE);
            return false;
        });

        // Card clicks: show keypad and select field
        cardQty.setOnClickListener(view -> setActiveField(ActiveField.QTY, true));
        cardDiscount.setOnClickListener(view -> setActiveField(ActiveField.DISCOUNT, true));
        cardPrice.setOnClickListener(view -> setActiveField(ActiveField.PRICE, true));

        // Keypad numeric buttons
        int[] ids = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9, R.id.key_dot, R.id.key_back};
        for (int id : ids) {
            View kv = v.findViewById(id);
            kv.setOnClickListener(this::onKeypadClick);
        }

        // +/- quantity
        btnPlus.setOnClickListener(view -> {
            // The buffer is rebuilt from the number, so any half-typed text such as "3." becomes
            // "4". isNewEntry is reset, so the next typed digit starts a fresh quantity.
            qty = qty.add(BigDecimal.ONE);
            qtyBuffer = qty.stripTrailingZeros().toPlainString();
            isNewEntry = true;
            updateDisplays();
        });

        btnMinus.setOnClickListener(view -> {
            // Subtracts only while qty is above 1. A quantity of 1 stays 1, but 1.5 drops to 0.5.
            if (qty.compareTo(BigDecimal.ONE) > 0) qty = qty.subtract(BigDecimal.ONE);
            qtyBuffer = qty.stripTrailingZeros().toPlainString();
            isNewEntry = true;
            updateDisplays();
        });

        // Buttons cancel/save
        v.findViewById(R.id.btn_cancel).setOnClickListener(view -> dismiss());
        v.findViewById(R.id.btn_save).setOnClickListener(view -> saveChanges());
    }

    /**
     * Changes selection only and leaves all values untouched. isNewEntry is reset so that the
     * first digit typed overwrites the chosen field.
     */
    private void setActiveField(@NonNull ActiveField field, boolean showKeyboard) {
        // show or hide keypad
        if (layoutKeypad != null) layoutKeypad.setVisibility(showKeyboard ? View.VISIBLE : View.GONE);

        activeField = field;
        isNewEntry = true;

        // Visual selection
        cardQty.setStrokeWidth(field == ActiveField.QTY ? 4 : 0);
        cardDiscount.setStrokeWidth(field == ActiveField.DISCOUNT ? 4 : 0);
        cardPrice.setStrokeWidth(field == ActiveField.PRICE ? 4 : 0);

        // Update price label according to retail flag (keeps it consistent)
        tvPriceLabel.setText(getString(isRetail ? R.string.label_price_gross : R.string.label_price_net));
    }

    /**
     * Edits the active field's buffer as text, writes it back, parses it into the matching numeric
     * field and redraws everything.
     */
    private void onKeypadClick(@NonNull View v) {
        String currentVal;
        if (activeField == ActiveField.QTY) {
            currentVal = qtyBuffer;
        } else if (activeField == ActiveField.DISCOUNT) {
            currentVal = discountBuffer;
        } else {
            currentVal = priceBuffer;
        }

        int id = v.getId();
        if (id == R.id.key_back) {
            // Backspace turns "12" into "1", and an emptied buffer becomes "0". isNewEntry is left
            // unchanged.
            if (currentVal.length() > 0) currentVal = currentVal.substring(0, currentVal.length() - 1);
            if (currentVal.isEmpty()) currentVal = "0";
        } else if (id == R.id.key_dot) {
            // Allows only one decimal point, so "5" becomes "5." and a second press does nothing.
            if (isNewEntry) {
                currentVal = "0";
                isNewEntry = false;
            }
            if (!currentVal.contains(".")) currentVal = currentVal + ".";
        } else {
            // The digit comes from the button's label; the chain below falls back to the view id
            // when the label is empty.
            String digit = ((Button) v).getText().toString();
            if (digit.isEmpty()) {
                // Buttons without text: derive the digit from the view id.
                if (id == R.id.key_0) digit = "0";
                else if (id == R.id.key_1) digit = "1";
                else if (id == R.id.key_2) digit = "2";
                else if (id == R.id.key_3) digit = "3";
                else if (id == R.id.key_4) digit = "4";
                else if (id == R.id.key_5) digit = "5";
                else if (id == R.id.key_6) digit = "6";
                else if (id == R.id.key_7) digit = "7";
                else if (id == R.id.key_8) digit = "8";
                else if (id == R.id.key_9) digit = "9";
            }
            // With priceBuffer "12.40" right after selecting the field, pressing 7 gives "7" and
            // then pressing 5 gives "75". After backspace down to "0", a digit is appended, so
            // "05" parses as 5.
            if (isNewEntry) {
                currentVal = digit;
                isNewEntry = false;
            } else {
                currentVal = currentVal + digit;
            }
        }

        if (activeField == ActiveField.QTY) {
            qtyBuffer = currentVal;
            try {
                // A buffer ending in a dot, such as "3.", still parses to 3. Any parse failure
                // sets the value to zero.
                qty = new BigDecimal(currentVal.isEmpty() ? "0" : currentVal);
            } catch (Exception e) {
                qty = BigDecimal.ZERO;
            }
        } else if (activeField == ActiveField.DISCOUNT) {
            discountBuffer = currentVal;
            try {
                discount = new BigDecimal(currentVal.isEmpty() ? "0" : currentVal);
            } catch (Exception e) {
                discount = BigDecimal.ZERO;
            }
        } else {
            priceBuffer = currentVal;
            try {
                BigDecimal bd = new BigDecimal(currentVal.isEmpty() ? "0" : currentVal);
                if (isRetail) {
                    // user typed gross: compute unitNet from gross
                    unitGross = bd;
                    // The net is kept to 10 decimal places. A gross of 12.40 with vat 0.24 gives a
                    // net of 10.0000000000, and the buffer keeps the typed text.
                    unitNet = unitGross.divide(BigDecimal.ONE.add(vat), 10, RoundingMode.HALF_UP);
                } else {
                    // user typed net: compute gross
                    unitNet = bd;
                    unitGross = unitNet.multiply(BigDecimal.ONE.add(vat));
                }
            } catch (Exception e) {
                // If parsing fails, both prices are zeroed together so that they stay consistent.
                unitNet = BigDecimal.ZERO;
                unitGross = BigDecimal.ZERO;
            }
        }

        updateDisplays();
    }

    /**
     * Shows the buffers as typed, not the parsed numbers, and recomputes both totals from the
     * numeric state.
     */
    private void updateDisplays() {
        etQuantity.setText(qtyBuffer);
        etDiscount.setText(discountBuffer + "%");
        etPrice.setText(priceBuffer);

        // totals calculation
        BigDecimal rate = discount.divide(BigDecimal.valueOf(100), 10, RoundingMode.HALF_UP);
        BigDecimal discountFactor = BigDecimal.ONE.subtract(rate);

        BigDecimal totalNet = unitNet.multiply(qty).multiply(discountFactor);
        BigDecimal totalGross = unitGross.multiply(qty).multiply(discountFactor);

        // German symbols group with dots and use a comma for decimals, so 1234.5 shows as
        // "1.234,50 €".
        DecimalFormat df = new DecimalFormat("#,##0.00 €", new DecimalFormatSymbols(Locale.GERMANY));
        tvTotalNetDisplay.setText(getString(R.string.text_total_net_fmt, df.format(totalNet)));
        tvTotalGrossDisplay.setText(df.format(totalGross));
    }

    /**
     * Rebuilds the item from the edited state rather than changing the original object.
     */
    private void saveChanges() {
        // Validate discount
        if (!DiscountRules.isValid(discount.doubleValue())) {
            Toast.makeText(requireContext(), getString(R.string.msg_discount_out_of_range), Toast.LENGTH_SHORT).show();
            return;
        }

        if (listener != null) {
            // Only the net unit price is passed, rounded half-up to four places; the gross is not
            // passed. Notes come from the text field, and everything the dialog cannot edit is
            // copied from the original item.
            CartItem updated = new CartItem(requireContext(),
                    originalCartItem.getDepartment(),
                    qty.doubleValue(),
                    unitNet.setScale(4, RoundingMode.HALF_UP).doubleValue(),
                    discount.doubleValue(),
                    etNotes.getText().toString(),
                    originalCartItem.getOtherTaxesAmount(),
                    originalCartItem.getOtherTaxesPercentCategory(),
                    originalCartItem.getFeesAmount(),
                    originalCartItem.getFeesPercentCategory(),
                    null,
                    isReducedVat);

            listener.onCartItemEdited(updated, originalPosition);
            // The dialog closes only after the listener has received the item.
            dismiss();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Widens the dialog to 95% of the screen width with a content-wrapped height, applied
            // in onStart once the dialog window exists.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
