/*
 * Binds the dialog_vehicle_info layout: a LinearLayout root with two AutoCompleteTextView fields,
 * two TextInputEditText fields and three TextInputLayout containers, each exposed as a public
 * final field. inflate always delegates to bind. bind checks the seven ids one after another and
 * builds the object only when all of them are found. Otherwise it throws a NullPointerException
 * naming the first id that is absent.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogVehicleInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AutoCompleteTextView actvTransportType;

  @NonNull
  public final AutoCompleteTextView actvVehicleNumber;

  @NonNull
  public final TextInputEditText etCarrierVat;

  /**
   * The only edit field here with no matching TextInputLayout field in this class.
   */
  @NonNull
  public final TextInputEditText etPNumber;

  @NonNull
  public final TextInputLayout layoutCarrierVat;

  @NonNull
  public final TextInputLayout layoutTransportType;

  @NonNull
  public final TextInputLayout layoutVehicleNumber;

  private DialogVehicleInfoBinding(@NonNull LinearLayout rootView,
      @NonNull AutoCompleteTextView actvTransportType,
      @NonNull AutoCompleteTextView actvVehicleNumber, @NonNull TextInputEditText etCarrierVat,
      @NonNull TextInputEditText etPNumber, @NonNull TextInputLayout layoutCarrierVat,
      @NonNull TextInputLayout layoutTransportType,
      @NonNull TextInputLayout layoutVehicleNumber) {
    this.rootView = rootView;
    this.actvTransportType = actvTransportType;
    this.actvVehicleNumber = actvVehicleNumber;
    this.etCarrierVat = etCarrierVat;
    this.etPNumber = etPNumber;
    this.layoutCarrierVat = layoutCarrierVat;
    this.layoutTransportType = layoutTransportType;
    this.layoutVehicleNumber = layoutVehicleNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVehicleInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with a null parent and no attach, which leaves adding getRoot() to a
    // container or dialog to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVehicleInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent only for layout params; attachToParent true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.dialog_vehicle_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVehicleInfoBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its id below.
    int id;
    missingId: {
      // Lookup order follows the field order: the two AutoCompleteTextViews, then the edit fields,
      // then the layouts. With only layout_vehicle_number absent, six lookups succeed before the
      // seventh breaks out, and that id is the one reported.
      id = R.id.actv_transport_type;
      AutoCompleteTextView actvTransportType = ViewBindings.findChildViewById(rootView, id);
      if (actvTransportType == null) {
        break missingId;
      }

      id = R.id.actv_vehicle_number;
      AutoCompleteTextView actvVehicleNumber = ViewBindings.findChildViewById(rootView, id);
      if (actvVehicleNumber == null) {
        break missingId;
      }

      id = R.id.et_carrier_vat;
      TextInputEditText etCarrierVat = ViewBindings.findChildViewById(rootView, id);
      if (etCarrierVat == null) {
        break missingId;
      }

      id = R.id.et_p_number;
      TextInputEditText etPNumber = ViewBindings.findChildViewById(rootView, id);
      if (etPNumber == null) {
        break missingId;
      }

      id = R.id.layout_carrier_vat;
      TextInputLayout layoutCarrierVat = ViewBindings.findChildViewById(rootView, id);
      if (layoutCarrierVat == null) {
        break missingId;
      }

      id = R.id.layout_transport_type;
      TextInputLayout layoutTransportType = ViewBindings.findChildViewById(rootView, id);
      if (layoutTransportType == null) {
        break missingId;
      }

      id = R.id.layout_vehicle_number;
      TextInputLayout layoutVehicleNumber = ViewBindings.findChildViewById(rootView, id);
      if (layoutVehicleNumber == null) {
        break missingId;
      }

      // Casting after all seven lookups means a root that is not a LinearLayout throws
      // ClassCastException only when every child is present.
      return new DialogVehicleInfoBinding((LinearLayout) rootView, actvTransportType,
          actvVehicleNumber, etCarrierVat, etPNumber, layoutCarrierVat, layoutTransportType,
          layoutVehicleNumber);
    }
    // getResourceName gives the readable form of the id left by the last lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
