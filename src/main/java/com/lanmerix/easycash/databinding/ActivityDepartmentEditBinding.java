/*
 * Gives typed access to the nineteen child views of the department edit layout, which sit under a
 * LinearLayout root. Inflation through either inflate overload always ends in bind. bind resolves
 * every view by id in a fixed order, and the first failed lookup stops it with an exception naming
 * that id. A successful bind yields an object whose final fields all point into one view tree.
 * Callers read and write those fields, and getRoot supplies the view to display.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Only bind can create an instance, because the constructor is private. This guarantees that all
 * nineteen public fields are set and non-null.
 */
public final class ActivityDepartmentEditBinding implements ViewBinding {
  /**
   * Kept private and exposed as a LinearLayout through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarContainer;

  @NonNull
  public final TextInputEditText editTextDefaultPrice;

  @NonNull
  public final TextInputEditText editTextLabel;

  @NonNull
  public final TextInputEditText editTextName;

  @NonNull
  public final TextInputEditText etTaxAmount;

  @NonNull
  public final TextInputLayout layoutTaxAmount;

  @NonNull
  public final LinearLayout layoutTaxFields;

  @NonNull
  public final MaterialButton saveButton;

  /**
   * The six spinner fields are MaterialAutoCompleteTextView, not android Spinner. Callers use text
   * and adapter methods of that type rather than Spinner selection methods.
   */
  @NonNull
  public final MaterialAutoCompleteTextView spinnerAadeCategory;

  @NonNull
  public final MaterialAutoCompleteTextView spinnerMeasurementUnit;

  @NonNull
  public final MaterialAutoCompleteTextView spinnerTaxCategory;

  @NonNull
  public final MaterialAutoCompleteTextView spinnerTaxType;

  @NonNull
  public final MaterialAutoCompleteTextView spinnerVatCategory;

  @NonNull
  public final MaterialAutoCompleteTextView spinnerVatExemptionReason;

  /**
   * Both switches are MaterialSwitch. Their state is read through the usual checked state of a
   * compound button.
   */
  @NonNull
  public final MaterialSwitch switchIsActive;

  @NonNull
  public final MaterialSwitch switchIsTax;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvTaxAmountUnit;

  @NonNull
  public final MaterialCardView viewColorPreview;

