/*
 * Binds the fragment_settings_dashboard layout: a LinearLayout root with six group buttons, five
 * card tiles, a version TextView and a NestedScrollView. Callers either inflate through one of the
 * inflate overloads or wrap an existing tree with bind. In both cases every required view is
 * resolved once and held in a public final field. scrollSettingsLand is the one field callers must
 * null-check, since bind accepts its absence while treating every other id as mandatory.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class FragmentSettingsDashboardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnGroupAdvanced;

  @NonNull
  public final MaterialButton btnGroupAutomations;

  @NonNull
  public final MaterialButton btnGroupBusiness;

  @NonNull
  public final MaterialButton btnGroupConnectivity;

  @NonNull
  public final MaterialButton btnGroupReceipt;

  @NonNull
  public final MaterialButton btnGroupSystem;

  /**
   * Unlike every other field this one may be null, so code using it has to handle the layout that
   * lacks this view.
   */
  @Nullable
  public final NestedScrollView scrollSettingsLand;

  @NonNull
  public final MaterialCardView tileDepartments;

  @NonNull
  public final MaterialCardView tileDocuments;

  @NonNull
  public final MaterialCardView tileItems;

  @NonNull
  public final MaterialCardView tilePayments;

  @NonNull
  public final MaterialCardView tilePrinter;

  @NonNull
  public final TextView tvAppVersion;

  private FragmentSettingsDashboardBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnGroupAdvanced, @NonNull MaterialButton btnGroupAutomations,
      @NonNull MaterialButton btnGroupBusiness, @NonNull MaterialButton btnGroupConnectivity,
      @NonNull MaterialButton btnGroupReceipt, @NonNull MaterialButton btnGroupSystem,
      @Nullable NestedScrollView scrollSettingsLand, @NonNull MaterialCardView tileDepartments,
      @NonNull MaterialCardView tileDocuments, @NonNull MaterialCardView tileItems,
      @NonNull MaterialCardView tilePayments, @NonNull MaterialCardView tilePrinter,
      @NonNull TextView tvAppVersion) {
    this.rootView = rootView;
    this.btnGroupAdvanced = btnGroupAdvanced;
    this.btnGroupAutomations = btnGroupAutomations;
    this.btnGroupBusiness = btnGroupBusiness;
    this.btnGroupConnectivity = btnGroupConnectivity;
    this.btnGroupReceipt = btnGroupReceipt;
    this.btnGroupSystem = btnGroupSystem;
    this.scrollSettingsLand = scrollSettingsLand;
    this.tileDepartments = tileDepartments;
    this.tileDocuments = tileDocuments;
    this.tileItems = tileItems;
    this.tilePayments = tilePayments;
    this.tilePrinter = tilePrinter;
    this.tvAppVersion = tvAppVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not resolved and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent for layout params only; attachToParent true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.fragment_settings_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsDashboardBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its id below.
    int id;
    missingId: {
      // Lookups run in this order; e.g. if btn_group_system is missing, the five earlier buttons
      // are found, id is left at R.id.btn_group_system, and none of the tiles or the version text
      // is looked up.
      id = R.id.btn_group_advanced;
      MaterialButton btnGroupAdvanced = ViewBindings.findChildViewById(rootView, id);
      if (btnGroupAdvanced == null) {
        break missingId;
      }

      id = R.id.btn_group_automations;
      MaterialButton btnGroupAutomations = ViewBindings.findChildViewById(rootView, id);
      if (btnGroupAutomations == null) {
        break missingId;
      }

      id = R.id.btn_group_business;
      MaterialButton btnGroupBusiness = ViewBindings.findChildViewById(rootView, id);
      if (btnGroupBusiness == null) {
        break missingId;
      }

      id = R.id.btn_group_connectivity;
      MaterialButton btnGroupConnectivity = ViewBindings.findChildViewById(rootView, id);
      if (btnGroupConnectivity == null) {
        break missingId;
      }

      id = R.id.btn_group_receipt;
      MaterialButton btnGroupReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnGroupReceipt == null) {
        break missingId;
      }

      id = R.id.btn_group_system;
      MaterialButton btnGroupSystem = ViewBindings.findChildViewById(rootView, id);
      if (btnGroupSystem == null) {
        break missingId;
      }

      // Only present in some layout variants, so it may be null.
      id = R.id.scroll_settings_land;
      // No null check follows, so a missing scroll view just stores null and the walk goes on; id
      // is overwritten on the next line, so this id can never be the one reported.
      NestedScrollView scrollSettingsLand = ViewBindings.findChildViewById(rootView, id);

      id = R.id.tile_departments;
      MaterialCardView tileDepartments = ViewBindings.findChildViewById(rootView, id);
      if (tileDepartments == null) {
        break missingId;
      }

      id = R.id.tile_documents;
      MaterialCardView tileDocuments = ViewBindings.findChildViewById(rootView, id);
      if (tileDocuments == null) {
        break missingId;
      }

      id = R.id.tile_items;
      MaterialCardView tileItems = ViewBindings.findChildViewById(rootView, id);
      if (tileItems == null) {
        break missingId;
      }

      id = R.id.tile_payments;
      MaterialCardView tilePayments = ViewBindings.findChildViewById(rootView, id);
      if (tilePayments == null) {
        break missingId;
      }

      id = R.id.tile_printer;
      MaterialCardView tilePrinter = ViewBindings.findChildViewById(rootView, id);
      if (tilePrinter == null) {
        break missingId;
      }

      id = R.id.tv_app_version;
      TextView tvAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvAppVersion == null) {
        break missingId;
      }

      // The root is cast only after every required child is found, and a root that is not a
      // LinearLayout throws ClassCastException.
      return new FragmentSettingsDashboardBinding((LinearLayout) rootView, btnGroupAdvanced,
          btnGroupAutomations, btnGroupBusiness, btnGroupConnectivity, btnGroupReceipt,
          btnGroupSystem, scrollSettingsLand, tileDepartments, tileDocuments, tileItems,
          tilePayments, tilePrinter, tvAppVersion);
    }
    // getResourceName turns the last id checked into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
