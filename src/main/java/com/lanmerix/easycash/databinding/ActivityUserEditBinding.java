/*
 * Binds the activity_user_edit layout, a LinearLayout root holding an app bar with a toolbar, name
 * and PIN input fields, an AutoCompleteTextView for the role, an active switch and a save button.
 * inflate creates the tree and hands it to bind, which resolves all seven views by id into public
 * final fields or throws if one is absent. Neither static method keeps state between calls, and
 * each call returns a new binding.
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
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityUserEditBinding implements ViewBinding {
  /**
   * Declared with the concrete root type, so getRoot returns a LinearLayout without a cast by the
   * caller.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarContainer;

  @NonNull
  public final TextInputEditText editTextName;

  @NonNull
  public final TextInputEditText editTextPin;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final AutoCompleteTextView spinnerRole;

  @NonNull
  public final MaterialSwitch switchIsActive;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityUserEditBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarContainer, @NonNull TextInputEditText editTextName,
      @NonNull TextInputEditText editTextPin, @NonNull MaterialButton saveButton,
      @NonNull AutoCompleteTextView spinnerRole, @NonNull MaterialSwitch switchIsActive,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBarContainer = appBarContainer;
    this.editTextName = editTextName;
    this.editTextPin = editTextPin;
    this.saveButton = saveButton;
    this.spinnerRole = spinnerRole;
    this.switchIsActive = switchIsActive;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container and is left
    // unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater. The view is added afterward by hand, and that
    // add cannot work on a null parent, so callers asking for attachment must supply one.
    View root = inflater.inflate(R.layout.activity_user_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserEditBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run in a fixed order, app bar first and toolbar last, and stop at the first miss. If
    // both edit_text_pin and toolbar are absent, only edit_text_pin is reported.
    missingId: {
      id = R.id.app_bar_container;
      AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (appBarContainer == null) {
        break missingId;
      }

      id = R.id.edit_text_name;
      TextInputEditText editTextName = ViewBindings.findChildViewById(rootView, id);
      if (editTextName == null) {
        break missingId;
      }

      id = R.id.edit_text_pin;
      TextInputEditText editTextPin = ViewBindings.findChildViewById(rootView, id);
      if (editTextPin == null) {
        break missingId;
      }

      id = R.id.save_button;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.spinner_role;
      AutoCompleteTextView spinnerRole = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRole == null) {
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

      return new ActivityUserEditBinding((LinearLayout) rootView, appBarContainer, editTextName,
          editTextPin, saveButton, spinnerRole, switchIsActive, toolbar);
    }
    // Converts the numeric id left by the failed lookup into its resource name, so the exception
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
