/*
 * Gives typed access to the nine child views of the delivery screen, whose root is a
 * ConstraintLayout. Both inflate overloads end in bind. bind finds each view by id in a fixed
 * order and either returns a complete binding or throws with the resource name of the first view
 * it could not find. Callers then work with the public final fields and getRoot.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * The private constructor means bind is the only way to get an instance, so no field is ever null.
 */
public final class ActivityDeliveryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarContainer;

  @NonNull
  public final MaterialButton btnPickDelivery;

  @NonNull
  public final MaterialButton btnStartDelivery;

  @NonNull
  public final MaterialCardView cardPickDelivery;

  @NonNull
  public final MaterialCardView cardStartDelivery;

  @NonNull
  public final LinearProgressIndicator progressPolling;

  @NonNull
  public final RecyclerView rvDispatchSales;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Takes the views exactly as bind found them, in declaration order. Adding a view to the layout
   * means adding a parameter, an assignment and a lookup here together.
   */
  private ActivityDeliveryBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarContainer, @NonNull MaterialButton btnPickDelivery,
      @NonNull MaterialButton btnStartDelivery, @NonNull MaterialCardView cardPickDelivery,
      @NonNull MaterialCardView cardStartDelivery,
      @NonNull LinearProgressIndicator progressPolling, @NonNull RecyclerView rvDispatchSales,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBarContainer = appBarContainer;
    this.btnPickDelivery = btnPickDelivery;
    this.btnStartDelivery = btnStartDelivery;
    this.cardPickDelivery = cardPickDelivery;
    this.cardStartDelivery = cardStartDelivery;
    this.progressPolling = progressPolling;
    this.rvDispatchSales = rvDispatchSales;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
  }

  /**
   * Returns the root as a ConstraintLayout, which is valid because bind casts to that type before
   * construction.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeliveryBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the inflated tree detached and without parent-based LayoutParams. The caller must
    // attach the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeliveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout parameters for the root. Attachment is deferred to the
    // addView below.
    View root = inflater.inflate(R.layout.activity_delivery, parent, false);
    // If attachToParent is true, parent must not be null, or addView throws before any binding
    // happens.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any tree that has these ids under a ConstraintLayout root, including one inflated
   * elsewhere.
   */
  @NonNull
  public static ActivityDeliveryBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its resource name can be reported.
    int id;
    // After a break, id still holds the id whose lookup returned null. For example, if
    // swipe_refresh is absent, the seven views before it are found and id is R.id.swipe_refresh.
    missingId: {
      id = R.id.app_bar_container;
      AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (appBarContainer == null) {
        break missingId;
      }

      id = R.id.btn_pick_delivery;
      MaterialButton btnPickDelivery = ViewBindings.findChildViewById(rootView, id);
      if (btnPickDelivery == null) {
        break missingId;
      }

      id = R.id.btn_start_delivery;
      MaterialButton btnStartDelivery = ViewBindings.findChildViewById(rootView, id);
      if (btnStartDelivery == null) {
        break missingId;
      }

      id = R.id.card_pick_delivery;
      MaterialCardView cardPickDelivery = ViewBindings.findChildViewById(rootView, id);
      if (cardPickDelivery == null) {
        break missingId;
      }

      id = R.id.card_start_delivery;
      MaterialCardView cardStartDelivery = ViewBindings.findChildViewById(rootView, id);
      if (cardStartDelivery == null) {
        break missingId;
      }

      id = R.id.progress_polling;
      LinearProgressIndicator progressPolling = ViewBindings.findChildViewById(rootView, id);
      if (progressPolling == null) {
        break missingId;
      }

      id = R.id.rv_dispatch_sales;
      RecyclerView rvDispatchSales = ViewBindings.findChildViewById(rootView, id);
      if (rvDispatchSales == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast happens only after all nine lookups succeed. A root of another type raises a
      // ClassCastException here instead of the missing-view exception.
      return new ActivityDeliveryBinding((ConstraintLayout) rootView, appBarContainer,
          btnPickDelivery, btnStartDelivery, cardPickDelivery, cardStartDelivery, progressPolling,
          rvDispatchSales, swipeRefresh, toolbar);
    }
    // The full resource name, such as com.lanmerix.easycash:id/swipe_refresh, goes into the
    // message, so the absent view can be found in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
