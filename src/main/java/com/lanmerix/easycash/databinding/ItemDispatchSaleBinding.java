/*
 * Gives typed access to the action button, status chip and three text views of a dispatch-sale
 * card, so callers avoid repeated view lookups. Both inflate overloads end in bind. bind resolves
 * every child once and either returns a complete binding or throws, so no instance is ever partly
 * filled. All references are final, which keeps a binding tied to the single view tree it was
 * built from.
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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;

public final class ItemDispatchSaleBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnAction;

  @NonNull
  public final Chip chipStatus;

  @NonNull
  public final TextView tvCustomerAmount;

  @NonNull
  public final TextView tvDocumentNumber;

  @NonNull
  public final TextView tvDocumentType;

  private ItemDispatchSaleBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnAction, @NonNull Chip chipStatus,
      @NonNull TextView tvCustomerAmount, @NonNull TextView tvDocumentNumber,
      @NonNull TextView tvDocumentType) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.chipStatus = chipStatus;
    this.tvCustomerAmount = tvCustomerAmount;
    this.tvDocumentNumber = tvDocumentNumber;
    this.tvDocumentType = tvDocumentType;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDispatchSaleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container; the caller must
    // attach and size it itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDispatchSaleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from the parent while
    // leaving attachment to the explicit addView below. If attachToParent is true, parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.item_dispatch_sale, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDispatchSaleBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before testing the result. Breaking out therefore leaves id set to
    // the first required child not found, and the exception below names exactly that one.
    missingId: {
      id = R.id.btn_action;
      MaterialButton btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.chip_status;
      Chip chipStatus = ViewBindings.findChildViewById(rootView, id);
      if (chipStatus == null) {
        break missingId;
      }

      id = R.id.tv_customer_amount;
      TextView tvCustomerAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomerAmount == null) {
        break missingId;
      }

      id = R.id.tv_document_number;
      TextView tvDocumentNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvDocumentNumber == null) {
        break missingId;
      }

      id = R.id.tv_document_type;
      TextView tvDocumentType = ViewBindings.findChildViewById(rootView, id);
      if (tvDocumentType == null) {
        break missingId;
      }

      // Every child was found, but the cast still requires the layout root to be a
      // MaterialCardView; any other root throws ClassCastException instead of the missing-view
      // error.
      return new ItemDispatchSaleBinding((MaterialCardView) rootView, btnAction, chipStatus,
          tvCustomerAmount, tvDocumentNumber, tvDocumentType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
