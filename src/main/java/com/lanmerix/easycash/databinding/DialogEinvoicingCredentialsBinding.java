/*
 * Binds the dialog_einvoicing_credentials layout, which has five inputs for API key, base URL,
 * password, provider and username, each as a TextInputEditText with its own TextInputLayout, ten
 * fields in all under a LinearLayout root. inflate builds the view tree and bind resolves each
 * field by ID, either returning a binding with every reference set or throwing
 * NullPointerException with the first ID it could not find. No field changes after construction.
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
import com.google.android.material.textfield.TextInputLayout;

public final class DialogEinvoicingCredentialsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The five edit fields and the five layouts are paired by name only, such as
   * editEinvoicingApiKey with layoutEinvoicingApiKey; nothing here links a pair, so code working
   * on a layout must pick its matching field by name.
   */
  @NonNull
  public final TextInputEditText editEinvoicingApiKey;

  @NonNull
  public final TextInputEditText editEinvoicingBaseUrl;

  @NonNull
  public final TextInputEditText editEinvoicingPassword;

  @NonNull
  public final TextInputEditText editEinvoicingProvider;

  @NonNull
  public final TextInputEditText editEinvoicingUsername;

  @NonNull
  public final TextInputLayout layoutEinvoicingApiKey;

  @NonNull
  public final TextInputLayout layoutEinvoicingBaseUrl;

  @NonNull
  public final TextInputLayout layoutEinvoicingPassword;

  @NonNull
  public final TextInputLayout layoutEinvoicingProvider;

  @NonNull
  public final TextInputLayout layoutEinvoicingUsername;

  /**
   * Private, so bind is the only path to an instance, and bind calls it only after all ten lookups
   * have succeeded.
   */
  private DialogEinvoicingCredentialsBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText editEinvoicingApiKey,
      @NonNull TextInputEditText editEinvoicingBaseUrl,
      @NonNull TextInputEditText editEinvoicingPassword,
      @NonNull TextInputEditText editEinvoicingProvider,
      @NonNull TextInputEditText editEinvoicingUsername,
      @NonNull TextInputLayout layoutEinvoicingApiKey,
      @NonNull TextInputLayout layoutEinvoicingBaseUrl,
      @NonNull TextInputLayout layoutEinvoicingPassword,
      @NonNull TextInputLayout layoutEinvoicingProvider,
      @NonNull TextInputLayout layoutEinvoicingUsername) {
    this.rootView = rootView;
    this.editEinvoicingApiKey = editEinvoicingApiKey;
    this.editEinvoicingBaseUrl = editEinvoicingBaseUrl;
    this.editEinvoicingPassword = editEinvoicingPassword;
    this.editEinvoicingProvider = editEinvoicingProvider;
    this.editEinvoicingUsername = editEinvoicingUsername;
    this.layoutEinvoicingApiKey = layoutEinvoicingApiKey;
    this.layoutEinvoicingBaseUrl = layoutEinvoicingBaseUrl;
    this.layoutEinvoicingPassword = layoutEinvoicingPassword;
    this.layoutEinvoicingProvider = layoutEinvoicingProvider;
    this.layoutEinvoicingUsername = layoutEinvoicingUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEinvoicingCredentialsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the root gets no layout params from a
    // container until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEinvoicingCredentialsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent feeds layout params into inflation while false stops the inflater from attaching; the
    // manual addView then attaches only when asked, so a true attachToParent needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_einvoicing_credentials, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEinvoicingCredentialsBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress; a null result breaks out of the labelled block with id
    // unchanged, which is how the message after it knows which view is missing.
    int id;
    missingId: {
      // All five edit-field IDs are looked up before any layout ID, so if a pair is wholly absent
      // from the layout, the edit field's ID is the one reported.
      id = R.id.edit_einvoicing_api_key;
      TextInputEditText editEinvoicingApiKey = ViewBindings.findChildViewById(rootView, id);
      if (editEinvoicingApiKey == null) {
        break missingId;
      }

      id = R.id.edit_einvoicing_base_url;
      TextInputEditText editEinvoicingBaseUrl = ViewBindings.findChildViewById(rootView, id);
      if (editEinvoicingBaseUrl == null) {
        break missingId;
      }

      id = R.id.edit_einvoicing_password;
      TextInputEditText editEinvoicingPassword = ViewBindings.findChildViewById(rootView, id);
      if (editEinvoicingPassword == null) {
        break missingId;
      }

      id = R.id.edit_einvoicing_provider;
      TextInputEditText editEinvoicingProvider = ViewBindings.findChildViewById(rootView, id);
      if (editEinvoicingProvider == null) {
        break missingId;
      }

      id = R.id.edit_einvoicing_username;
      TextInputEditText editEinvoicingUsername = ViewBindings.findChildViewById(rootView, id);
      if (editEinvoicingUsername == null) {
        break missingId;
      }

      id = R.id.layout_einvoicing_api_key;
      TextInputLayout layoutEinvoicingApiKey = ViewBindings.findChildViewById(rootView, id);
      if (layoutEinvoicingApiKey == null) {
        break missingId;
      }

      id = R.id.layout_einvoicing_base_url;
      TextInputLayout layoutEinvoicingBaseUrl = ViewBindings.findChildViewById(rootView, id);
      if (layoutEinvoicingBaseUrl == null) {
        break missingId;
      }

      id = R.id.layout_einvoicing_password;
      TextInputLayout layoutEinvoicingPassword = ViewBindings.findChildViewById(rootView, id);
      if (layoutEinvoicingPassword == null) {
        break missingId;
      }

      id = R.id.layout_einvoicing_provider;
      TextInputLayout layoutEinvoicingProvider = ViewBindings.findChildViewById(rootView, id);
      if (layoutEinvoicingProvider == null) {
        break missingId;
      }

      id = R.id.layout_einvoicing_username;
      TextInputLayout layoutEinvoicingUsername = ViewBindings.findChildViewById(rootView, id);
      if (layoutEinvoicingUsername == null) {
        break missingId;
      }

      // Only reached when every lookup succeeded; the LinearLayout cast runs here, so a root of
      // another type throws ClassCastException only after the ID checks pass.
      return new DialogEinvoicingCredentialsBinding((LinearLayout) rootView, editEinvoicingApiKey,
          editEinvoicingBaseUrl, editEinvoicingPassword, editEinvoicingProvider,
          editEinvoicingUsername, layoutEinvoicingApiKey, layoutEinvoicingBaseUrl,
          layoutEinvoicingPassword, layoutEinvoicingProvider, layoutEinvoicingUsername);
    }
    // getResourceName gives the full name of the failed ID, with package, type and entry, so the
    // text reads as a resource name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
