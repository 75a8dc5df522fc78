/*
 * Wraps the item_department_button layout, a FrameLayout root around a single button, in a typed
 * holder. inflate creates the views and calls bind, which finds the button by id and returns the
 * holder, or throws naming the id when it is missing.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.button.MaterialButton;

public final class ItemDepartmentButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnDepartment;

  private ItemDepartmentButtonBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnDepartment) {
    this.rootView = rootView;
    this.btnDepartment = btnDepartment;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDepartmentButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDepartmentButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; attaching is done below.
    View root = inflater.inflate(R.layout.item_department_button, parent, false);
    // Requires a non-null parent when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDepartmentButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_department;
      MaterialButton btnDepartment = ViewBindings.findChildViewById(rootView, id);
      if (btnDepartment == null) {
        break missingId;
      }

      // Runs only when the button was found; the cast requires the layout's root element to be a
      // FrameLayout.
      return new ItemDepartmentButtonBinding((FrameLayout) rootView, btnDepartment);
    }
    // Reached only when btn_department is missing; id still holds R.id.btn_department, so that
    // full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
