/*
 * Binds the activity_user_list layout, a ConstraintLayout containing an app bar, a toolbar, a
 * RecyclerView for users and an extended floating action button. inflate produces the tree, and
 * bind assigns the four children to final fields or throws with the first missing id.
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
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class ActivityUserListBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout to match the layout's root; bind casts to this type, so a root of a
   * different class throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarContainer;

  @NonNull
  public final ExtendedFloatingActionButton fabAddUser;

  @NonNull
  public final RecyclerView recyclerViewUsers;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityUserListBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarContainer,
      @NonNull ExtendedFloatingActionButton fabAddUser,
      @NonNull RecyclerView recyclerViewUsers, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBarContainer = appBarContainer;
    this.fabAddUser = fabAddUser;
    this.recyclerViewUsers = recyclerViewUsers;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false here. When parent is present, it only shapes the root's
    // layout params before the optional manual addView.
    View root = inflater.inflate(R.layout.activity_user_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The block exits normally only through the return; every break carries the id of the view
    // that could not be found.
    missingId: {
      id = R.id.app_bar_container;
      AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (appBarContainer == null) {
        break missingId;
      }

      id = R.id.fab_add_user;
      ExtendedFloatingActionButton fabAddUser = ViewBindings.findChildViewById(rootView, id);
      if (fabAddUser == null) {
        break missingId;
      }

      id = R.id.recycler_view_users;
      RecyclerView recyclerViewUsers = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewUsers == null) {
        break missingId;
      }

      // The toolbar id constant also appears in other bindings, but the search is confined to this
      // root's tree, so other layouts using the same id do not interfere.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityUserListBinding((ConstraintLayout) rootView, appBarContainer, fabAddUser,
          recyclerViewUsers, toolbar);
    }
    // If fab_add_user were absent, id would still hold that value here, giving a message that
    // names fab_add_user.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
