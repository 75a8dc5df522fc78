/*
 * Gives typed access to the item_department layout: a card root holding a switch, two buttons, two
 * text views and an image view. The inflate overloads create the view tree and pass its root to
 * bind. bind resolves all six children by id in a fixed order before building the holder, and
 * throws with the name of the first missing id. Since every field is final and set once, a holder
 * never changes which views it refers to.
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

public final class ItemDepartmentBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialSwitch activeSwitch;

  @NonNull
  public final MaterialButton copyButton;

  @NonNull
  public final TextView departmentName;

  @NonNull
  public final TextView departmentStatus;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final MaterialButton editButton;

  /**
   * Private and called only from bind, so every argument has already been checked as non-null.
   */
  private ItemDepartmentBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialSwitch activeSwitch, @NonNull MaterialButton copyButton,
      @NonNull TextView departmentName, @NonNull TextView departmentStatus,
      @NonNull ImageView dragHandle, @NonNull MaterialButton editButton) {
    this.rootView = rootView;
    this.activeSwitch = activeSwitch;
    this.copyButton = copyButton;
    this.departmentName = departmentName;
    this.departmentStatus = departmentStatus;
    this.dragHandle = dragHandle;
    this.editButton = editButton;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    // Returns the card root passed to bind.
    return rootView;
  }

  @NonNull
  public static ItemDepartmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDepartmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; parent, when present, only supplies the root's layout
    // parameters.
    View root = inflater.inflate(R.layout.item_department, parent, false);
    // Attaching is done here by hand, so a true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDepartmentBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks out of this block, which skips the rest of the lookups and the
    // constructor and falls through to the throw.
    missingId: {
      // Order matters only for reporting: the first id in this sequence that is not found is the
      // one named.
      id = R.id.active_switch;
      MaterialSwitch activeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (activeSwitch == null) {
        break missingId;
      }

      id = R.id.copy_button;
      MaterialButton copyButton = ViewBindings.findChildViewById(rootView, id);
      if (copyButton == null) {
        break missingId;
      }

      id = R.id.department_name;
      TextView departmentName = ViewBindings.findChildViewById(rootView, id);
      if (departmentName == null) {
        break missingId;
      }

      id = R.id.department_status;
      TextView departmentStatus = ViewBindings.findChildViewById(rootView, id);
      if (departmentStatus == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      // Final lookup; once it returns a view, control reaches the return and never the throw.
      id = R.id.edit_button;
      MaterialButton editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a MaterialCardView.
      return new ItemDepartmentBinding((MaterialCardView) rootView, activeSwitch, copyButton,
          departmentName, departmentStatus, dragHandle, editButton);
    }
    // Example: if drag_handle and edit_button are both missing, the block exits at drag_handle, so
    // the message names R.id.drag_handle only.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
