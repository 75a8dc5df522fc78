/*
 * Binds an item_setup_dept MaterialCardView that holds an ImageButton, btnRemoveDept, and a
 * TextView, tvDeptName. Either inflate overload builds the tree and passes it to bind. bind checks
 * that both children exist and stops with an exception naming the first one it cannot find. A
 * returned binding therefore always has both references filled.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemSetupDeptBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * The binding registers no listener on this button. Any click behaviour has to be set by the
   * caller on this reference.
   */
  @NonNull
  public final ImageButton btnRemoveDept;

  @NonNull
  public final TextView tvDeptName;

  private ItemSetupDeptBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton btnRemoveDept, @NonNull TextView tvDeptName) {
    this.rootView = rootView;
    this.btnRemoveDept = btnRemoveDept;
    this.tvDeptName = tvDeptName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSetupDeptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSetupDeptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The card is attached to parent only through the explicit addView below, so passing
    // attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.item_setup_dept, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSetupDeptBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The button is searched before the name text, so a layout missing both children reports
    // btn_remove_dept rather than tv_dept_name.
    missingId: {
      id = R.id.btn_remove_dept;
      ImageButton btnRemoveDept = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveDept == null) {
        break missingId;
      }

      id = R.id.tv_dept_name;
      TextView tvDeptName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeptName == null) {
        break missingId;
      }

      // The root cast must match the layout's root element, a MaterialCardView. Otherwise
      // ClassCastException is thrown instead of the missing-id error.
      return new ItemSetupDeptBinding((MaterialCardView) rootView, btnRemoveDept, tvDeptName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
