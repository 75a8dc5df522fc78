/*
 * Binds the customer branch edit layout to typed fields: a LinearLayout root with an app bar, a
 * toolbar, five text fields and a save button. Instances come only from bind, reached directly or
 * through inflate. bind resolves all eight child ids in order and throws naming the first one
 * absent, so every public field is non-null once an object exists.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Holds only final references set once, so a binding stays tied to the view tree it was created
 * from; binding another tree needs a fresh call to bind.
 */
public final class ActivityCustomerBranchEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarContainer;

  @NonNull
  public final TextInputEditText editTextBranchNumber;

  @NonNull
  public final TextInputEditText editTextCity;

  @NonNull
  public final TextInputEditText editTextPostalCode;

  @NonNull
  public final TextInputEditText editTextStreet;

  @NonNull
  public final TextInputEditText editTextStreetNumber;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private; its argument order matches the lookup order in bind.
   */
  private ActivityCustomerBranchEditBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarContainer, @NonNull TextInputEditText editTextBranchNumber,
      @NonNull TextInputEditText editTextCity, @NonNull TextInputEditText editTextPostalCode,
      @NonNull TextInputEditText editTextStreet,
      @NonNull TextInputEditText editTextStreetNumber, @NonNull MaterialButton saveButton,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBarContainer = appBarContainer;
    this.editTextBranchNumber = editTextBranchNumber;
    this.editTextCity = editTextCity;
    this.editTextPostalCode = editTextPostalCode;
    this.editTextStreet = editTextStreet;
    this.editTextStreetNumber = editTextStreetNumber;
    this.saveButton = saveButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomerBranchEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout parameters during inflation, and attaching happens through
   * addView, so attachToParent true with a null parent throws NullPointerException.
   */
  @NonNull
  public static ActivityCustomerBranchEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is this layout's own root, which is the tree
    // bind searches.
    View root = inflater.inflate(R.layout.activity_customer_branch_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails with ClassCastException after all lookups succeed if the root is not a LinearLayout, and
   * with NullPointerException naming the id if any child is missing.
   */
  @NonNull
  public static ActivityCustomerBranchEditBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      // Because id is reassigned before each lookup, a break leaves it holding the view not found.
      // For example, it holds R.id.edit_text_city when the layout lacks that field but has the
      // first two.
      id = R.id.app_bar_container;
      AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (appBarContainer == null) {
        break missingId;
      }

      id = R.id.edit_text_branch_number;
      TextInputEditText editTextBranchNumber = ViewBindings.findChildViewById(rootView, id);
      if (editTextBranchNumber == null) {
        break missingId;
      }

      id = R.id.edit_text_city;
      TextInputEditText editTextCity = ViewBindings.findChildViewById(rootView, id);
      if (editTextCity == null) {
        break missingId;
      }

      id = R.id.edit_text_postal_code;
      TextInputEditText editTextPostalCode = ViewBindings.findChildViewById(rootView, id);
      if (editTextPostalCode == null) {
        break missingId;
      }

      id = R.id.edit_text_street;
      TextInputEditText editTextStreet = ViewBindings.findChildViewById(rootView, id);
      if (editTextStreet == null) {
        break missingId;
      }

      id = R.id.edit_text_street_number;
      TextInputEditText editTextStreetNumber = ViewBindings.findChildViewById(rootView, id);
      if (editTextStreetNumber == null) {
        break missingId;
      }

      id = R.id.save_button;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityCustomerBranchEditBinding((LinearLayout) rootView, appBarContainer,
          editTextBranchNumber, editTextCity, editTextPostalCode, editTextStreet,
          editTextStreetNumber, saveButton, toolbar);
    }
    // getResourceName turns the int id back into its package-qualified "id/..." name for the
    // message; the id always comes from R, so it exists in the app's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
