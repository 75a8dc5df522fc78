/*
 * Binds the activity_vehicle_settings layout: a LinearLayout root with an app bar and toolbar, an
 * add-vehicle button, a RecyclerView and a text view named tvEmpty. inflate builds the tree, then
 * bind locates each child by id in a fixed order and wraps them all in one holder with final
 * fields, or throws naming the first id it could not find.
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
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public final class ActivityVehicleSettingsBinding implements ViewBinding {
  /**
   * Set once in the constructor and never reassigned; getRoot returns this same instance every
   * time.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarContainer;

  @NonNull
  public final MaterialButton btnAddVehicle;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvEmpty;

  private ActivityVehicleSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarContainer, @NonNull MaterialButton btnAddVehicle,
      @NonNull RecyclerView recyclerView, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.appBarContainer = appBarContainer;
    this.btnAddVehicle = btnAddVehicle;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVehicleSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Overload for when no container is known; the root is created without a parent and without
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVehicleSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never handles attachment. If it is requested, addView below does it, and that
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_vehicle_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVehicleSettingsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Checked in the order app bar, add button, RecyclerView, toolbar, tv_empty. The first null
    // breaks out and skips the rest, so a layout lacking both recycler_view and tv_empty reports
    // recycler_view.
    missingId: {
      id = R.id.app_bar_container;
      AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (appBarContainer == null) {
        break missingId;
      }

      id = R.id.btn_add_vehicle;
      MaterialButton btnAddVehicle = ViewBindings.findChildViewById(rootView, id);
      if (btnAddVehicle == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // All five views were found; the cast assumes the root is a LinearLayout.
      return new ActivityVehicleSettingsBinding((LinearLayout) rootView, appBarContainer,
          btnAddVehicle, recyclerView, toolbar, tvEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
