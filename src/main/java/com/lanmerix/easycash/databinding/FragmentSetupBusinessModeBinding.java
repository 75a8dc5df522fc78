/*
 * Binds the fragment_setup_business_mode layout to typed fields: the etSetupSeries
 * TextInputEditText, four MaterialSwitch views and the root NestedScrollView. inflate builds the
 * tree and delegates to bind, which resolves each child by id in declaration order. bind either
 * returns a fully populated instance or throws an exception naming the first missing id. Nothing
 * here reads or changes switch states; the public final fields are the only access point.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentSetupBusinessModeBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextInputEditText etSetupSeries;

  @NonNull
  public final MaterialSwitch switchHasDelivery;

  @NonNull
  public final MaterialSwitch switchHasGoods;

  @NonNull
  public final MaterialSwitch switchHasServices;

  @NonNull
  public final MaterialSwitch switchHasWholesale;

  private FragmentSetupBusinessModeBinding(@NonNull NestedScrollView rootView,
      @NonNull TextInputEditText etSetupSeries, @NonNull MaterialSwitch switchHasDelivery,
      @NonNull MaterialSwitch switchHasGoods, @NonNull MaterialSwitch switchHasServices,
      @NonNull MaterialSwitch switchHasWholesale) {
    this.rootView = rootView;
    this.etSetupSeries = etSetupSeries;
    this.switchHasDelivery = switchHasDelivery;
    this.switchHasGoods = switchHasGoods;
    this.switchHasServices = switchHasServices;
    this.switchHasWholesale = switchHasWholesale;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSetupBusinessModeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root gets no parent-derived layout params and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSetupBusinessModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_setup_business_mode, parent, false);
    // parent must be non-null on this path, since addView is called on it; the root is appended
    // after any children parent already has.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSetupBusinessModeBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run etSetupSeries first, then the delivery, goods, services and wholesale switches;
    // if several are absent, only the earliest in this order is reported.
    missingId: {
      id = R.id.et_setup_series;
      TextInputEditText etSetupSeries = ViewBindings.findChildViewById(rootView, id);
      if (etSetupSeries == null) {
        break missingId;
      }

      id = R.id.switch_has_delivery;
      MaterialSwitch switchHasDelivery = ViewBindings.findChildViewById(rootView, id);
      if (switchHasDelivery == null) {
        break missingId;
      }

      id = R.id.switch_has_goods;
      MaterialSwitch switchHasGoods = ViewBindings.findChildViewById(rootView, id);
      if (switchHasGoods == null) {
        break missingId;
      }

      id = R.id.switch_has_services;
      MaterialSwitch switchHasServices = ViewBindings.findChildViewById(rootView, id);
      if (switchHasServices == null) {
        break missingId;
      }

      id = R.id.switch_has_wholesale;
      MaterialSwitch switchHasWholesale = ViewBindings.findChildViewById(rootView, id);
      if (switchHasWholesale == null) {
        break missingId;
      }

      // rootView is cast to NestedScrollView, so a root of any other type fails here with
      // ClassCastException even when every child was found.
      return new FragmentSetupBusinessModeBinding((NestedScrollView) rootView, etSetupSeries,
          switchHasDelivery, switchHasGoods, switchHasServices, switchHasWholesale);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
