/*
 * Binds the activity_items_catalog layout: a LinearLayout root with a toolbar, a search view, a tab
 * row of item groups, the item list and an empty-state container. inflate builds the tree and
 * passes its root to bind, which finds all five views by id or throws naming the first one absent.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

/**
 * Each instance wraps one inflated tree; its fields are fixed at bind time and never looked up
 * again.
 */
public final class ActivityItemsCatalogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field is non-null once built, since bind calls the constructor only after each
   * lookup has succeeded.
   */
  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final TabLayout tabLayoutGroups;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so bind is the only way to get an instance and the null checks cannot be skipped.
   */
  private ActivityItemsCatalogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutEmpty, @NonNull RecyclerView rvItems,
      @NonNull SearchView searchView, @NonNull TabLayout tabLayoutGroups,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.layoutEmpty = layoutEmpty;
    this.rvItems = rvItems;
    this.searchView = searchView;
    this.tabLayoutGroups = tabLayoutGroups;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityItemsCatalogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout parameters from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityItemsCatalogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so bind always receives the layout's own root; with attachToParent
    // true the view is added by hand, and a null parent then throws NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.activity_items_catalog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityItemsCatalogBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block; its id is reported below.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are absent the message names the earliest
      // one, layout_empty first.
      id = R.id.layout_empty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.search_view;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.tab_layout_groups;
      TabLayout tabLayoutGroups = ViewBindings.findChildViewById(rootView, id);
      if (tabLayoutGroups == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; another root type throws
      // ClassCastException here.
      return new ActivityItemsCatalogBinding((LinearLayout) rootView, layoutEmpty, rvItems,
          searchView, tabLayoutGroups, toolbar);
    }
    // getResourceName gives the full package:type/name form of the id, so the message names the
    // view as it appears in the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
