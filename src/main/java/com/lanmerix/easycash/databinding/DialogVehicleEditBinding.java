/*
 * Wraps the dialog_vehicle_edit layout, a LinearLayout root holding a text input layout and its
 * edit field, in typed references. Every inflation path goes through bind, which must find both
 * views before the private constructor runs.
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
import com.google.android.material.textfield.TextInputLayout;

public final class DialogVehicleEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText editVehiclePlate;

  @NonNull
  public final TextInputLayout layoutVehiclePlate;

  private DialogVehicleEditBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText editVehiclePlate,
      @NonNull TextInputLayout layoutVehiclePlate) {
    this.rootView = rootView;
    this.editVehiclePlate = editVehiclePlate;
    this.layoutVehiclePlate = layoutVehiclePlate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVehicleEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVehicleEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent without attaching, so layout params come from it; addView below
    // attaches only when asked, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_vehicle_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVehicleEditBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its id below.
    int id;
    missingId: {
      // The edit field is looked up before its layout, so if both are missing only
      // edit_vehicle_plate is named in the exception.
      id = R.id.edit_vehicle_plate;
      TextInputEditText editVehiclePlate = ViewBindings.findChildViewById(rootView, id);
      if (editVehiclePlate == null) {
        break missingId;
      }

      id = R.id.layout_vehicle_plate;
      TextInputLayout layoutVehiclePlate = ViewBindings.findChildViewById(rootView, id);
      if (layoutVehiclePlate == null) {
        break missingId;
      }

      // The root is cast last, so a wrong root type surfaces as ClassCastException only once both
      // children exist.
      return new DialogVehicleEditBinding((LinearLayout) rootView, editVehiclePlate,
          layoutVehiclePlate);
    }
    // Names whichever id was being checked when the block was left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
