/*
 * Exposes the two text views of the item_customer_branch layout, together with its card root, as
 * typed fields. inflate builds the view tree and delegates to bind, which looks up both ids in
 * turn and throws, naming the first missing one, rather than return a partial holder.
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

public final class ItemCustomerBranchBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView textViewBranchAddress;

  @NonNull
  public final TextView textViewBranchNumber;

  /**
   * Only bind calls this, and only with views it has already found.
   */
  private ItemCustomerBranchBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView textViewBranchAddress, @NonNull TextView textViewBranchNumber) {
    this.rootView = rootView;
    this.textViewBranchAddress = textViewBranchAddress;
    this.textViewBranchNumber = textViewBranchNumber;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomerBranchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomerBranchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; when attachToParent is true the root is added to parent right
    // after, so parent must then be non-null.
    View root = inflater.inflate(R.layout.item_customer_branch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomerBranchBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search so the error path below can report the view that failed.
    missingId: {
      id = R.id.text_view_branch_address;
      TextView textViewBranchAddress = ViewBindings.findChildViewById(rootView, id);
      if (textViewBranchAddress == null) {
        break missingId;
      }

      id = R.id.text_view_branch_number;
      TextView textViewBranchNumber = ViewBindings.findChildViewById(rootView, id);
      if (textViewBranchNumber == null) {
        break missingId;
      }

      // Built only after both lookups return views; the cast requires the layout's root element to
      // be a MaterialCardView.
      return new ItemCustomerBranchBinding((MaterialCardView) rootView, textViewBranchAddress,
          textViewBranchNumber);
    }
    // Example: if text_view_branch_address is missing, the second lookup never runs and the
    // message names R.id.text_view_branch_address.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
