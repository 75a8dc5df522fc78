/*
 * Binds the two views of the pick-delivery dialog layout, a scan button and a text field, in the
 * same way as the payment dialog binding. Both views are required, so bind either returns a full
 * binding or throws a NullPointerException naming the first missing id.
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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class DialogPickDeliveryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnScanQr;

  @NonNull
  public final TextInputEditText etQrUrl;

  private DialogPickDeliveryBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnScanQr, @NonNull TextInputEditText etQrUrl) {
    this.rootView = rootView;
    this.btnScanQr = btnScanQr;
    this.etQrUrl = etQrUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPickDeliveryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPickDeliveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind receives the layout root; the parent is only used to
    // build layout params.
    View root = inflater.inflate(R.layout.dialog_pick_delivery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPickDeliveryBinding bind(@NonNull View rootView) {
    int id;
    // btn_scan_qr is checked first, so when both views are missing the message names btn_scan_qr.
    missingId: {
      id = R.id.btn_scan_qr;
      MaterialButton btnScanQr = ViewBindings.findChildViewById(rootView, id);
      if (btnScanQr == null) {
        break missingId;
      }

      id = R.id.et_qr_url;
      TextInputEditText etQrUrl = ViewBindings.findChildViewById(rootView, id);
      if (etQrUrl == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type fails with
      // ClassCastException.
      return new DialogPickDeliveryBinding((LinearLayout) rootView, btnScanQr, etQrUrl);
    }
    // Reached only through a break, with id naming the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
