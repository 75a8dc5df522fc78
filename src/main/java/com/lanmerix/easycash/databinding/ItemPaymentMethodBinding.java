/*
 * Binds one payment-method row card: an active switch, a drag handle, an edit button and two text
 * views. inflate builds the tree, attaches it only on request, and always returns through bind.
 * bind searches for the five children in alphabetical order of their field names and constructs
 * the binding only when every one exists. Otherwise it throws a NullPointerException whose message
 * carries the resource name of the first missing id.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;

public final class ItemPaymentMethodBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialSwitch activeSwitch;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final MaterialButton editButton;

  @NonNull
  public final TextView paymentMethodName;

  @NonNull
  public final TextView paymentMethodStatus;

  private ItemPaymentMethodBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialSwitch activeSwitch, @NonNull ImageView dragHandle,
      @NonNull MaterialButton editButton, @NonNull TextView paymentMethodName,
      @NonNull TextView paymentMethodStatus) {
    this.rootView = rootView;
    this.activeSwitch = activeSwitch;
    this.dragHandle = dragHandle;
    this.editButton = editButton;
    this.paymentMethodName = paymentMethodName;
    this.paymentMethodStatus = paymentMethodStatus;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPaymentMethodBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the row has no container layout params until
    // it is added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPaymentMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent with attachToRoot false gives correct layout params without adding the
    // view. When attachToParent is true, the addView below runs and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_payment_method, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPaymentMethodBinding bind(@NonNull View rootView) {
    int id;
    // With several children absent, only the earliest in this order is reported, because the break
    // happens at the first null and id is not updated afterwards.
    missingId: {
      id = R.id.active_switch;
      MaterialSwitch activeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (activeSwitch == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.edit_button;
      MaterialButton editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.payment_method_name;
      TextView paymentMethodName = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodName == null) {
        break missingId;
      }

      id = R.id.payment_method_status;
      TextView paymentMethodStatus = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodStatus == null) {
        break missingId;
      }

      // The root is cast, not searched. A layout root that is not a MaterialCardView throws
      // ClassCastException here.
      return new ItemPaymentMethodBinding((MaterialCardView) rootView, activeSwitch, dragHandle,
          editButton, paymentMethodName, paymentMethodStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
