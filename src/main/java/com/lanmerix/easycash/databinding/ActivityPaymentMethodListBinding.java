/*
 * Binds the activity_payment_method_list layout: a ConstraintLayout root with a toolbar, the list of
 * payment methods and an extended floating action button that adds one. inflate builds the tree,
 * and bind assigns the three children to final fields or throws with the first missing id.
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

/**
 * One instance per inflated activity_payment_method_list tree, with its three children cached in
 * final fields.
 */
public final class ActivityPaymentMethodListBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which returns it typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton fabAddPaymentMethod;

  @NonNull
  public final RecyclerView recyclerViewPaymentMethods;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Only bind calls this, after every lookup has returned a view, which is what makes the NonNull
   * annotations hold.
   */
  private ActivityPaymentMethodListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ExtendedFloatingActionButton fabAddPaymentMethod,
      @NonNull RecyclerView recyclerViewPaymentMethods, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.fabAddPaymentMethod = fabAddPaymentMethod;
    this.recyclerViewPaymentMethods = recyclerViewPaymentMethods;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPaymentMethodListBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for an unattached root with no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaymentMethodListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding afterwards keeps root pointing at the
    // layout's own root rather than the parent; passing true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_payment_method_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPaymentMethodListBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block; its id is reported below.
    int id;
    missingId: {
      // The fab id is checked first, so it is the one named when it and the others are all absent.
      id = R.id.fab_add_payment_method;
      ExtendedFloatingActionButton fabAddPaymentMethod = ViewBindings.findChildViewById(rootView, id);
      if (fabAddPaymentMethod == null) {
        break missingId;
      }

      id = R.id.recycler_view_payment_methods;
      RecyclerView recyclerViewPaymentMethods = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPaymentMethods == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout's root is not a ConstraintLayout.
      return new ActivityPaymentMethodListBinding((ConstraintLayout) rootView, fabAddPaymentMethod,
          recyclerViewPaymentMethods, toolbar);
    }
    // The resource name in package:type/name form makes the thrown message name the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
