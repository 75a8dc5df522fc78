/*
 * Binds the views of the payment dialog layout to typed final fields, so callers reach each widget
 * without their own lookups. Either inflate overload builds the tree from R.layout.dialog_payment
 * and hands its root to bind. bind finds every id under that root and passes the results to the
 * private constructor in one call. Any missing required view aborts binding with a
 * NullPointerException that names it. Seven lookups are allowed to come back null, and the
 * matching @Nullable fields must be null-checked by every caller before use.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Instances are immutable once built: every field is final and set only through the private
 * constructor, so a binding always reflects the view tree it was created from and has to be
 * rebuilt if that tree is replaced.
 */
public final class DialogPaymentBinding implements ViewBinding {
  /**
   * Kept private and typed as LinearLayout; callers get it through getRoot, and its type is fixed
   * by the cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialCardView btnCash010;

  @NonNull
  public final MaterialCardView btnCash020;

  @NonNull
  public final MaterialCardView btnCash050;

  @NonNull
  public final MaterialCardView btnCash1;

  @NonNull
  public final MaterialCardView btnCash10;

  @NonNull
  public final MaterialCardView btnCash2;

  @NonNull
  public final MaterialCardView btnCash20;

  @NonNull
  public final MaterialCardView btnCash5;

  @NonNull
  public final MaterialCardView btnCash50;

  @NonNull
  public final MaterialButton btnCashClear;

  @NonNull
  public final MaterialButton btnConfirmPayment;

  @NonNull
  public final MaterialButton btnSimple010;

  @NonNull
  public final MaterialButton btnSimple020;

  @NonNull
  public final MaterialButton btnSimple050;

  @NonNull
  public final MaterialButton btnSimple1;

  @NonNull
  public final MaterialButton btnSimple10;

  @NonNull
  public final MaterialButton btnSimple2;

  @NonNull
  public final MaterialButton btnSimple20;

  @NonNull
  public final MaterialButton btnSimple5;

  @NonNull
  public final MaterialButton btnSimple50;

  @NonNull
  public final MaterialButton btnToggleCalculator;

  @NonNull
  public final MaterialCardView cardChangeCalculator;

  @Nullable
  public final MaterialCheckBox checkboxApplyWithholding;

  @NonNull
  public final TextInputEditText editTextComments;

  @NonNull
  public final TextInputEditText editTextTip;

  @NonNull
  public final TextInputEditText etManualCash;

  @NonNull
  public final TextInputEditText etOtherReceivingPurpose;

  /**
   * Nullable for the same reason as checkboxApplyWithholding; check it before reading its text.
   */
  @Nullable
  public final TextInputEditText etVehicleNumber;

  @Nullable
  public final TextInputEditText etWithholdingTaxPercent;

  @NonNull
  public final LinearLayout layoutCalculatorButtons;

  @NonNull
  public final LinearLayout layoutCalculatorIcons;

  @NonNull
  public final LinearLayout layoutCalculatorManual;

  @NonNull
  public final MaterialCardView layoutDeliveryDetails;

  @NonNull
  public final TextInputLayout layoutOtherReceivingPurpose;

  @NonNull
  public final MaterialCardView layoutReceivingPurpose;

  /**
   * Null whenever the layout omits this id; its child field etVehicleNumber is looked up
   * separately, so one can be null while the other is not.
   */
  @Nullable
  public final TextInputLayout layoutVehicleNumber;

  @Nullable
  public final MaterialCardView layoutWithholdingTax;

  @NonNull
  public final RecyclerView recyclerViewPaymentMethods;

  /**
   * Null when the layout has no scroll container with this id, so scrolling code must check it
   * first.
   */
  @Nullable
  public final NestedScrollView scrollDialogPayment;

  @NonNull
  public final AutoCompleteTextView spinnerMovePurpose;

  @NonNull
  public final AutoCompleteTextView spinnerReceivingPurpose;

  @Nullable
  public final AutoCompleteTextView spinnerVehicleNumber;

  @Nullable
  public final AutoCompleteTextView spinnerWithholdingTaxCategory;

  @NonNull
  public final TextView tvAmountReceivedDisplay;

  @NonNull
  public final TextView tvChangeDue;

  @NonNull
  public final TextView tvTotalAmount;

