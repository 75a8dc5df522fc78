/*
 * Wraps the views of the company information layout so callers reach each widget through a typed,
 * non-null field instead of repeated id lookups. A caller either uses one of the inflate
 * overloads, which always end in bind, or hands an already inflated tree straight to bind. bind
 * looks up every required view by id in a fixed order and builds the object only once all of them
 * are found. The first id that is absent aborts with an exception naming it. The instance holds no
 * state beyond these references, so it lives as long as the view tree it was bound to.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Immutable holder: each field is set once in the private constructor, and only bind calls that
 * constructor after checking every lookup, so none of the public fields can be null.
 */
public final class ActivityCompanyInfoBinding implements ViewBinding {
  /**
   * Top-level view of the layout, kept private and exposed through getRoot so the ViewBinding
   * contract returns it with its concrete LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarContainer;

  @NonNull
  public final MaterialButton buttonLookupAfm;

  @NonNull
  public final TextInputEditText editTextBranchCity;

  @NonNull
  public final TextInputEditText editTextBranchName;

  @NonNull
  public final TextInputEditText editTextBranchNumber;

  @NonNull
  public final TextInputEditText editTextBranchPhone;

  @NonNull
  public final TextInputEditText editTextBranchPostalCode;

  @NonNull
  public final TextInputEditText editTextBranchStreet;

  @NonNull
  public final TextInputEditText editTextBranchStreetNumber;

  @NonNull
  public final TextInputEditText editTextCity;

  @NonNull
  public final TextInputEditText editTextCompanyName;

  @NonNull
  public final TextInputEditText editTextMail;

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
  public final TextInputEditText editTextTitle;

  @NonNull
  public final TextInputEditText editTextVatNumber;

  @NonNull
  public final MaterialCardView layoutBranchDetails;

  @NonNull
  public final MaterialButton saveButton;

  /**
   * Typed as AutoCompleteTextView despite its name, so callers use that widget's text and adapter
   * methods on it.
   */
  @NonNull
  public final AutoCompleteTextView spinnerCountry;

  @NonNull
  public final MaterialSwitch switchBranch;

  @NonNull
  public final MaterialSwitch switchReducedVat;

  /**
   * Unlike the TextInputEditText fields, this one is the container type, so it exposes
   * layout-level calls such as setError rather than editable text.
   */
  @NonNull
  public final TextInputLayout textInputVatNumber;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private so that bind is the only way to build an instance; arguments arrive in the same order
   * bind looked them up, and each is stored unchanged.
   */
  private ActivityCompanyInfoBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarContainer, @NonNull MaterialButton buttonLookupAfm,
      @NonNull TextInputEditText editTextBranchCity, @NonNull TextInputEditText editTextBranchName,
      @NonNull TextInputEditText editTextBranchNumber,
      @NonNull TextInputEditText editTextBranchPhone,
      @NonNull TextInputEditText editTextBranchPostalCode,
      @NonNull TextInputEditText editTextBranchStreet,
      @NonNull TextInputEditText editTextBranchStreetNumber, @NonNull TextInputEditText editTextCity,
      @NonNull TextInputEditText editTextCompanyName, @NonNull TextInputEditText editTextMail,
      @NonNull TextInputEditText editTextPhone, @NonNull TextInputEditText editTextPostalCode,
      @NonNull TextInputEditText editTextProfession, @NonNull TextInputEditText editTextStreet,
      @NonNull TextInputEditText editTextStreetNumber, @NonNull TextInputEditText editTextTaxOffice,
      @NonNull TextInputEditText editTextTitle, @NonNull TextInputEditText editTextVatNumber,
      @NonNull MaterialCardView layoutBranchDetails, @NonNull MaterialButton saveButton,
      @NonNull AutoCompleteTextView spinnerCountry, @NonNull MaterialSwitch switchBranch,
      @NonNull MaterialSwitch switchReducedVat, @NonNull TextInputLayout textInputVatNumber,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBarContainer = appBarContainer;
    this.buttonLookupAfm = buttonLookupAfm;
    this.editTextBranchCity = editTextBranchCity;
    this.editTextBranchName = editTextBranchName;
    this.editTextBranchNumber = editTextBranchNumber;
    this.editTextBranchPhone = editTextBranchPhone;
    this.editTextBranchPostalCode = editTextBranchPostalCode;
    this.editTextBranchStreet = editTextBranchStreet;
    this.editTextBranchStreetNumber = editTextBranchStreetNumber;
    this.editTextCity = editTextCity;
    this.editTextCompanyName = editTextCompanyName;
    this.editTextMail = editTextMail;
    this.editTextPhone = editTextPhone;
    this.editTextPostalCode = editTextPostalCode;
    this.editTextProfession = editTextProfession;
    this.editTextStreet = editTextStreet;
    this.editTextStreetNumber = editTextStreetNumber;
    this.editTextTaxOffice = editTextTaxOffice;
    this.editTextTitle = editTextTitle;
    this.editTextVatNumber = editTextVatNumber;
    this.layoutBranchDetails = layoutBranchDetails;
    this.saveButton = saveButton;
    this.spinnerCountry = spinnerCountry;
    this.switchBranch = switchBranch;
    this.switchReducedVat = switchReducedVat;
    this.textInputVatNumber = textInputVatNumber;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root element's layout parameters are not resolved against any container,
   * and nothing is attached.
   */
  @NonNull
  public static ActivityCompanyInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When parent is given it is used only to build the root's layout parameters, and the view is
   * attached afterwards by hand. parent must be non-null whenever attachToParent is true, or
   * addView throws a NullPointerException.
   */
  @NonNull
  public static ActivityCompanyInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView below keeps the return value the inflated root
    // itself; with true, LayoutInflater would return the parent instead and bind would search and
    // cast the wrong tree.
    View root = inflater.inflate(R.layout.activity_company_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind finishes the work in both overloads, so a layout missing any required id fails right
    // after inflation.
    return bind(root);
  }

