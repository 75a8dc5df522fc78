/*
 * Maps the activity_item_editor layout onto fourteen typed fields, among them text inputs for
 * name, label, barcode and default price, four dropdowns, a group field, an active switch and a
 * colour preview card. Both inflate overloads create the tree from that layout and pass its root
 * to bind, and bind can also wrap an existing tree. bind resolves the ids one by one in a fixed
 * order and constructs the binding only after all succeed, so every public field of a returned
 * instance is non-null. The root must be a LinearLayout, and the first id that cannot be found is
 * reported in a NullPointerException.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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

/**
 * Holds views only; it keeps no listeners or data, and each field is fixed for the lifetime of the
 * binding.
 */
public final class ActivityItemEditorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarContainer;

  @NonNull
  public final TextInputEditText editTextBarcode;

  @NonNull
  public final TextInputEditText editTextDefaultPrice;

  /**
   * Despite its name this field is a MaterialAutoCompleteTextView, so it takes the
   * AutoCompleteTextView API, such as setAdapter, not the TextInputEditText one.
   */
  @NonNull
  public final MaterialAutoCompleteTextView editTextGroup;

  @NonNull
  public final TextInputEditText editTextLabel;

  @NonNull
  public final TextInputEditText editTextName;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final MaterialAutoCompleteTextView spinnerAadeCategory;

  @NonNull
  public final MaterialAutoCompleteTextView spinnerMeasurementUnit;

  @NonNull
  public final MaterialAutoCompleteTextView spinnerVatCategory;

  @NonNull
  public final MaterialAutoCompleteTextView spinnerVatExemptionReason;

  @NonNull
  public final MaterialSwitch switchIsActive;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * A MaterialCardView rather than a plain View, so card methods such as setCardBackgroundColor
   * apply to it.
   */
  @NonNull
  public final MaterialCardView viewColorPreview;

  /**
   * Takes the fourteen views in the same order as bind passes them; five parameters share the
   * MaterialAutoCompleteTextView type, so a reordering would still compile but wire the wrong
   * view.
   */
  private ActivityItemEditorBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarContainer, @NonNull TextInputEditText editTextBarcode,
      @NonNull TextInputEditText editTextDefaultPrice,
      @NonNull MaterialAutoCompleteTextView editTextGroup,
      @NonNull TextInputEditText editTextLabel, @NonNull TextInputEditText editTextName,
      @NonNull MaterialButton saveButton,
      @NonNull MaterialAutoCompleteTextView spinnerAadeCategory,
      @NonNull MaterialAutoCompleteTextView spinnerMeasurementUnit,
      @NonNull MaterialAutoCompleteTextView spinnerVatCategory,
      @NonNull MaterialAutoCompleteTextView spinnerVatExemptionReason,
      @NonNull MaterialSwitch switchIsActive, @NonNull MaterialToolbar toolbar,
      @NonNull MaterialCardView viewColorPreview) {
    this.rootView = rootView;
    this.appBarContainer = appBarContainer;
    this.editTextBarcode = editTextBarcode;
    this.editTextDefaultPrice = editTextDefaultPrice;
    this.editTextGroup = editTextGroup;
    this.editTextLabel = editTextLabel;
    this.editTextName = editTextName;
    this.saveButton = saveButton;
    this.spinnerAadeCategory = spinnerAadeCategory;
    this.spinnerMeasurementUnit = spinnerMeasurementUnit;
    this.spinnerVatCategory = spinnerVatCategory;
    this.spinnerVatExemptionReason = spinnerVatExemptionReason;
    this.switchIsActive = switchIsActive;
    this.toolbar = toolbar;
    this.viewColorPreview = viewColorPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityItemEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityItemEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so the returned view is always the layout root that bind
    // expects; parent, if any, only supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_item_editor, parent, false);
    // Needs a non-null parent when true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups search the descendants of rootView, so rootView itself does not count as a match
   * for any of the fourteen ids.
   */
  @NonNull
  public static ActivityItemEditorBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block; id then holds the id that was not found.
    int id;
    // Worked case: with view_color_preview missing, thirteen lookups succeed, id ends as
    // R.id.view_color_preview, and the exception names it even though nothing else was wrong.
    missingId: {
      id = R.id.app_bar_container;
      AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (appBarContainer == null) {
        break missingId;
      }

      id = R.id.edit_text_barcode;
      TextInputEditText editTextBarcode = ViewBindings.findChildViewById(rootView, id);
      if (editTextBarcode == null) {
        break missingId;
      }

      id = R.id.edit_text_default_price;
      TextInputEditText editTextDefaultPrice = ViewBindings.findChildViewById(rootView, id);
      if (editTextDefaultPrice == null) {
        break missingId;
      }

      id = R.id.edit_text_group;
      MaterialAutoCompleteTextView editTextGroup = ViewBindings.findChildViewById(rootView, id);
      if (editTextGroup == null) {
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

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_color_preview;
      MaterialCardView viewColorPreview = ViewBindings.findChildViewById(rootView, id);
      if (viewColorPreview == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout, after all
      // views were already found.
      return new ActivityItemEditorBinding((LinearLayout) rootView, appBarContainer,
          editTextBarcode, editTextDefaultPrice, editTextGroup, editTextLabel, editTextName,
          saveButton, spinnerAadeCategory, spinnerMeasurementUnit, spinnerVatCategory,
          spinnerVatExemptionReason, switchIsActive, toolbar, viewColorPreview);
    }
    // The resource name, not the raw int, goes into the message so the missing view can be
    // identified; an id with no resource name throws Resources.NotFoundException here instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
