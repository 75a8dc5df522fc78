/*
 * Binds an item_user MaterialCardView holding five children: a MaterialSwitch, activeSwitch; a
 * MaterialButton, editButton; an ImageView, userIcon; and TextViews userName and userRole. inflate
 * builds the tree and bind resolves every child before any instance exists. Callers get one object
 * through which they can set text and state or add listeners on each control. The binding itself
 * adds no listeners.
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

public final class ItemUserBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Fields keep the concrete Material widget types, so switch- and button-specific methods need no
   * cast. The lookup in bind is generic, so a view of another class under this id throws
   * ClassCastException when assigned there.
   */
  @NonNull
  public final MaterialSwitch activeSwitch;

  @NonNull
  public final MaterialButton editButton;

  @NonNull
  public final ImageView userIcon;

  @NonNull
  public final TextView userName;

  @NonNull
  public final TextView userRole;

  private ItemUserBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialSwitch activeSwitch, @NonNull MaterialButton editButton,
      @NonNull ImageView userIcon, @NonNull TextView userName, @NonNull TextView userRole) {
    this.rootView = rootView;
    this.activeSwitch = activeSwitch;
    this.editButton = editButton;
    this.userIcon = userIcon;
    this.userName = userName;
    this.userRole = userRole;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent, so the card is not attached and has no
    // container-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only to compute layout params. It receives the card through the addView
    // below, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUserBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Five lookups run in field order: switch, button, icon, name, role. The first null jumps to
    // the throw, so with user_icon missing, user_name and user_role are never searched.
    missingId: {
      id = R.id.active_switch;
      MaterialSwitch activeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (activeSwitch == null) {
        break missingId;
      }

      id = R.id.edit_button;
      MaterialButton editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.user_icon;
      ImageView userIcon = ViewBindings.findChildViewById(rootView, id);
      if (userIcon == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.user_role;
      TextView userRole = ViewBindings.findChildViewById(rootView, id);
      if (userRole == null) {
        break missingId;
      }

      // Only reached once all five children were found. The cast assumes the layout's root element
      // is a MaterialCardView.
      return new ItemUserBinding((MaterialCardView) rootView, activeSwitch, editButton, userIcon,
          userName, userRole);
    }
    // The message names the id that was being looked up when the block was left, turned into its
    // resource name by getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
