/*
 * Gives typed access to the four text entry fields of the dialog_partial_delivery layout, all
 * under a LinearLayout root: delivered without recipient, other title, packaging type and
 * quantity. Views are obtained by inflating the layout or by binding an existing view, and both
 * paths go through bind. bind requires every field to be present, so code that reads them never
 * has to check for null.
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

/**
 * The private constructor limits creation to bind, which only calls it after all four lookups
 * succeed.
 */
public final class DialogPartialDeliveryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etDeliveredWithoutRecipient;

  @NonNull
  public final TextInputEditText etOtherTitle;

  @NonNull
  public final TextInputEditText etPackagingType;

  @NonNull
  public final TextInputEditText etQuantity;

  private DialogPartialDeliveryBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etDeliveredWithoutRecipient,
      @NonNull TextInputEditText etOtherTitle, @NonNull TextInputEditText etPackagingType,
      @NonNull TextInputEditText etQuantity) {
    this.rootView = rootView;
    this.etDeliveredWithoutRecipient = etDeliveredWithoutRecipient;
    this.etOtherTitle = etOtherTitle;
    this.etPackagingType = etPackagingType;
    this.etQuantity = etQuantity;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPartialDeliveryBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attaching; the caller adds getRoot to its
    // dialog.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPartialDeliveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate from attaching, so the returned view is the layout's own root; when
    // attachToParent is true the view is added just after inflating, and bind runs in both cases.
    View root = inflater.inflate(R.layout.dialog_partial_delivery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPartialDeliveryBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block; its id is reported below.
    int id;
    missingId: {
      id = R.id.et_delivered_without_recipient;
      TextInputEditText etDeliveredWithoutRecipient = ViewBindings.findChildViewById(rootView, id);
      if (etDeliveredWithoutRecipient == null) {
        break missingId;
      }

      id = R.id.et_other_title;
      TextInputEditText etOtherTitle = ViewBindings.findChildViewById(rootView, id);
      if (etOtherTitle == null) {
        break missingId;
      }

      id = R.id.et_packaging_type;
      TextInputEditText etPackagingType = ViewBindings.findChildViewById(rootView, id);
      if (etPackagingType == null) {
        break missingId;
      }

      id = R.id.et_quantity;
      TextInputEditText etQuantity = ViewBindings.findChildViewById(rootView, id);
      if (etQuantity == null) {
        break missingId;
      }

      // rootView is assumed to be the LinearLayout root of this layout; another view type makes
      // the cast throw a ClassCastException.
      return new DialogPartialDeliveryBinding((LinearLayout) rootView, etDeliveredWithoutRecipient,
          etOtherTitle, etPackagingType, etQuantity);
    }
    // If et_packaging_type is the first field absent, the two before it were found and the message
    // names et_packaging_type, so the failure points to the exact missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
