/*
 * Wraps the views of the activity_customer_edit layout in one object with a typed, non-null field
 * per view, so callers never look views up by ID themselves. Either inflate overload inflates the
 * layout, optionally adds it to a parent, and hands the root to bind. bind looks up every required
 * ID in a fixed order and builds the object only if all are found. The first missing view stops
 * the lookup and throws a NullPointerException naming that view's resource. Instances come only
 * through bind, because the constructor is private.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Every field is final and set once in the constructor, so a binding always refers to the views of
 * the single layout tree it was bound to.
 */
public final class ActivityCustomerEditBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to that type; getRoot returns it for
   * setContentView or for adding to a parent.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarContainer;

  @NonNull
  public final MaterialButton buttonLookupAfm;

  @NonNull
  public final MaterialButton buttonTransliterate;

  @NonNull
  public final MaterialButton buttonViewSales;

  /**
   * editTextAfm and textInputAfm below are looked up under separate IDs, so the edit field and the
   * TextInputLayout are distinct objects, and both must exist in the layout.
   */
  @NonNull
  public final TextInputEditText editTextAfm;

  @NonNull
  public final TextInputEditText editTextCity;

  @NonNull
  public final TextInputEditText editTextCommercialTitle;

  @NonNull
  public final TextInputEditText editTextEmail;

  @NonNull
  public final TextInputEditText editTextName;

  @NonNull
  public final TextInputEditText editTextPhone;

  @NonNull
  public final TextInputEditText editTextPostalCode;

  @NonNull
  public final TextInputEditText editTextProfession;

  @NonNull
  public final TextInputEditText editTextStreet;

  @NonNull
  public final TextInputEditText editTextStreetNumber;

  @NonNull
  public final TextInputEditText editTextTaxOffice;

  @NonNull
  public final FloatingActionButton fabAddBranch;

  @NonNull
  public final RecyclerView recyclerViewBranches;

  @NonNull
  public final MaterialButton saveButton;

  /**
   * Despite its name this field holds an AutoCompleteTextView, because bind finds the view under
   * spinner_country as that type.
   */
  @NonNull
  public final AutoCompleteTextView spinnerCountry;

  @NonNull
  public final MaterialSwitch switchReducedVat;

  @NonNull
  public final MaterialSwitch switchWholesale;

  @NonNull
  public final TextInputLayout textInputAfm;

  @NonNull
  public final TextView textViewCustomerBalance;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityCustomerEditBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarContainer, @NonNull MaterialButton buttonLookupAfm,
      @NonNull MaterialButton buttonTransliterate, @NonNull MaterialButton buttonViewSales,
      @NonNull TextInputEditText editTextAfm, @NonNull TextInputEditText editTextCity,
      @NonNull TextInputEditText editTextCommercialTitle, @NonNull TextInputEditText editTextEmail,
      @NonNull TextInputEditText editTextName, @NonNull TextInputEditText editTextPhone,
      @NonNull TextInputEditText editTextPostalCode, @NonNull TextInputEditText editTextProfession,
      @NonNull TextInputEditText editTextStreet, @NonNull TextInputEditText editTextStreetNumber,
      @NonNull TextInputEditText editTextTaxOffice, @NonNull FloatingActionButton fabAddBranch,
      @NonNull RecyclerView recyclerViewBranches, @NonNull MaterialButton saveButton,
      @NonNull AutoCompleteTextView spinnerCountry, @NonNull MaterialSwitch switchReducedVat,
      @NonNull MaterialSwitch switchWholesale, @NonNull TextInputLayout textInputAfm,
      @NonNull TextView textViewCustomerBalance, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBarContainer = appBarContainer;
    this.buttonLookupAfm = buttonLookupAfm;
    this.buttonTransliterate = buttonTransliterate;
    this.buttonViewSales = buttonViewSales;
    this.editTextAfm = editTextAfm;
    this.editTextCity = editTextCity;
    this.editTextCommercialTitle = editTextCommercialTitle;
    this.editTextEmail = editTextEmail;
    this.editTextName = editTextName;
    this.editTextPhone = editTextPhone;
    this.editTextPostalCode = editTextPostalCode;
    this.editTextProfession = editTextProfession;
    this.editTextStreet = editTextStreet;
    this.editTextStreetNumber = editTextStreetNumber;
    this.editTextTaxOffice = editTextTaxOffice;
    this.fabAddBranch = fabAddBranch;
    this.recyclerViewBranches = recyclerViewBranches;
    this.saveButton = saveButton;
    this.spinnerCountry = spinnerCountry;
    this.switchReducedVat = switchReducedVat;
    this.switchWholesale = switchWholesale;
    this.textInputAfm = textInputAfm;
    this.textViewCustomerBalance = textViewCustomerBalance;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root gets no parent-derived layout params and stays
   * detached until the caller attaches it.
   */
  @NonNull
  public static ActivityCustomerEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, since parent.addView is called unguarded
   * and a null parent throws a NullPointerException there.
   */
  @NonNull
  public static ActivityCustomerEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true; a non-null
    // parent still lets the root's XML layout params be resolved against it, and the attach
    // happens separately below.
    View root = inflater.inflate(R.layout.activity_customer_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so a bind failure still leaves the inflated root already
    // added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityCustomerEditBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID of the
    // lookup that failed for the error message.
    int id;
    // Each lookup sets id and then either continues or breaks out of this block. Reaching the
    // return inside means all 24 views were found; falling out of the block means one was missing.
    missingId: {
      id = R.id.app_bar_container;
      // findChildViewById searches the root's view hierarchy for the ID. A null result means this
      // layout has no view with that ID, which ends the whole bind.
      AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (appBarContainer == null) {
        break missingId;
      }

      id = R.id.button_lookup_afm;
      MaterialButton buttonLookupAfm = ViewBindings.findChildViewById(rootView, id);
      if (buttonLookupAfm == null) {
        break missingId;
      }

      id = R.id.button_transliterate;
      MaterialButton buttonTransliterate = ViewBindings.findChildViewById(rootView, id);
      if (buttonTransliterate == null) {
        break missingId;
      }

      id = R.id.button_view_sales;
      MaterialButton buttonViewSales = ViewBindings.findChildViewById(rootView, id);
      if (buttonViewSales == null) {
        break missingId;
      }

      id = R.id.edit_text_afm;
      TextInputEditText editTextAfm = ViewBindings.findChildViewById(rootView, id);
      if (editTextAfm == null) {
        break missingId;
      }

      id = R.id.edit_text_city;
      TextInputEditText editTextCity = ViewBindings.findChildViewById(rootView, id);
      if (editTextCity == null) {
        break missingId;
      }

      id = R.id.edit_text_commercial_title;
      TextInputEditText editTextCommercialTitle = ViewBindings.findChildViewById(rootView, id);
      if (editTextCommercialTitle == null) {
        break missingId;
      }

      id = R.id.edit_text_email;
      TextInputEditText editTextEmail = ViewBindings.findChildViewById(rootView, id);
      if (editTextEmail == null) {
        break missingId;
      }

      id = R.id.edit_text_name;
      TextInputEditText editTextName = ViewBindings.findChildViewById(rootView, id);
      if (editTextName == null) {
        break missingId;
      }

      id = R.id.edit_text_phone;
      TextInputEditText editTextPhone = ViewBindings.findChildViewById(rootView, id);
      if (editTextPhone == null) {
        break missingId;
      }

      id = R.id.edit_text_postal_code;
      TextInputEditText editTextPostalCode = ViewBindings.findChildViewById(rootView, id);
      if (editTextPostalCode == null) {
        break missingId;
      }

      id = R.id.edit_text_profession;
      TextInputEditText editTextProfession = ViewBindings.findChildViewById(rootView, id);
      if (editTextProfession == null) {
        break missingId;
      }

      id = R.id.edit_text_street;
      TextInputEditText editTextStreet = ViewBindings.findChildViewById(rootView, id);
      if (editTextStreet == null) {
        break missingId;
      }

      id = R.id.edit_text_street_number;
      TextInputEditText editTextStreetNumber = ViewBindings.findChildViewById(rootView, id);
      if (editTextStreetNumber == null) {
        break missingId;
      }

      id = R.id.edit_text_tax_office;
      TextInputEditText editTextTaxOffice = ViewBindings.findChildViewById(rootView, id);
      if (editTextTaxOffice == null) {
        break missingId;
      }

      id = R.id.fab_add_branch;
      FloatingActionButton fabAddBranch = ViewBindings.findChildViewById(rootView, id);
      if (fabAddBranch == null) {
        break missingId;
      }

      id = R.id.recycler_view_branches;
      RecyclerView recyclerViewBranches = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewBranches == null) {
        break missingId;
      }

      id = R.id.save_button;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.spinner_country;
      AutoCompleteTextView spinnerCountry = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCountry == null) {
        break missingId;
      }

      id = R.id.switch_reduced_vat;
      MaterialSwitch switchReducedVat = ViewBindings.findChildViewById(rootView, id);
      if (switchReducedVat == null) {
        break missingId;
      }

      id = R.id.switch_wholesale;
      MaterialSwitch switchWholesale = ViewBindings.findChildViewById(rootView, id);
      if (switchWholesale == null) {
        break missingId;
      }

      id = R.id.text_input_afm;
      TextInputLayout textInputAfm = ViewBindings.findChildViewById(rootView, id);
      if (textInputAfm == null) {
        break missingId;
      }

      id = R.id.text_view_customer_balance;
      TextView textViewCustomerBalance = ViewBindings.findChildViewById(rootView, id);
      if (textViewCustomerBalance == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a LinearLayout, for
      // example a view from a different layout.
      return new ActivityCustomerEditBinding((LinearLayout) rootView, appBarContainer,
          buttonLookupAfm, buttonTransliterate, buttonViewSales, editTextAfm, editTextCity,
          editTextCommercialTitle, editTextEmail, editTextName, editTextPhone, editTextPostalCode,
          editTextProfession, editTextStreet, editTextStreetNumber, editTextTaxOffice, fabAddBranch,
          recyclerViewBranches, saveButton, spinnerCountry, switchReducedVat, switchWholesale,
          textInputAfm, textViewCustomerBalance, toolbar);
    }
    // getResourceName turns the numeric ID into its package:type/name form. If the ID is the first
    // one checked, app_bar_container, the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails loudly instead of returning null, so a caller never receives a binding with a missing
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
