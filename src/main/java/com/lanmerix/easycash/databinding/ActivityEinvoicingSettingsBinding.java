/*
 * Maps the activity_einvoicing_settings layout onto eight typed fields: an app bar and toolbar,
 * four text inputs, a provider spinner and a save button. inflate creates the tree from that
 * layout with attachment done by hand, then hands the root to bind, which resolves each id in a
 * fixed order and returns a binding only when all are present. A missing id or a root that is not
 * a LinearLayout ends binding with an exception instead of a partly filled instance.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityEinvoicingSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarContainer;

  @NonNull
  public final TextInputEditText editTextApiKey;

  @NonNull
  public final TextInputEditText editTextBaseUrl;

  @NonNull
  public final TextInputEditText editTextPassword;

  @NonNull
  public final TextInputEditText editTextUsername;

  @NonNull
  public final MaterialButton saveButton;

  /**
   * A framework Spinner rather than a MaterialAutoCompleteTextView, so callers read the choice
   * through Spinner methods such as getSelectedItem.
   */
  @NonNull
  public final Spinner spinnerProvider;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private; instances come only from bind after all eight lookups have returned non-null views.
   */
  private ActivityEinvoicingSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarContainer, @NonNull TextInputEditText editTextApiKey,
      @NonNull TextInputEditText editTextBaseUrl, @NonNull TextInputEditText editTextPassword,
      @NonNull TextInputEditText editTextUsername, @NonNull MaterialButton saveButton,
      @NonNull Spinner spinnerProvider, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBarContainer = appBarContainer;
    this.editTextApiKey = editTextApiKey;
    this.editTextBaseUrl = editTextBaseUrl;
    this.editTextPassword = editTextPassword;
    this.editTextUsername = editTextUsername;
    this.saveButton = saveButton;
    this.spinnerProvider = spinnerProvider;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEinvoicingSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEinvoicingSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the layout's own root as the return value; parent, when given, only
    // shapes its layout parameters, and a true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_einvoicing_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEinvoicingSettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block; id then holds the id that was not found.
    int id;
    // If, say, edit_text_password were absent, the first three lookups succeed, id becomes
    // R.id.edit_text_password, and the break skips username, save button, spinner and toolbar
    // entirely.
    missingId: {
      id = R.id.app_bar_container;
      AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (appBarContainer == null) {
        break missingId;
      }

      id = R.id.edit_text_api_key;
      TextInputEditText editTextApiKey = ViewBindings.findChildViewById(rootView, id);
      if (editTextApiKey == null) {
        break missingId;
      }

      id = R.id.edit_text_base_url;
      TextInputEditText editTextBaseUrl = ViewBindings.findChildViewById(rootView, id);
      if (editTextBaseUrl == null) {
        break missingId;
      }

      id = R.id.edit_text_password;
      TextInputEditText editTextPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextPassword == null) {
        break missingId;
      }

      id = R.id.edit_text_username;
      TextInputEditText editTextUsername = ViewBindings.findChildViewById(rootView, id);
      if (editTextUsername == null) {
        break missingId;
      }

      id = R.id.save_button;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.spinner_provider;
      Spinner spinnerProvider = ViewBindings.findChildViewById(rootView, id);
      if (spinnerProvider == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Every view is non-null here; the cast requires the root to be a LinearLayout.
      return new ActivityEinvoicingSettingsBinding((LinearLayout) rootView, appBarContainer,
          editTextApiKey, editTextBaseUrl, editTextPassword, editTextUsername, saveButton,
          spinnerProvider, toolbar);
    }
    // Resolves the int id to its resource name for the message, such as one ending in
    // :id/edit_text_password.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
