/*
 * Binds an item_wizard_user MaterialCardView showing a Chip, chipUserStatus, and two TextViews,
 * tvUserName and tvUserRole. Both inflate overloads inflate the tree and hand it to bind. bind
 * verifies that all three children exist before constructing the binding. Once built, the binding
 * holds fixed references that callers update directly.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;

public final class ItemWizardUserBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Kept as the Material Chip type, so chip-specific methods can be called without a cast. A view
   * of another class under chip_user_status fails with ClassCastException in bind.
   */
  @NonNull
  public final Chip chipUserStatus;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvUserRole;

  private ItemWizardUserBinding(@NonNull MaterialCardView rootView, @NonNull Chip chipUserStatus,
      @NonNull TextView tvUserName, @NonNull TextView tvUserRole) {
    this.rootView = rootView;
    this.chipUserStatus = chipUserStatus;
    this.tvUserName = tvUserName;
    this.tvUserRole = tvUserRole;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWizardUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWizardUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params during inflation. The card is added to it on the next
    // line only when attachToParent is true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_wizard_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWizardUserBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The chip is searched first, then the name and role texts. The first one absent stops the
    // search and is the one named in the exception.
    missingId: {
      id = R.id.chip_user_status;
      Chip chipUserStatus = ViewBindings.findChildViewById(rootView, id);
      if (chipUserStatus == null) {
        break missingId;
      }

      id = R.id.tv_user_name;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.tv_user_role;
      TextView tvUserRole = ViewBindings.findChildViewById(rootView, id);
      if (tvUserRole == null) {
        break missingId;
      }

      // Reached only with all three children present. The cast assumes the layout's root element
      // is a MaterialCardView.
      return new ItemWizardUserBinding((MaterialCardView) rootView, chipUserStatus, tvUserName,
          tvUserRole);
    }
    // id still holds the lookup that failed, so the resource name resolved here identifies exactly
    // which required view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