  /**
   * Requires rootView to be a LinearLayout holding every listed id somewhere beneath it; a
   * different root type fails with ClassCastException at the cast below, and only after all
   * lookups have succeeded.
   */
  @NonNull
  public static ActivityCompanyInfoBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which names it in the exception.
    int id;
    // Lookups run in a fixed sequence and stop at the first null, so if several ids are absent
    // only the earliest in this list is reported.
    missingId: {
      id = R.id.app_bar_container;
      // ViewBindings.findChildViewById searches the children of rootView and their subtrees,
      // skipping rootView itself, and returns null rather than throwing when the id is absent.
      AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (appBarContainer == null) {
        break missingId;
      }

      id = R.id.button_lookup_afm;
      MaterialButton buttonLookupAfm = ViewBindings.findChildViewById(rootView, id);
      if (buttonLookupAfm == null) {
        break missingId;
      }

      id = R.id.edit_text_branch_city;
      TextInputEditText editTextBranchCity = ViewBindings.findChildViewById(rootView, id);
      if (editTextBranchCity == null) {
        break missingId;
      }

      id = R.id.edit_text_branch_name;
      TextInputEditText editTextBranchName = ViewBindings.findChildViewById(rootView, id);
      if (editTextBranchName == null) {
        break missingId;
      }

      id = R.id.edit_text_branch_number;
      TextInputEditText editTextBranchNumber = ViewBindings.findChildViewById(rootView, id);
      if (editTextBranchNumber == null) {
        break missingId;
      }

      id = R.id.edit_text_branch_phone;
      TextInputEditText editTextBranchPhone = ViewBindings.findChildViewById(rootView, id);
      if (editTextBranchPhone == null) {
        break missingId;
      }

      id = R.id.edit_text_branch_postal_code;
      TextInputEditText editTextBranchPostalCode = ViewBindings.findChildViewById(rootView, id);
      if (editTextBranchPostalCode == null) {
        break missingId;
      }

      id = R.id.edit_text_branch_street;
      TextInputEditText editTextBranchStreet = ViewBindings.findChildViewById(rootView, id);
      if (editTextBranchStreet == null) {
        break missingId;
      }

      id = R.id.edit_text_branch_street_number;
      TextInputEditText editTextBranchStreetNumber = ViewBindings.findChildViewById(rootView, id);
      if (editTextBranchStreetNumber == null) {
        break missingId;
      }

      id = R.id.edit_text_city;
      TextInputEditText editTextCity = ViewBindings.findChildViewById(rootView, id);
      if (editTextCity == null) {
        break missingId;
      }

      id = R.id.edit_text_company_name;
      TextInputEditText editTextCompanyName = ViewBindings.findChildViewById(rootView, id);
      if (editTextCompanyName == null) {
        break missingId;
      }

      id = R.id.edit_text_mail;
      TextInputEditText editTextMail = ViewBindings.findChildViewById(rootView, id);
      if (editTextMail == null) {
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

      id = R.id.edit_text_title;
      TextInputEditText editTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (editTextTitle == null) {
        break missingId;
      }

      id = R.id.edit_text_vat_number;
      TextInputEditText editTextVatNumber = ViewBindings.findChildViewById(rootView, id);
      if (editTextVatNumber == null) {
        break missingId;
      }

      id = R.id.layout_branch_details;
      MaterialCardView layoutBranchDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutBranchDetails == null) {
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

      id = R.id.switch_branch;
      MaterialSwitch switchBranch = ViewBindings.findChildViewById(rootView, id);
      if (switchBranch == null) {
        break missingId;
      }

      id = R.id.switch_reduced_vat;
      MaterialSwitch switchReducedVat = ViewBindings.findChildViewById(rootView, id);
      if (switchReducedVat == null) {
        break missingId;
      }

      id = R.id.text_input_vat_number;
      TextInputLayout textInputVatNumber = ViewBindings.findChildViewById(rootView, id);
      if (textInputVatNumber == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null; the cast assumes the layout's root
      // element is a LinearLayout.
      return new ActivityCompanyInfoBinding((LinearLayout) rootView, appBarContainer,
          buttonLookupAfm, editTextBranchCity, editTextBranchName, editTextBranchNumber,
          editTextBranchPhone, editTextBranchPostalCode, editTextBranchStreet,
          editTextBranchStreetNumber, editTextCity, editTextCompanyName, editTextMail,
          editTextPhone, editTextPostalCode, editTextProfession, editTextStreet,
          editTextStreetNumber, editTextTaxOffice, editTextTitle, editTextVatNumber,
          layoutBranchDetails, saveButton, spinnerCountry, switchBranch, switchReducedVat,
          textInputVatNumber, toolbar);
    }
    // Worked case: if save_button were missing while all earlier ids resolved, id holds
    // R.id.save_button here, and getResourceName yields the package-qualified name ending in
    // "id/save_button", which goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and inflate never receive a partly
    // populated binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
