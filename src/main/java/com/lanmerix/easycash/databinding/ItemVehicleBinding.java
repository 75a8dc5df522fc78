/*
 * Binds an item_vehicle layout with a ConstraintLayout root. Its children are a MaterialButton,
 * btnDelete; a plain View, divider; an ImageView, ivVehicleIcon; and a TextView, tvVehiclePlate.
 * The inflate overloads produce the tree and pass it to bind. bind resolves the four children in
 * order and throws as soon as one is missing. Unlike several sibling bindings, the root here is a
 * ConstraintLayout, so getRoot() returns that type.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.button.MaterialButton;

public final class ItemVehicleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnDelete;

  /**
   * divider is a plain View resolved like the others. The layout must contain it even though it
   * shows no content, or bind fails.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView ivVehicleIcon;

  @NonNull
  public final TextView tvVehiclePlate;

  private ItemVehicleBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton btnDelete,
      @NonNull View divider, @NonNull ImageView ivVehicleIcon, @NonNull TextView tvVehiclePlate) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.divider = divider;
    this.ivVehicleIcon = ivVehicleIcon;
    this.tvVehiclePlate = tvVehiclePlate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVehicleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach. Adding getRoot() to a container is left to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVehicleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params that fit parent. The
    // explicit addView below does the attach and needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_vehicle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVehicleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each of the four lookups: btn_delete, divider, iv_vehicle_icon,
    // tv_vehicle_plate. A break therefore leaves it at the missing view, and later views in the
    // list are not searched.
    missingId: {
      id = R.id.btn_delete;
      MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iv_vehicle_icon;
      ImageView ivVehicleIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivVehicleIcon == null) {
        break missingId;
      }

      id = R.id.tv_vehicle_plate;
      TextView tvVehiclePlate = ViewBindings.findChildViewById(rootView, id);
      if (tvVehiclePlate == null) {
        break missingId;
      }

      // All four children were found. The cast fails with ClassCastException if the layout's root
      // element is not a ConstraintLayout.
      return new ItemVehicleBinding((ConstraintLayout) rootView, btnDelete, divider, ivVehicleIcon,
          tvVehiclePlate);
    }
    // getResourceName gives the readable package:type/entry form of the missing id. For example, a
    // layout without the divider yields a message naming id/divider.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
