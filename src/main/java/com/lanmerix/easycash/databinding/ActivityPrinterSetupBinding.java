/*
 * Wraps the printer setup screen's layout and gives callers typed references to its thirteen child
 * views, so they need no lookups of their own. Either load the layout through inflate, which then
 * calls bind, or pass an already inflated root to bind directly. bind looks up every child by ID
 * in a fixed order and fails on the first one it cannot find, so an instance exists only when all
 * views are present. The fields are set once at construction and point into the view tree they
 * were found in.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityPrinterSetupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarContainer;

  @NonNull
  public final MaterialButton btnTestPrint;

  @NonNull
  public final MaterialButton buttonSelectBluetoothDevice;

  @NonNull
  public final TextInputEditText editTextPrinterIp;

  @NonNull
  public final MaterialCardView layoutBluetoothSettings;

  @NonNull
  public final MaterialCardView layoutIpSettings;

  @NonNull
  public final MaterialButton saveButton;

  /**
   * Although named as spinners, these three fields are typed AutoCompleteTextView, so callers use
   * that class's API to set and read entries.
   */
  @NonNull
  public final AutoCompleteTextView spinnerPrinterCodepage;

  @NonNull
  public final AutoCompleteTextView spinnerPrinterType;

  @NonNull
  public final AutoCompleteTextView spinnerPrinterWidth;

  @NonNull
  public final TextView textViewSelectedBluetoothDevice;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView urovoTestResult;

  /**
   * Private, so the only way to get an instance is through bind, which passes it only views it has
   * already found.
   */
  private ActivityPrinterSetupBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarContainer, @NonNull MaterialButton btnTestPrint,
      @NonNull MaterialButton buttonSelectBluetoothDevice,
      @NonNull TextInputEditText editTextPrinterIp,
      @NonNull MaterialCardView layoutBluetoothSettings,
      @NonNull MaterialCardView layoutIpSettings, @NonNull MaterialButton saveButton,
      @NonNull AutoCompleteTextView spinnerPrinterCodepage,
      @NonNull AutoCompleteTextView spinnerPrinterType,
      @NonNull AutoCompleteTextView spinnerPrinterWidth,
      @NonNull TextView textViewSelectedBluetoothDevice, @NonNull MaterialToolbar toolbar,
      @NonNull TextView urovoTestResult) {
    this.rootView = rootView;
    this.appBarContainer = appBarContainer;
    this.btnTestPrint = btnTestPrint;
    this.buttonSelectBluetoothDevice = buttonSelectBluetoothDevice;
    this.editTextPrinterIp = editTextPrinterIp;
    this.layoutBluetoothSettings = layoutBluetoothSettings;
    this.layoutIpSettings = layoutIpSettings;
    this.saveButton = saveButton;
    this.spinnerPrinterCodepage = spinnerPrinterCodepage;
    this.spinnerPrinterType = spinnerPrinterType;
    this.spinnerPrinterWidth = spinnerPrinterWidth;
    this.textViewSelectedBluetoothDevice = textViewSelectedBluetoothDevice;
    this.toolbar = toolbar;
    this.urovoTestResult = urovoTestResult;
  }

  /**
   * Narrows the interface's View return type to LinearLayout, matching the cast made in bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching; the caller must then add getRoot() to a window
   * or container itself, for example via setContentView.
   */
  @NonNull
  public static ActivityPrinterSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrinterSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false here even when attachToParent is true, so the inflater returns the layout's own
    // root rather than the parent; the parent is still given so its layout params apply to that
    // root.
    View root = inflater.inflate(R.layout.activity_printer_setup, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the root of activity_printer_setup or an equivalent tree whose top view is a
   * LinearLayout and which holds every ID looked up below.
   */
  @NonNull
  public static ActivityPrinterSetupBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its ID to report it.
    int id;
    // Each step sets id before the lookup, so when the block is left early id still holds the ID
    // that failed; if both btn_test_print and toolbar were absent, only btn_test_print would be
    // reported because it is checked first.
    missingId: {
      id = R.id.app_bar_container;
      AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (appBarContainer == null) {
        break missingId;
      }

      id = R.id.btn_test_print;
      MaterialButton btnTestPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnTestPrint == null) {
        break missingId;
      }

      id = R.id.button_select_bluetooth_device;
      MaterialButton buttonSelectBluetoothDevice = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelectBluetoothDevice == null) {
        break missingId;
      }

      id = R.id.edit_text_printer_ip;
      TextInputEditText editTextPrinterIp = ViewBindings.findChildViewById(rootView, id);
      if (editTextPrinterIp == null) {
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

      id = R.id.save_button;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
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

      id = R.id.text_view_selected_bluetooth_device;
      TextView textViewSelectedBluetoothDevice = ViewBindings.findChildViewById(rootView, id);
      if (textViewSelectedBluetoothDevice == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.urovo_test_result;
      TextView urovoTestResult = ViewBindings.findChildViewById(rootView, id);
      if (urovoTestResult == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new ActivityPrinterSetupBinding((LinearLayout) rootView, appBarContainer,
          btnTestPrint, buttonSelectBluetoothDevice, editTextPrinterIp, layoutBluetoothSettings,
          layoutIpSettings, saveButton, spinnerPrinterCodepage, spinnerPrinterType,
          spinnerPrinterWidth, textViewSelectedBluetoothDevice, toolbar, urovoTestResult);
    }
    // getResourceName gives the full "package:type/entry" form, for example
    // "com.lanmerix.easycash:id/toolbar", so the message names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
