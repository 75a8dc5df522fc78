/*
 * Holds typed references to the views of the fragment_setup_business_info layout: five
 * TextInputEditText fields, the tilCompanyTitle TextInputLayout and the NestedScrollView at its
 * root. Both inflate methods build the view tree and pass it to bind, and bind is also the entry
 * point for a tree inflated elsewhere. bind looks up each required child by id and stops at the
 * first one that is absent. It constructs the object only once all six are found, so a returned
 * instance never holds a null field.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentSetupBusinessInfoBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed only through getRoot, unlike the public child
   * fields.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextInputEditText etAccountantEmail;

  @NonNull
  public final TextInputEditText etCompanyEmail;

  @NonNull
  public final TextInputEditText etCompanyPhone;

  @NonNull
  public final TextInputEditText etCompanyProfession;

  @NonNull
  public final TextInputEditText etCompanyTitle;

  @NonNull
  public final TextInputLayout tilCompanyTitle;

  private FragmentSetupBusinessInfoBinding(@NonNull NestedScrollView rootView,
      @NonNull TextInputEditText etAccountantEmail, @NonNull TextInputEditText etCompanyEmail,
      @NonNull TextInputEditText etCompanyPhone, @NonNull TextInputEditText etCompanyProfession,
      @NonNull TextInputEditText etCompanyTitle, @NonNull TextInputLayout tilCompanyTitle) {
    this.rootView = rootView;
    this.etAccountantEmail = etAccountantEmail;
    this.etCompanyEmail = etCompanyEmail;
    this.etCompanyPhone = etCompanyPhone;
    this.etCompanyProfession = etCompanyProfession;
    this.etCompanyTitle = etCompanyTitle;
    this.tilCompanyTitle = tilCompanyTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSetupBusinessInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSetupBusinessInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so parent only supplies layout params for the root; adding
    // to parent happens in the next step, and only when attachToParent is set.
    View root = inflater.inflate(R.layout.fragment_setup_business_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSetupBusinessInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.et_accountant_email;
      TextInputEditText etAccountantEmail = ViewBindings.findChildViewById(rootView, id);
      if (etAccountantEmail == null) {
        break missingId;
      }

      id = R.id.et_company_email;
      TextInputEditText etCompanyEmail = ViewBindings.findChildViewById(rootView, id);
      if (etCompanyEmail == null) {
        break missingId;
      }

      id = R.id.et_company_phone;
      TextInputEditText etCompanyPhone = ViewBindings.findChildViewById(rootView, id);
      if (etCompanyPhone == null) {
        break missingId;
      }

      id = R.id.et_company_profession;
      TextInputEditText etCompanyProfession = ViewBindings.findChildViewById(rootView, id);
      if (etCompanyProfession == null) {
        break missingId;
      }

      id = R.id.et_company_title;
      TextInputEditText etCompanyTitle = ViewBindings.findChildViewById(rootView, id);
      if (etCompanyTitle == null) {
        break missingId;
      }

      id = R.id.til_company_title;
      TextInputLayout tilCompanyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tilCompanyTitle == null) {
        break missingId;
      }

      return new FragmentSetupBusinessInfoBinding((NestedScrollView) rootView, etAccountantEmail,
          etCompanyEmail, etCompanyPhone, etCompanyProfession, etCompanyTitle, tilCompanyTitle);
    }
    // id still holds the lookup that failed. For example, a tree with et_accountant_email but no
    // et_company_email reports the name of R.id.et_company_email in package:type/entry form, and
    // the later ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
