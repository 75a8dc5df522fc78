/*
 * Binds the views of the activity_customer_list layout. Unlike the edit binding, it tolerates
 * layout variants: the app bar, detail container, detail panel and empty-details views may be
 * absent and then stay null. The customer list, search views, toolbar and add button must exist in
 * every variant, or bind throws. The detail panel is exposed as its own nested
 * LayoutCustomerDetailPanelBinding rather than as a raw view. The inflate overloads feed into bind
 * the same way as for the edit screen.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;

public final class ActivityCustomerListBinding implements ViewBinding {
  /**
   * Kept as a plain View with no cast, so bind accepts any root type a layout variant uses.
   */
  @NonNull
  private final View rootView;

  @Nullable
  public final AppBarLayout appBarContainer;

  @Nullable
  public final LayoutCustomerDetailPanelBinding customerDetailView;

  @Nullable
  public final FrameLayout detailContainer;

  /**
   * Typed only as View, so any widget class under this ID binds; code needing button-specific
   * methods must cast.
   */
  @NonNull
  public final View fabAddCustomer;

  @NonNull
  public final LinearLayout layoutEmptyCustomers;

  @Nullable
  public final LinearLayout layoutEmptyDetails;

  @NonNull
  public final RecyclerView recyclerViewCustomers;

  @NonNull
  public final MaterialCardView searchCard;

  @NonNull
  public final SearchView searchViewCustomers;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityCustomerListBinding(@NonNull View rootView,
      @Nullable AppBarLayout appBarContainer,
      @Nullable LayoutCustomerDetailPanelBinding customerDetailView,
      @Nullable FrameLayout detailContainer, @NonNull View fabAddCustomer,
      @NonNull LinearLayout layoutEmptyCustomers, @Nullable LinearLayout layoutEmptyDetails,
      @NonNull RecyclerView recyclerViewCustomers, @NonNull MaterialCardView searchCard,
      @NonNull SearchView searchViewCustomers, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBarContainer = appBarContainer;
    this.customerDetailView = customerDetailView;
    this.detailContainer = detailContainer;
    this.fabAddCustomer = fabAddCustomer;
    this.layoutEmptyCustomers = layoutEmptyCustomers;
    this.layoutEmptyDetails = layoutEmptyDetails;
    this.recyclerViewCustomers = recyclerViewCustomers;
    this.searchCard = searchCard;
    this.searchViewCustomers = searchViewCustomers;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomerListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation; attaching, when requested, is done by addView afterwards, and
    // a null parent with attachToParent true throws there.
    View root = inflater.inflate(R.layout.activity_customer_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomerListBinding bind(@NonNull View rootView) {
    int id;
    // Optional views are assigned without a break, so their absence never exits this block; only
    // the required lookups further down can break.
    missingId: {
      // Views present only in some layout variants may be null.
      id = R.id.app_bar_container;
      AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.customer_detail_view;
      // Found as a plain View and wrapped by LayoutCustomerDetailPanelBinding.bind only if
      // present; absent, the field is simply null.
      View customerDetailView = ViewBindings.findChildViewById(rootView, id);
      LayoutCustomerDetailPanelBinding customerDetailView1;
      if (customerDetailView != null) {
        customerDetailView1 = LayoutCustomerDetailPanelBinding.bind(customerDetailView);
      } else {
        customerDetailView1 = null;
      }

      id = R.id.detail_container;
      FrameLayout detailContainer = ViewBindings.findChildViewById(rootView, id);

      // From here on, views other than layout_empty_details are required, and a null result breaks
      // to the error path.
      id = R.id.fab_add_customer;
      View fabAddCustomer = ViewBindings.findChildViewById(rootView, id);
      if (fabAddCustomer == null) {
        break missingId;
      }

      id = R.id.layout_empty_customers;
      LinearLayout layoutEmptyCustomers = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyCustomers == null) {
        break missingId;
      }

      id = R.id.layout_empty_details;
      LinearLayout layoutEmptyDetails = ViewBindings.findChildViewById(rootView, id);

      id = R.id.recycler_view_customers;
      RecyclerView recyclerViewCustomers = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewCustomers == null) {
        break missingId;
      }

      id = R.id.search_card;
      MaterialCardView searchCard = ViewBindings.findChildViewById(rootView, id);
      if (searchCard == null) {
        break missingId;
      }

      id = R.id.search_view_customers;
      SearchView searchViewCustomers = ViewBindings.findChildViewById(rootView, id);
      if (searchViewCustomers == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityCustomerListBinding(rootView, appBarContainer, customerDetailView1,
          detailContainer, fabAddCustomer, layoutEmptyCustomers, layoutEmptyDetails,
          recyclerViewCustomers, searchCard, searchViewCustomers, toolbar);
    }
    // id is set before every lookup, including the optional ones, but only required lookups break.
    // The message therefore always names the required view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
