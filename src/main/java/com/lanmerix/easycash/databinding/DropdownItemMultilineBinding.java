/*
 * Binds the dropdown_item_multiline layout, whose MaterialCardView root holds one TextView.
 * Because there is only a single required view, bind needs no labelled block: it checks that one
 * id directly and throws right there if it is missing.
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

public final class DropdownItemMultilineBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tvDropdownCustom;

  private DropdownItemMultilineBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView tvDropdownCustom) {
    this.rootView = rootView;
    this.tvDropdownCustom = tvDropdownCustom;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DropdownItemMultilineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DropdownItemMultilineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens below on request, and needs a
    // non-null parent then.
    View root = inflater.inflate(R.layout.dropdown_item_multiline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DropdownItemMultilineBinding bind(@NonNull View rootView) {
    int id = R.id.tv_dropdown_custom;
    TextView tvDropdownCustom = ViewBindings.findChildViewById(rootView, id);
    if (tvDropdownCustom == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Cast only after the TextView is found; a root that is not a MaterialCardView throws
    // ClassCastException.
    return new DropdownItemMultilineBinding((MaterialCardView) rootView, tvDropdownCustom);
  }
}
