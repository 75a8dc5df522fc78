/*
 * Binds the dialog_vehicle_picker layout: a LinearLayout root containing a manual-entry text
 * field, a RecyclerView and a TextView, each held as a non-null public field. Both inflate
 * overloads finish in bind. bind fails fast with a NullPointerException naming the first id it
 * cannot find.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.textfield.TextInputEditText;

public final class DialogVehiclePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText editManualVehicle;

  /**
   * Only the reference is held; this class never sets an adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView recyclerVehicles;

  @NonNull
  public final TextView tvNoSavedVehicles;

  private DialogVehiclePickerBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText editManualVehicle, @NonNull RecyclerView recyclerVehicles,
      @NonNull TextView tvNoSavedVehicles) {
    this.rootView = rootView;
    this.editManualVehicle = editManualVehicle;
    this.recyclerVehicles = recyclerVehicles;
    this.tvNoSavedVehicles = tvNoSavedVehicles;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVehiclePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attach; the caller decides where getRoot() goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVehiclePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes the root's layout params only; addView below attaches on request and needs
    // a non-null parent then.
    View root = inflater.inflate(R.layout.dialog_vehicle_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVehiclePickerBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its id below.
    int id;
    missingId: {
      // Example: if recycler_vehicles is missing, editManualVehicle is found, id becomes
      // R.id.recycler_vehicles, the block is left and tv_no_saved_vehicles is never looked up.
      id = R.id.edit_manual_vehicle;
      TextInputEditText editManualVehicle = ViewBindings.findChildViewById(rootView, id);
      if (editManualVehicle == null) {
        break missingId;
      }

      id = R.id.recycler_vehicles;
      RecyclerView recyclerVehicles = ViewBindings.findChildViewById(rootView, id);
      if (recyclerVehicles == null) {
        break missingId;
      }

      id = R.id.tv_no_saved_vehicles;
      TextView tvNoSavedVehicles = ViewBindings.findChildViewById(rootView, id);
      if (tvNoSavedVehicles == null) {
        break missingId;
      }

      // The cast runs after all three lookups succeed and throws ClassCastException if the root is
      // not a LinearLayout.
      return new DialogVehiclePickerBinding((LinearLayout) rootView, editManualVehicle,
          recyclerVehicles, tvNoSavedVehicles);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
