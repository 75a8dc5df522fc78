/*
 * Binds a layout whose root is itself the header TextView, so there are no children to search and
 * no missing-id path.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanmerix.easycash.R;

public final class ItemHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvHeader;

  private ItemHeaderBinding(@NonNull TextView rootView, @NonNull TextView tvHeader) {
    this.rootView = rootView;
    this.tvHeader = tvHeader;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHeaderBinding bind(@NonNull View rootView) {
    // The explicit check is needed because casting null succeeds in Java; without it a null root
    // would give a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // tvHeader and the root are the same object. A root of any other type throws
    // ClassCastException.
    TextView tvHeader = (TextView) rootView;

    return new ItemHeaderBinding((TextView) rootView, tvHeader);
  }
}
