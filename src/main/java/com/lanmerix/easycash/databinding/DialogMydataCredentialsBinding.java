/*
 * Gives typed access to the views of the dialog_mydata_credentials layout: a LinearLayout root
 * holding two text input layouts, each wrapping an edit field, one for a username and one for an
 * API key. inflate creates the layout and may attach it to a parent, and bind checks that all four
 * children exist before building the holder. A layout missing any of them fails at once with an
 * exception instead of leaving a null field to fail later.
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

/**
 * Instances come only from bind through the private constructor, so a caller never sees a holder
 * with a missing view.
 */
public final class DialogMydataCredentialsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText editMydataApiKey;

  @NonNull
  public final TextInputEditText editMydataUsername;

  @NonNull
  public final TextInputLayout layoutMydataApiKey;

  @NonNull
  public final TextInputLayout layoutMydataUsername;

  private DialogMydataCredentialsBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText editMydataApiKey,
      @NonNull TextInputEditText editMydataUsername,
      @NonNull TextInputLayout layoutMydataApiKey,
      @NonNull TextInputLayout layoutMydataUsername) {
    this.rootView = rootView;
    this.editMydataApiKey = editMydataApiKey;
    this.editMydataUsername = editMydataUsername;
    this.layoutMydataApiKey = layoutMydataApiKey;
    this.layoutMydataUsername = layoutMydataUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMydataCredentialsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, sizing comes from the layout's root alone until the
    // caller places the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMydataCredentialsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added by hand, so the returned view is always the
    // layout's own LinearLayout and never the parent group.
    View root = inflater.inflate(R.layout.dialog_mydata_credentials, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMydataCredentialsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block; its id is reported below.
    int id;
    missingId: {
      // Lookups run in a fixed order and stop at the first miss, so if both edit fields are absent
      // only edit_mydata_api_key is reported.
      id = R.id.edit_mydata_api_key;
      TextInputEditText editMydataApiKey = ViewBindings.findChildViewById(rootView, id);
      if (editMydataApiKey == null) {
        break missingId;
      }

      id = R.id.edit_mydata_username;
      TextInputEditText editMydataUsername = ViewBindings.findChildViewById(rootView, id);
      if (editMydataUsername == null) {
        break missingId;
      }

      id = R.id.layout_mydata_api_key;
      TextInputLayout layoutMydataApiKey = ViewBindings.findChildViewById(rootView, id);
      if (layoutMydataApiKey == null) {
        break missingId;
      }

      id = R.id.layout_mydata_username;
      TextInputLayout layoutMydataUsername = ViewBindings.findChildViewById(rootView, id);
      if (layoutMydataUsername == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a LinearLayout; a different root fails here
      // rather than in the lookups above.
      return new DialogMydataCredentialsBinding((LinearLayout) rootView, editMydataApiKey,
          editMydataUsername, layoutMydataApiKey, layoutMydataUsername);
    }
    // id holds the last id tried, which is the one whose lookup returned null, and getResourceName
    // turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
