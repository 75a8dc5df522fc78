/*
 * Binds the activity_items_manager layout: a ConstraintLayout root with a toolbar, the item list and
 * an extended floating action button for a new item. inflate builds the tree, and bind assigns the
 * three children to final fields or throws with the first missing id.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class ActivityItemsManagerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton fabAddItem;

  @NonNull
  public final RecyclerView rvItemsManager;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityItemsManagerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ExtendedFloatingActionButton fabAddItem, @NonNull RecyclerView rvItemsManager,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.fabAddItem = fabAddItem;
    this.rvItemsManager = rvItemsManager;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityItemsManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityItemsManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_items_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityItemsManagerBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block; its id is reported below.
    int id;
    missingId: {
      id = R.id.fab_add_item;
      ExtendedFloatingActionButton fabAddItem = ViewBindings.findChildViewById(rootView, id);
      if (fabAddItem == null) {
        break missingId;
      }

      id = R.id.rv_items_manager;
      RecyclerView rvItemsManager = ViewBindings.findChildViewById(rootView, id);
      if (rvItemsManager == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityItemsManagerBinding((ConstraintLayout) rootView, fabAddItem,
          rvItemsManager, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
