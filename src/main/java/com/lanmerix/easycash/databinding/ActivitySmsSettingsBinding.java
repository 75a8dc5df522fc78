/*
 * Binds the SMS settings form: a linear root with an app bar, a toolbar, two text fields each
 * wrapped in its own input layout, and a save button. inflate builds the layout and passes the
 * root to bind, which resolves all seven child views and throws on the first one missing. Callers
 * receive both each edit text and its surrounding input layout, so text can be read from the inner
 * field while hints or errors are set on the wrapper.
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivitySmsSettingsBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayout, so the layout's top-level element must be of that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarContainer;

  /**
   * The field that holds the text; its wrapper is tilApiKey, a separate required view.
   */
  @NonNull
  public final TextInputEditText editTextApiKey;

  @NonNull
  public final TextInputEditText editTextSenderId;

  @NonNull
  public final MaterialButton saveButton;

  /**
   * Wrapper around editTextApiKey; bound independently, so either one missing fails the bind.
   */
  @NonNull
  public final TextInputLayout tilApiKey;

  @NonNull
  public final TextInputLayout tilSenderId;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivitySmsSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarContainer, @NonNull TextInputEditText editTextApiKey,
      @NonNull TextInputEditText editTextSenderId, @NonNull MaterialButton saveButton,
      @NonNull TextInputLayout tilApiKey, @NonNull TextInputLayout tilSenderId,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBarContainer = appBarContainer;
    this.editTextApiKey = editTextApiKey;
    this.editTextSenderId = editTextSenderId;
    this.saveButton = saveButton;
    this.tilApiKey = tilApiKey;
    this.tilSenderId = tilSenderId;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySmsSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySmsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false keeps the returned view as the layout root; the parent is used only for layout
    // params.
    View root = inflater.inflate(R.layout.activity_sms_settings, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySmsSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.app_bar_container;
      // Every lookup in this binding is required, so any missing id ends the block at its break.
      AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (appBarContainer == null) {
        break missingId;
      }

      // Checked before its wrapper til_api_key, so if both are missing the message names
      // edit_text_api_key.
      id = R.id.edit_text_api_key;
      TextInputEditText editTextApiKey = ViewBindings.findChildViewById(rootView, id);
      if (editTextApiKey == null) {
        break missingId;
      }

      id = R.id.edit_text_sender_id;
      TextInputEditText editTextSenderId = ViewBindings.findChildViewById(rootView, id);
      if (editTextSenderId == null) {
        break missingId;
      }

      id = R.id.save_button;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.til_api_key;
      TextInputLayout tilApiKey = ViewBindings.findChildViewById(rootView, id);
      if (tilApiKey == null) {
        break missingId;
      }

      id = R.id.til_sender_id;
      TextInputLayout tilSenderId = ViewBindings.findChildViewById(rootView, id);
      if (tilSenderId == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast happens after all lookups, so a wrongly typed root throws ClassCastException
      // rather than the missing-view error.
      return new ActivitySmsSettingsBinding((LinearLayout) rootView, appBarContainer,
          editTextApiKey, editTextSenderId, saveButton, tilApiKey, tilSenderId, toolbar);
    }
    // Translates the failing id into its resource name for the message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
