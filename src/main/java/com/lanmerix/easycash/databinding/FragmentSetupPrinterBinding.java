/*
 * Holds typed references for the fragment_setup_printer layout. These are two MaterialButton
 * views, the etPrinterIp and etPrinterPort TextInputEditText fields, two MaterialCardView
 * containers, three AutoCompleteTextView views, two TextView labels and the NestedScrollView root.
 * Both inflate overloads build the tree from that fixed layout id and hand it to bind, which
 * resolves the eleven children in a fixed order. A single absent child stops the lookups and
 * raises NullPointerException with its resource name, so every returned binding has all eleven
 * fields set. The class only stores references and never reads or writes view content.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentSetupPrinterBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnSelectBluetooth;

  @NonNull
  public final MaterialButton btnTestPrint;

  @NonNull
  public final TextInputEditText etPrinterIp;

  @NonNull
  public final TextInputEditText etPrinterPort;

  /**
   * The two MaterialCardView fields are held as plain references; nothing here toggles which of
   * them is shown.
   */
  @NonNull
  public final MaterialCardView layoutBluetoothSettings;

  @NonNull
  public final MaterialCardView layoutIpSettings;

  /**
   * These three AutoCompleteTextView fields are bound by their spinner_ ids; this class sets no
   * adapter or items on them.
   */
  @NonNull
  public final AutoCompleteTextView spinnerPrinterCodepage;

  @NonNull
  public final AutoCompleteTextView spinnerPrinterType;

  @NonNull
  public final AutoCompleteTextView spinnerPrinterWidth;

  @NonNull
  public final TextView tvInternalInfo;

  @NonNull
  public final TextView tvSelectedPrinter;

  /**
   * Only bind calls this constructor, passing the root and then the eleven children in the same
   * order they are looked up.
   */
  private FragmentSetupPrinterBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnSelectBluetooth, @NonNull MaterialButton btnTestPrint,
      @NonNull TextInputEditText etPrinterIp, @NonNull TextInputEditText etPrinterPort,
      @NonNull MaterialCardView layoutBluetoothSettings, @NonNull MaterialCardView layoutIpSettings,
      @NonNull AutoCompleteTextView spinnerPrinterCodepage,
      @NonNull AutoCompleteTextView spinnerPrinterType,
      @NonNull AutoCompleteTextView spinnerPrinterWidth, @NonNull TextView tvInternalInfo,
      @NonNull TextView tvSelectedPrinter) {
    this.rootView = rootView;
    this.btnSelectBluetooth = btnSelectBluetooth;
    this.btnTestPrint = btnTestPrint;
    this.etPrinterIp = etPrinterIp;
    this.etPrinterPort = etPrinterPort;
    this.layoutBluetoothSettings = layoutBluetoothSettings;
    this.layoutIpSettings = layoutIpSettings;
    this.spinnerPrinterCodepage = spinnerPrinterCodepage;
    this.spinnerPrinterType = spinnerPrinterType;
    this.spinnerPrinterWidth = spinnerPrinterWidth;
    this.tvInternalInfo = tvInternalInfo;
    this.tvSelectedPrinter = tvSelectedPrinter;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSetupPrinterBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching, for callers that add the root themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSetupPrinterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and attaching afterwards keeps a single path: bind always
    // receives the layout's own root, not parent.
    View root = inflater.inflate(R.layout.fragment_setup_printer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSetupPrinterBinding bind(@NonNull View rootView) {
    int id;
    // Eleven lookups follow, from btn_select_bluetooth to tv_selected_printer; each failure breaks
    // here with id set to the resource that was missing.
    missingId: {
      id = R.id.btn_select_bluetooth;
      MaterialButton btnSelectBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectBluetooth == null) {
        break missingId;
      }

      id = R.id.btn_test_print;
      MaterialButton btnTestPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnTestPrint == null) {
        break missingId;
      }

      id = R.id.et_printer_ip;
      TextInputEditText etPrinterIp = ViewBindings.findChildViewById(rootView, id);
      if (etPrinterIp == null) {
        break missingId;
      }

      id = R.id.et_printer_port;
      TextInputEditText etPrinterPort = ViewBindings.findChildViewById(rootView, id);
      if (etPrinterPort == null) {
        break missingId;
      }

      id = R.id.layout_bluetooth_settings;
      MaterialCardView layoutBluetoothSettings = ViewBindings.findChildViewById(rootView, id);
      if (layoutBluetoothSettings == null) {
        break missingId;
      }

      id = R.id.layout_ip_settings;
      MaterialCardView layoutIpSettings = ViewBindings.findChildViewById(rootView, id);
      if (layoutIpSettings == null) {
        break missingId;
      }

      id = R.id.spinner_printer_codepage;
      AutoCompleteTextView spinnerPrinterCodepage = ViewBindings.findChildViewById(rootView, id);
      if (spinnerPrinterCodepage == null) {
        break missingId;
      }

      id = R.id.spinner_printer_type;
      AutoCompleteTextView spinnerPrinterType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerPrinterType == null) {
        break missingId;
      }

      id = R.id.spinner_printer_width;
      AutoCompleteTextView spinnerPrinterWidth = ViewBindings.findChildViewById(rootView, id);
      if (spinnerPrinterWidth == null) {
        break missingId;
      }

      id = R.id.tv_internal_info;
      TextView tvInternalInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInternalInfo == null) {
        break missingId;
      }

      id = R.id.tv_selected_printer;
      TextView tvSelectedPrinter = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedPrinter == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; the NestedScrollView cast can still throw
      // ClassCastException for a root of another type.
      return new FragmentSetupPrinterBinding((NestedScrollView) rootView, btnSelectBluetooth,
          btnTestPrint, etPrinterIp, etPrinterPort, layoutBluetoothSettings, layoutIpSettings,
          spinnerPrinterCodepage, spinnerPrinterType, spinnerPrinterWidth, tvInternalInfo,
          tvSelectedPrinter);
    }
    // Example: if the first ten views are found but tv_selected_printer is absent, id ends at
    // R.id.tv_selected_printer. No instance is built, and the message ends with that name in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
