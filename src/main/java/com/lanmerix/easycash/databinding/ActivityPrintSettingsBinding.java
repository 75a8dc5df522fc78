/*
 * Binds the activity_print_settings layout: a LinearLayout root with a toolbar, buttons that pick the
 * PDF and thermal logos with their previews, a colour preview for PDF documents, a container that
 * holds one item_bank_account row per bank account, and add and save buttons. inflate builds the
 * tree, and bind finds all nine views by id or throws naming the first one absent.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

/**
 * Caches nine child views of one inflated activity_print_settings tree; the fields are final and
 * filled once by bind.
 */
public final class ActivityPrintSettingsBinding implements ViewBinding {
  /**
   * Private root, handed out by getRoot typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAddBankAccount;

  @NonNull
  public final MaterialButton btnSavePrintSettings;

  @NonNull
  public final MaterialButton btnSelectPdfLogo;

  @NonNull
  public final MaterialButton btnSelectThermalLogo;

  /**
   * Typed as LinearLayout, so bind throws ClassCastException if the view found under
   * container_bank_accounts is of another class.
   */
  @NonNull
  public final LinearLayout containerBankAccounts;

  @NonNull
  public final ImageView ivPdfLogoPreview;

  @NonNull
  public final ImageView ivThermalLogoPreview;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Typed as plain View, so any view class under view_color_preview is accepted.
   */
  @NonNull
  public final View viewColorPreview;

  /**
   * Reachable only from bind, which passes each view after checking it is non-null; the argument
   * order must match the call in bind.
   */
  private ActivityPrintSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAddBankAccount, @NonNull MaterialButton btnSavePrintSettings,
      @NonNull MaterialButton btnSelectPdfLogo, @NonNull MaterialButton btnSelectThermalLogo,
      @NonNull LinearLayout containerBankAccounts, @NonNull ImageView ivPdfLogoPreview,
      @NonNull ImageView ivThermalLogoPreview, @NonNull MaterialToolbar toolbar,
      @NonNull View viewColorPreview) {
    this.rootView = rootView;
    this.btnAddBankAccount = btnAddBankAccount;
    this.btnSavePrintSettings = btnSavePrintSettings;
    this.btnSelectPdfLogo = btnSelectPdfLogo;
    this.btnSelectThermalLogo = btnSelectThermalLogo;
    this.containerBankAccounts = containerBankAccounts;
    this.ivPdfLogoPreview = ivPdfLogoPreview;
    this.ivThermalLogoPreview = ivThermalLogoPreview;
    this.toolbar = toolbar;
    this.viewColorPreview = viewColorPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrintSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root is returned loose, without layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrintSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false, so bind gets the layout root itself; when attachToParent is
    // true the root is added afterwards, and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_print_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrintSettingsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block; its id is reported below.
    int id;
    // Each step stores its id before the lookup, so after a break id still holds the view that
    // failed.
    missingId: {
      // Lookups follow this order, so with several views absent the message names
      // btn_add_bank_account before the rest.
      id = R.id.btn_add_bank_account;
      MaterialButton btnAddBankAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnAddBankAccount == null) {
        break missingId;
      }

      id = R.id.btn_save_print_settings;
      MaterialButton btnSavePrintSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSavePrintSettings == null) {
        break missingId;
      }

      id = R.id.btn_select_pdf_logo;
      MaterialButton btnSelectPdfLogo = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectPdfLogo == null) {
        break missingId;
      }

      id = R.id.btn_select_thermal_logo;
      MaterialButton btnSelectThermalLogo = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectThermalLogo == null) {
        break missingId;
      }

      id = R.id.container_bank_accounts;
      LinearLayout containerBankAccounts = ViewBindings.findChildViewById(rootView, id);
      if (containerBankAccounts == null) {
        break missingId;
      }

      id = R.id.iv_pdf_logo_preview;
      ImageView ivPdfLogoPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPdfLogoPreview == null) {
        break missingId;
      }

      id = R.id.iv_thermal_logo_preview;
      ImageView ivThermalLogoPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivThermalLogoPreview == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Last of the nine checks; only when it passes does the constructor run.
      id = R.id.view_color_preview;
      View viewColorPreview = ViewBindings.findChildViewById(rootView, id);
      if (viewColorPreview == null) {
        break missingId;
      }

      // The cast demands a LinearLayout root; another root class throws ClassCastException here.
      return new ActivityPrintSettingsBinding((LinearLayout) rootView, btnAddBankAccount,
          btnSavePrintSettings, btnSelectPdfLogo, btnSelectThermalLogo, containerBankAccounts,
          ivPdfLogoPreview, ivThermalLogoPreview, toolbar, viewColorPreview);
    }
    // getResourceName yields the package:type/name form of the failing id, which is appended to
    // the message of the NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