  /**
   * Parameters follow field declaration order. A new view in the layout needs a matching field,
   * parameter, assignment and lookup in bind.
   */
  private ActivityDepartmentEditBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarContainer, @NonNull TextInputEditText editTextDefaultPrice,
      @NonNull TextInputEditText editTextLabel, @NonNull TextInputEditText editTextName,
      @NonNull TextInputEditText etTaxAmount, @NonNull TextInputLayout layoutTaxAmount,
      @NonNull LinearLayout layoutTaxFields, @NonNull MaterialButton saveButton,
      @NonNull MaterialAutoCompleteTextView spinnerAadeCategory,
      @NonNull MaterialAutoCompleteTextView spinnerMeasurementUnit,
      @NonNull MaterialAutoCompleteTextView spinnerTaxCategory,
      @NonNull MaterialAutoCompleteTextView spinnerTaxType,
      @NonNull MaterialAutoCompleteTextView spinnerVatCategory,
      @NonNull MaterialAutoCompleteTextView spinnerVatExemptionReason,
      @NonNull MaterialSwitch switchIsActive, @NonNull MaterialSwitch switchIsTax,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvTaxAmountUnit,
      @NonNull MaterialCardView viewColorPreview) {
    this.rootView = rootView;
    this.appBarContainer = appBarContainer;
    this.editTextDefaultPrice = editTextDefaultPrice;
    this.editTextLabel = editTextLabel;
    this.editTextName = editTextName;
    this.etTaxAmount = etTaxAmount;
    this.layoutTaxAmount = layoutTaxAmount;
    this.layoutTaxFields = layoutTaxFields;
    this.saveButton = saveButton;
    this.spinnerAadeCategory = spinnerAadeCategory;
    this.spinnerMeasurementUnit = spinnerMeasurementUnit;
    this.spinnerTaxCategory = spinnerTaxCategory;
    this.spinnerTaxType = spinnerTaxType;
    this.spinnerVatCategory = spinnerVatCategory;
    this.spinnerVatExemptionReason = spinnerVatExemptionReason;
    this.switchIsActive = switchIsActive;
    this.switchIsTax = switchIsTax;
    this.toolbar = toolbar;
    this.tvTaxAmountUnit = tvTaxAmountUnit;
    this.viewColorPreview = viewColorPreview;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, which holds because bind casts the root
   * to that type.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDepartmentEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tree with no parent LayoutParams for its root. The caller must attach
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDepartmentEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes the root's layout parameters. Attaching is always done by
    // the explicit addView that follows.
    View root = inflater.inflate(R.layout.activity_department_edit, parent, false);
    // A true attachToParent with a null parent makes addView throw. The root is attached before
    // bind runs, so a later missing-view failure leaves it in the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree holding these ids under a LinearLayout root, not only the result of inflate.
   */
  @NonNull
  public static ActivityDepartmentEditBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its resource name can be reported.
    int id;
    // id is overwritten before each lookup, so on a break it holds the id that failed. For
    // example, if spinner_tax_type is missing, the ten earlier lookups pass, id is
    // R.id.spinner_tax_type, and that name goes into the exception.
    missingId: {
      id = R.id.app_bar_container;
      // findChildViewById searches the descendants of rootView. The sequence of checks decides
      // only which absent view is reported first.
      AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (appBarContainer == null) {
        break missingId;
      }

      id = R.id.edit_text_default_price;
      TextInputEditText editTextDefaultPrice = ViewBindings.findChildViewById(rootView, id);
      if (editTextDefaultPrice == null) {
        break missingId;
      }

      id = R.id.edit_text_label;
      TextInputEditText editTextLabel = ViewBindings.findChildViewById(rootView, id);
      if (editTextLabel == null) {
        break missingId;
      }

      id = R.id.edit_text_name;
      TextInputEditText editTextName = ViewBindings.findChildViewById(rootView, id);
      if (editTextName == null) {
        break missingId;
      }

      id = R.id.et_tax_amount;
      TextInputEditText etTaxAmount = ViewBindings.findChildViewById(rootView, id);
      if (etTaxAmount == null) {
        break missingId;
      }

      id = R.id.layout_tax_amount;
      TextInputLayout layoutTaxAmount = ViewBindings.findChildViewById(rootView, id);
      if (layoutTaxAmount == null) {
        break missingId;
      }

      id = R.id.layout_tax_fields;
      LinearLayout layoutTaxFields = ViewBindings.findChildViewById(rootView, id);
      if (layoutTaxFields == null) {
        break missingId;
      }

      id = R.id.save_button;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.spinner_aade_category;
      MaterialAutoCompleteTextView spinnerAadeCategory = ViewBindings.findChildViewById(rootView, id);
      if (spinnerAadeCategory == null) {
        break missingId;
      }

      id = R.id.spinner_measurement_unit;
      MaterialAutoCompleteTextView spinnerMeasurementUnit = ViewBindings.findChildViewById(rootView, id);
      if (spinnerMeasurementUnit == null) {
        break missingId;
      }

      id = R.id.spinner_tax_category;
      MaterialAutoCompleteTextView spinnerTaxCategory = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTaxCategory == null) {
        break missingId;
      }

      id = R.id.spinner_tax_type;
      MaterialAutoCompleteTextView spinnerTaxType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTaxType == null) {
        break missingId;
      }

      id = R.id.spinner_vat_category;
      MaterialAutoCompleteTextView spinnerVatCategory = ViewBindings.findChildViewById(rootView, id);
      if (spinnerVatCategory == null) {
        break missingId;
      }

      id = R.id.spinner_vat_exemption_reason;
      MaterialAutoCompleteTextView spinnerVatExemptionReason = ViewBindings.findChildViewById(rootView, id);
      if (spinnerVatExemptionReason == null) {
        break missingId;
      }

      id = R.id.switch_is_active;
      MaterialSwitch switchIsActive = ViewBindings.findChildViewById(rootView, id);
      if (switchIsActive == null) {
        break missingId;
      }

      id = R.id.switch_is_tax;
      MaterialSwitch switchIsTax = ViewBindings.findChildViewById(rootView, id);
      if (switchIsTax == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_tax_amount_unit;
      TextView tvTaxAmountUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvTaxAmountUnit == null) {
        break missingId;
      }

      id = R.id.view_color_preview;
      MaterialCardView viewColorPreview = ViewBindings.findChildViewById(rootView, id);
      if (viewColorPreview == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after all nineteen lookups succeed. A root of another
      // type fails here with a ClassCastException, not the missing-view message.
      return new ActivityDepartmentEditBinding((LinearLayout) rootView, appBarContainer,
          editTextDefaultPrice, editTextLabel, editTextName, etTaxAmount, layoutTaxAmount,
          layoutTaxFields, saveButton, spinnerAadeCategory, spinnerMeasurementUnit,
          spinnerTaxCategory, spinnerTaxType, spinnerVatCategory, spinnerVatExemptionReason,
          switchIsActive, switchIsTax, toolbar, tvTaxAmountUnit, viewColorPreview);
    }
    // getResourceName gives the package:type/entry form, for example
    // com.lanmerix.easycash:id/spinner_tax_type, which identifies exactly which layout entry is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is a NullPointerException carrying the name, so callers that catch it get the
    // id in the message text.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