  private DialogPaymentBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnCancel,
      @NonNull MaterialCardView btnCash010, @NonNull MaterialCardView btnCash020,
      @NonNull MaterialCardView btnCash050, @NonNull MaterialCardView btnCash1,
      @NonNull MaterialCardView btnCash10, @NonNull MaterialCardView btnCash2,
      @NonNull MaterialCardView btnCash20, @NonNull MaterialCardView btnCash5,
      @NonNull MaterialCardView btnCash50, @NonNull MaterialButton btnCashClear,
      @NonNull MaterialButton btnConfirmPayment, @NonNull MaterialButton btnSimple010,
      @NonNull MaterialButton btnSimple020, @NonNull MaterialButton btnSimple050,
      @NonNull MaterialButton btnSimple1, @NonNull MaterialButton btnSimple10,
      @NonNull MaterialButton btnSimple2, @NonNull MaterialButton btnSimple20,
      @NonNull MaterialButton btnSimple5, @NonNull MaterialButton btnSimple50,
      @NonNull MaterialButton btnToggleCalculator, @NonNull MaterialCardView cardChangeCalculator,
      @Nullable MaterialCheckBox checkboxApplyWithholding,
      @NonNull TextInputEditText editTextComments, @NonNull TextInputEditText editTextTip,
      @NonNull TextInputEditText etManualCash, @NonNull TextInputEditText etOtherReceivingPurpose,
      @Nullable TextInputEditText etVehicleNumber,
      @Nullable TextInputEditText etWithholdingTaxPercent,
      @NonNull LinearLayout layoutCalculatorButtons, @NonNull LinearLayout layoutCalculatorIcons,
      @NonNull LinearLayout layoutCalculatorManual,
      @NonNull MaterialCardView layoutDeliveryDetails,
      @NonNull TextInputLayout layoutOtherReceivingPurpose,
      @NonNull MaterialCardView layoutReceivingPurpose,
      @Nullable TextInputLayout layoutVehicleNumber, @Nullable MaterialCardView layoutWithholdingTax,
      @NonNull RecyclerView recyclerViewPaymentMethods,
      @Nullable NestedScrollView scrollDialogPayment,
      @NonNull AutoCompleteTextView spinnerMovePurpose,
      @NonNull AutoCompleteTextView spinnerReceivingPurpose,
      @Nullable AutoCompleteTextView spinnerVehicleNumber,
      @Nullable AutoCompleteTextView spinnerWithholdingTaxCategory,
      @NonNull TextView tvAmountReceivedDisplay, @NonNull TextView tvChangeDue,
      @NonNull TextView tvTotalAmount) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnCash010 = btnCash010;
    this.btnCash020 = btnCash020;
    this.btnCash050 = btnCash050;
    this.btnCash1 = btnCash1;
    this.btnCash10 = btnCash10;
    this.btnCash2 = btnCash2;
    this.btnCash20 = btnCash20;
    this.btnCash5 = btnCash5;
    this.btnCash50 = btnCash50;
    this.btnCashClear = btnCashClear;
    this.btnConfirmPayment = btnConfirmPayment;
    this.btnSimple010 = btnSimple010;
    this.btnSimple020 = btnSimple020;
    this.btnSimple050 = btnSimple050;
    this.btnSimple1 = btnSimple1;
    this.btnSimple10 = btnSimple10;
    this.btnSimple2 = btnSimple2;
    this.btnSimple20 = btnSimple20;
    this.btnSimple5 = btnSimple5;
    this.btnSimple50 = btnSimple50;
    this.btnToggleCalculator = btnToggleCalculator;
    this.cardChangeCalculator = cardChangeCalculator;
    this.checkboxApplyWithholding = checkboxApplyWithholding;
    this.editTextComments = editTextComments;
    this.editTextTip = editTextTip;
    this.etManualCash = etManualCash;
    this.etOtherReceivingPurpose = etOtherReceivingPurpose;
    this.etVehicleNumber = etVehicleNumber;
    this.etWithholdingTaxPercent = etWithholdingTaxPercent;
    this.layoutCalculatorButtons = layoutCalculatorButtons;
    this.layoutCalculatorIcons = layoutCalculatorIcons;
    this.layoutCalculatorManual = layoutCalculatorManual;
    this.layoutDeliveryDetails = layoutDeliveryDetails;
    this.layoutOtherReceivingPurpose = layoutOtherReceivingPurpose;
    this.layoutReceivingPurpose = layoutReceivingPurpose;
    this.layoutVehicleNumber = layoutVehicleNumber;
    this.layoutWithholdingTax = layoutWithholdingTax;
    this.recyclerViewPaymentMethods = recyclerViewPaymentMethods;
    this.scrollDialogPayment = scrollDialogPayment;
    this.spinnerMovePurpose = spinnerMovePurpose;
    this.spinnerReceivingPurpose = spinnerReceivingPurpose;
    this.spinnerVehicleNumber = spinnerVehicleNumber;
    this.spinnerWithholdingTaxCategory = spinnerWithholdingTaxCategory;
    this.tvAmountReceivedDisplay = tvAmountReceivedDisplay;
    this.tvChangeDue = tvChangeDue;
    this.tvTotalAmount = tvTotalAmount;
  }

  /**
   * Returns the same LinearLayout that bind received, which is the view a caller shows as the
   * dialog content.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attaching, so the root's layout params from the XML are not built
   * against any parent container.
   */
  @NonNull
  public static DialogPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent as true with a null parent throws a NullPointerException at addView
   * after inflation has already happened.
   */
  @NonNull
  public static DialogPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false so the call returns the layout root itself instead of the
    // parent. Passing the parent still lets the inflater build layout params of the parent's type;
    // attaching is then done by hand below.
    View root = inflater.inflate(R.layout.dialog_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Receives the detached root even when it was just added to parent, so the lookups in bind
    // search only this layout's subtree.
    return bind(root);
  }

  @NonNull
  public static DialogPaymentBinding bind(@NonNull View rootView) {
    // Views that may be absent from some layout variants are bound without a null check.
    int id;
    // Labeled block: every failed required lookup breaks out with id still holding the id being
    // looked up, so the code after the block reports the first missing view in lookup order.
    // Example: if btn_cash_1 is absent, the break at its check leaves id equal to R.id.btn_cash_1,
    // and that resource name ends up in the exception message.
    missingId: {
      // id is reassigned before every lookup, including the optional ones, so on a break it always
      // names the view whose check failed.
      id = R.id.btn_cancel;
      // Searches the descendants of rootView and returns null when nothing carries the id. The
      // result type is inferred from the variable, so a view of another class under this id fails
      // with ClassCastException at this assignment, not with the missing-view message.
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      // The btn_cash family is typed as MaterialCardView, while the btnSimple family from
      // btnSimple010 onward is typed as MaterialButton. Both families are required, so the layout
      // must hold all twenty views.
      id = R.id.btn_cash_010;
      MaterialCardView btnCash010 = ViewBindings.findChildViewById(rootView, id);
      if (btnCash010 == null) {
        break missingId;
      }

      id = R.id.btn_cash_020;
      MaterialCardView btnCash020 = ViewBindings.findChildViewById(rootView, id);
      if (btnCash020 == null) {
        break missingId;
      }

      id = R.id.btn_cash_050;
      MaterialCardView btnCash050 = ViewBindings.findChildViewById(rootView, id);
      if (btnCash050 == null) {
        break missingId;
      }

      id = R.id.btn_cash_1;
      MaterialCardView btnCash1 = ViewBindings.findChildViewById(rootView, id);
      if (btnCash1 == null) {
        break missingId;
      }

      id = R.id.btn_cash_10;
      MaterialCardView btnCash10 = ViewBindings.findChildViewById(rootView, id);
      if (btnCash10 == null) {
        break missingId;
      }

      id = R.id.btn_cash_2;
      MaterialCardView btnCash2 = ViewBindings.findChildViewById(rootView, id);
      if (btnCash2 == null) {
        break missingId;
      }

      id = R.id.btn_cash_20;
      MaterialCardView btnCash20 = ViewBindings.findChildViewById(rootView, id);
      if (btnCash20 == null) {
        break missingId;
      }

      id = R.id.btn_cash_5;
      MaterialCardView btnCash5 = ViewBindings.findChildViewById(rootView, id);
      if (btnCash5 == null) {
        break missingId;
      }

      id = R.id.btn_cash_50;
      MaterialCardView btnCash50 = ViewBindings.findChildViewById(rootView, id);
      if (btnCash50 == null) {
        break missingId;
      }

      id = R.id.btn_cash_clear;
      MaterialButton btnCashClear = ViewBindings.findChildViewById(rootView, id);
      if (btnCashClear == null) {
        break missingId;
      }

      id = R.id.btn_confirm_payment;
      MaterialButton btnConfirmPayment = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmPayment == null) {
        break missingId;
      }

      // These ids are camelCase while the others are snake_case, so the field names match the ids
      // directly here; renaming an id in the layout changes the R.id constant used below.
      id = R.id.btnSimple010;
      MaterialButton btnSimple010 = ViewBindings.findChildViewById(rootView, id);
      if (btnSimple010 == null) {
        break missingId;
      }

      id = R.id.btnSimple020;
      MaterialButton btnSimple020 = ViewBindings.findChildViewById(rootView, id);
      if (btnSimple020 == null) {
        break missingId;
      }

      id = R.id.btnSimple050;
      MaterialButton btnSimple050 = ViewBindings.findChildViewById(rootView, id);
      if (btnSimple050 == null) {
        break missingId;
      }

      id = R.id.btnSimple1;
      MaterialButton btnSimple1 = ViewBindings.findChildViewById(rootView, id);
      if (btnSimple1 == null) {
        break missingId;
      }

      id = R.id.btnSimple10;
      MaterialButton btnSimple10 = ViewBindings.findChildViewById(rootView, id);
      if (btnSimple10 == null) {
        break missingId;
      }

      id = R.id.btnSimple2;
      MaterialButton btnSimple2 = ViewBindings.findChildViewById(rootView, id);
      if (btnSimple2 == null) {
        break missingId;
      }

      id = R.id.btnSimple20;
      MaterialButton btnSimple20 = ViewBindings.findChildViewById(rootView, id);
      if (btnSimple20 == null) {
        break missingId;
      }

      id = R.id.btnSimple5;
      MaterialButton btnSimple5 = ViewBindings.findChildViewById(rootView, id);
      if (btnSimple5 == null) {
        break missingId;
      }

      id = R.id.btnSimple50;
      MaterialButton btnSimple50 = ViewBindings.findChildViewById(rootView, id);
      if (btnSimple50 == null) {
        break missingId;
      }

      id = R.id.btn_toggle_calculator;
      MaterialButton btnToggleCalculator = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleCalculator == null) {
        break missingId;
      }

      id = R.id.card_change_calculator;
      MaterialCardView cardChangeCalculator = ViewBindings.findChildViewById(rootView, id);
      if (cardChangeCalculator == null) {
        break missingId;
      }

      // No break follows, so an absent checkbox never fails binding; the possibly null result goes
      // straight into the constructor.
      id = R.id.checkbox_apply_withholding;
      MaterialCheckBox checkboxApplyWithholding = ViewBindings.findChildViewById(rootView, id);

      id = R.id.edit_text_comments;
      TextInputEditText editTextComments = ViewBindings.findChildViewById(rootView, id);
      if (editTextComments == null) {
        break missingId;
      }

      id = R.id.edit_text_tip;
      TextInputEditText editTextTip = ViewBindings.findChildViewById(rootView, id);
      if (editTextTip == null) {
        break missingId;
      }

      id = R.id.et_manual_cash;
      TextInputEditText etManualCash = ViewBindings.findChildViewById(rootView, id);
      if (etManualCash == null) {
        break missingId;
      }

      id = R.id.et_other_receiving_purpose;
      TextInputEditText etOtherReceivingPurpose = ViewBindings.findChildViewById(rootView, id);
      if (etOtherReceivingPurpose == null) {
        break missingId;
      }

      // Optional lookup like checkboxApplyWithholding; a null here is stored as-is.
      id = R.id.et_vehicle_number;
      TextInputEditText etVehicleNumber = ViewBindings.findChildViewById(rootView, id);

      // Optional, so a null here does not stop binding.
      id = R.id.et_withholding_tax_percent;
      TextInputEditText etWithholdingTaxPercent = ViewBindings.findChildViewById(rootView, id);

      id = R.id.layout_calculator_buttons;
      LinearLayout layoutCalculatorButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutCalculatorButtons == null) {
        break missingId;
      }

      id = R.id.layout_calculator_icons;
      LinearLayout layoutCalculatorIcons = ViewBindings.findChildViewById(rootView, id);
      if (layoutCalculatorIcons == null) {
        break missingId;
      }

      id = R.id.layout_calculator_manual;
      LinearLayout layoutCalculatorManual = ViewBindings.findChildViewById(rootView, id);
      if (layoutCalculatorManual == null) {
        break missingId;
      }

      id = R.id.layout_delivery_details;
      MaterialCardView layoutDeliveryDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutDeliveryDetails == null) {
        break missingId;
      }

      id = R.id.layout_other_receiving_purpose;
      TextInputLayout layoutOtherReceivingPurpose = ViewBindings.findChildViewById(rootView, id);
      if (layoutOtherReceivingPurpose == null) {
        break missingId;
      }

      id = R.id.layout_receiving_purpose;
      MaterialCardView layoutReceivingPurpose = ViewBindings.findChildViewById(rootView, id);
      if (layoutReceivingPurpose == null) {
        break missingId;
      }

      // Optional container for the vehicle number input; stored even when null.
      id = R.id.layout_vehicle_number;
      TextInputLayout layoutVehicleNumber = ViewBindings.findChildViewById(rootView, id);

      // Optional withholding card; may be null independently of the checkbox and percent field
      // looked up earlier.
      id = R.id.layout_withholding_tax;
      MaterialCardView layoutWithholdingTax = ViewBindings.findChildViewById(rootView, id);

      id = R.id.recycler_view_payment_methods;
      RecyclerView recyclerViewPaymentMethods = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPaymentMethods == null) {
        break missingId;
      }

      // Optional, so layouts without this scroll view still bind successfully.
      id = R.id.scroll_dialog_payment;
      NestedScrollView scrollDialogPayment = ViewBindings.findChildViewById(rootView, id);

      id = R.id.spinner_move_purpose;
      AutoCompleteTextView spinnerMovePurpose = ViewBindings.findChildViewById(rootView, id);
      if (spinnerMovePurpose == null) {
        break missingId;
      }

      id = R.id.spinner_receiving_purpose;
      AutoCompleteTextView spinnerReceivingPurpose = ViewBindings.findChildViewById(rootView, id);
      if (spinnerReceivingPurpose == null) {
        break missingId;
      }

      // Optional; may be null while spinner_move_purpose and spinner_receiving_purpose above are
      // required.
      id = R.id.spinner_vehicle_number;
      AutoCompleteTextView spinnerVehicleNumber = ViewBindings.findChildViewById(rootView, id);

      // Optional, like the other withholding views.
      id = R.id.spinner_withholding_tax_category;
      AutoCompleteTextView spinnerWithholdingTaxCategory = ViewBindings.findChildViewById(rootView, id);

      id = R.id.tv_amount_received_display;
      TextView tvAmountReceivedDisplay = ViewBindings.findChildViewById(rootView, id);
      if (tvAmountReceivedDisplay == null) {
        break missingId;
      }

      id = R.id.tv_change_due;
      TextView tvChangeDue = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeDue == null) {
        break missingId;
      }

      id = R.id.tv_total_amount;
      TextView tvTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalAmount == null) {
        break missingId;
      }

      // Reached only when every required check passed. Casting rootView to LinearLayout means a
      // layout whose root is another ViewGroup type fails here with ClassCastException rather than
      // with the missing-view message.
      return new DialogPaymentBinding((LinearLayout) rootView, btnCancel, btnCash010, btnCash020,
          btnCash050, btnCash1, btnCash10, btnCash2, btnCash20, btnCash5, btnCash50, btnCashClear,
          btnConfirmPayment, btnSimple010, btnSimple020, btnSimple050, btnSimple1, btnSimple10,
          btnSimple2, btnSimple20, btnSimple5, btnSimple50, btnToggleCalculator,
          cardChangeCalculator, checkboxApplyWithholding, editTextComments, editTextTip,
          etManualCash, etOtherReceivingPurpose, etVehicleNumber, etWithholdingTaxPercent,
          layoutCalculatorButtons, layoutCalculatorIcons, layoutCalculatorManual,
          layoutDeliveryDetails, layoutOtherReceivingPurpose, layoutReceivingPurpose,
          layoutVehicleNumber, layoutWithholdingTax, recyclerViewPaymentMethods,
          scrollDialogPayment, spinnerMovePurpose, spinnerReceivingPurpose, spinnerVehicleNumber,
          spinnerWithholdingTaxCategory, tvAmountReceivedDisplay, tvChangeDue, tvTotalAmount);
    }
    // Reached only through a break. It turns the numeric id into its full resource name for the
    // message; the id always comes from R, so the name lookup has a resource to resolve.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports a missing view as a NullPointerException even though nothing was dereferenced, so
    // callers that guard binding must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
