/*
 * Wraps one inflated item_report_row layout: a LinearLayout root with two TextViews, tvItemAmount
 * and tvItemName. Both inflate overloads build the view tree and hand it to bind. Code that
 * already holds an inflated view calls bind directly. In every case bind is the only place where
 * the children are found and an instance is built.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;

public final class ItemReportRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvItemAmount;

  @NonNull
  public final TextView tvItemName;

  private ItemReportRowBinding(@NonNull LinearLayout rootView, @NonNull TextView tvItemAmount,
      @NonNull TextView tvItemName) {
    this.rootView = rootView;
    this.tvItemAmount = tvItemAmount;
    this.tvItemName = tvItemName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReportRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReportRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while inflating with attach set to false gives the root layout params that
    // fit parent without adding it. The root is added by hand on the next lines only when asked,
    // so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_report_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReportRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup, so on a break it holds the first child that was not
    // found. For example, if tv_item_amount is present but tv_item_name is absent, the message
    // ends with a name such as com.lanmerix.easycash:id/tv_item_name.
    missingId: {
      id = R.id.tv_item_amount;
      TextView tvItemAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvItemAmount == null) {
        break missingId;
      }

      id = R.id.tv_item_name;
      TextView tvItemName = ViewBindings.findChildViewById(rootView, id);
      if (tvItemName == null) {
        break missingId;
      }

      // This cast assumes the layout's root element is a LinearLayout. Any other root type throws
      // ClassCastException here instead of the missing-id error.
      return new ItemReportRowBinding((LinearLayout) rootView, tvItemAmount, tvItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
