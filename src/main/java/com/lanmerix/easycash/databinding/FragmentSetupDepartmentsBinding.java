/*
 * Gives typed access to the views of the fragment_setup_departments layout: the btnAddCustomDept
 * MaterialButton, three MaterialCheckBox views, the containerCustomDepts LinearLayout and the
 * NestedScrollView root. Every construction path runs through bind, which checks the five children
 * one by one. It throws NullPointerException on the first absent id, so a partial binding is never
 * created.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

public final class FragmentSetupDepartmentsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnAddCustomDept;

  @NonNull
  public final MaterialCheckBox cbGoods13;

  @NonNull
  public final MaterialCheckBox cbGoods24;

  @NonNull
  public final MaterialCheckBox cbServices24;

  /**
   * Held as a plain reference; nothing in this class adds or removes its children.
   */
  @NonNull
  public final LinearLayout containerCustomDepts;

  private FragmentSetupDepartmentsBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnAddCustomDept, @NonNull MaterialCheckBox cbGoods13,
      @NonNull MaterialCheckBox cbGoods24, @NonNull MaterialCheckBox cbServices24,
      @NonNull LinearLayout containerCustomDepts) {
    this.rootView = rootView;
    this.btnAddCustomDept = btnAddCustomDept;
    this.cbGoods13 = cbGoods13;
    this.cbGoods24 = cbGoods24;
    this.cbServices24 = cbServices24;
    this.containerCustomDepts = containerCustomDepts;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSetupDepartmentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSetupDepartmentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater resolve the root's layout
    // params against parent without attaching it yet.
    View root = inflater.inflate(R.layout.fragment_setup_departments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSetupDepartmentsBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id left at the failing resource, skipping
    // construction entirely.
    missingId: {
      id = R.id.btn_add_custom_dept;
      MaterialButton btnAddCustomDept = ViewBindings.findChildViewById(rootView, id);
      if (btnAddCustomDept == null) {
        break missingId;
      }

      id = R.id.cb_goods_13;
      MaterialCheckBox cbGoods13 = ViewBindings.findChildViewById(rootView, id);
      if (cbGoods13 == null) {
        break missingId;
      }

      id = R.id.cb_goods_24;
      MaterialCheckBox cbGoods24 = ViewBindings.findChildViewById(rootView, id);
      if (cbGoods24 == null) {
        break missingId;
      }

      id = R.id.cb_services_24;
      MaterialCheckBox cbServices24 = ViewBindings.findChildViewById(rootView, id);
      if (cbServices24 == null) {
        break missingId;
      }

      id = R.id.container_custom_depts;
      LinearLayout containerCustomDepts = ViewBindings.findChildViewById(rootView, id);
      if (containerCustomDepts == null) {
        break missingId;
      }

      // The cast requires the layout root to be a NestedScrollView, matching the type getRoot
      // returns.
      return new FragmentSetupDepartmentsBinding((NestedScrollView) rootView, btnAddCustomDept,
          cbGoods13, cbGoods24, cbServices24, containerCustomDepts);
    }
    // Example: with btn_add_custom_dept and cb_goods_13 present but cb_goods_24 absent, the break
    // leaves id at R.id.cb_goods_24, and the exception text ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
