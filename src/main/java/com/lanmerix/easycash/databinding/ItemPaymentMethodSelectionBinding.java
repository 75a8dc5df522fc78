/*
 * Binds a selectable payment-method card in which the card itself is exposed as cardPaymentMethod,
 * along with an icon, a selection-check image and a name label. bind casts the root for the card
 * field and searches only for the three inner children. It returns a complete binding or throws
 * naming the missing id; the inflate overloads just create the tree and delegate to bind.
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

public final class ItemPaymentMethodSelectionBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView cardPaymentMethod;

  @NonNull
  public final ImageView ivPaymentIcon;

  @NonNull
  public final ImageView ivSelectedCheck;

  @NonNull
  public final TextView textViewPaymentMethodName;

  private ItemPaymentMethodSelectionBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardPaymentMethod, @NonNull ImageView ivPaymentIcon,
      @NonNull ImageView ivSelectedCheck, @NonNull TextView textViewPaymentMethodName) {
    this.rootView = rootView;
    this.cardPaymentMethod = cardPaymentMethod;
    this.ivPaymentIcon = ivPaymentIcon;
    this.ivSelectedCheck = ivSelectedCheck;
    this.textViewPaymentMethodName = textViewPaymentMethodName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPaymentMethodSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach; the returned card carries no container layout params until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPaymentMethodSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. The explicit addView needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_payment_method_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPaymentMethodSelectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // cardPaymentMethod is the root itself, so it and getRoot() return the same object. This
      // cast runs before any id is assigned, so a root of the wrong type throws
      // ClassCastException, not the missing-view error.
      MaterialCardView cardPaymentMethod = (MaterialCardView) rootView;

      id = R.id.iv_payment_icon;
      ImageView ivPaymentIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPaymentIcon == null) {
        break missingId;
      }

      id = R.id.iv_selected_check;
      ImageView ivSelectedCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedCheck == null) {
        break missingId;
      }

      id = R.id.text_view_payment_method_name;
      TextView textViewPaymentMethodName = ViewBindings.findChildViewById(rootView, id);
      if (textViewPaymentMethodName == null) {
        break missingId;
      }

      // Both the root field and cardPaymentMethod receive the same casted view; no separate card
      // child is searched for.
      return new ItemPaymentMethodSelectionBinding((MaterialCardView) rootView, cardPaymentMethod,
          ivPaymentIcon, ivSelectedCheck, textViewPaymentMethodName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
