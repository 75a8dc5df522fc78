/*
 * Binds the dialog_add_user_wizard layout, a LinearLayout root with name and PIN input fields.
 * inflate builds it, and bind resolves both fields by id or throws on the first one missing.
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
import com.google.android.material.textfield.TextInputEditText;

public final class DialogAddUserWizardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etUserName;

  @NonNull
  public final TextInputEditText etUserPin;

  private DialogAddUserWizardBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etUserName, @NonNull TextInputEditText etUserPin) {
    this.rootView = rootView;
    this.etUserName = etUserName;
    this.etUserPin = etUserPin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddUserWizardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout params and stays detached, to be
    // placed by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddUserWizardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; attachment happens below and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_add_user_wizard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddUserWizardBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The name field is searched first, so if both fields are missing the error names
    // et_user_name. If only the PIN field is absent, id holds et_user_pin at the break.
    missingId: {
      id = R.id.et_user_name;
      TextInputEditText etUserName = ViewBindings.findChildViewById(rootView, id);
      if (etUserName == null) {
        break missingId;
      }

      id = R.id.et_user_pin;
      TextInputEditText etUserPin = ViewBindings.findChildViewById(rootView, id);
      if (etUserPin == null) {
        break missingId;
      }

      return new DialogAddUserWizardBinding((LinearLayout) rootView, etUserName, etUserPin);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
