/*
 * Links the item_customer layout to a holder with a card root, two image views and three text
 * views. Callers inflate through one of the inflate overloads or pass an existing view to bind.
 * bind walks the five ids in a fixed order, stops at the first one it cannot find, and throws with
 * that id's resource name; otherwise it builds the holder through the private constructor. The
 * fields are final, so one holder always refers to the same views.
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
import com.google.android.material.card.MaterialCardView;

public final class ItemCustomerBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView imageViewCustomerType;

  @NonNull
  public final ImageView imageViewEditCustomer;

  @NonNull
  public final TextView textViewCustomerAfm;

  @NonNull
  public final TextView textViewCustomerBalance;

  @NonNull
  public final TextView textViewCustomerName;

  /**
   * Called only from bind, after every lookup has returned a view, so each argument is non-null.
   */
  private ItemCustomerBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView imageViewCustomerType, @NonNull ImageView imageViewEditCustomer,
      @NonNull TextView textViewCustomerAfm, @NonNull TextView textViewCustomerBalance,
      @NonNull TextView textViewCustomerName) {
    this.rootView = rootView;
    this.imageViewCustomerType = imageViewCustomerType;
    this.imageViewEditCustomer = imageViewEditCustomer;
    this.textViewCustomerAfm = textViewCustomerAfm;
    this.textViewCustomerBalance = textViewCustomerBalance;
    this.textViewCustomerName = textViewCustomerName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    // Returns the card root exactly as bind received it.
    return rootView;
  }

  @NonNull
  public static ItemCustomerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always created unattached; parent, when given, only affects its layout
    // parameters.
    View root = inflater.inflate(R.layout.item_customer, parent, false);
    // A true flag with a null parent fails at addView, so callers attaching must pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomerBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as an early exit: a break skips every later lookup and the
    // constructor call.
    missingId: {
      id = R.id.image_view_customer_type;
      ImageView imageViewCustomerType = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCustomerType == null) {
        break missingId;
      }

      id = R.id.image_view_edit_customer;
      ImageView imageViewEditCustomer = ViewBindings.findChildViewById(rootView, id);
      if (imageViewEditCustomer == null) {
        break missingId;
      }

      // Searched with the id written to id first, as for every lookup here, so a failure is
      // reported against this id.
      id = R.id.text_view_customer_afm;
      TextView textViewCustomerAfm = ViewBindings.findChildViewById(rootView, id);
      if (textViewCustomerAfm == null) {
        break missingId;
      }

      id = R.id.text_view_customer_balance;
      TextView textViewCustomerBalance = ViewBindings.findChildViewById(rootView, id);
      if (textViewCustomerBalance == null) {
        break missingId;
      }

      id = R.id.text_view_customer_name;
      TextView textViewCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (textViewCustomerName == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the cast needs the layout's root element to be
      // a MaterialCardView.
      return new ItemCustomerBinding((MaterialCardView) rootView, imageViewCustomerType,
          imageViewEditCustomer, textViewCustomerAfm, textViewCustomerBalance, textViewCustomerName);
    }
    // Example: with image_view_edit_customer missing, id is R.id.image_view_edit_customer when the
    // block exits, and getResourceName turns it into the full resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
