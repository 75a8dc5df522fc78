/*
 * Binds the document-type selection card: one indicator image and five text views under a
 * MaterialCardView root. inflate creates the tree, optionally adds it to a parent, and always
 * delegates to bind. bind finds each child by id in a fixed order and builds the binding only when
 * all six exist; otherwise it throws an exception that names the missing resource.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemDocumentTypeSelectionBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView ivTypeIndicator;

  @NonNull
  public final TextView tvCode;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvNextNumber;

  @NonNull
  public final TextView tvSeries;

  @NonNull
  public final TextView tvTypeBadge;

  private ItemDocumentTypeSelectionBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView ivTypeIndicator, @NonNull TextView tvCode, @NonNull TextView tvName,
      @NonNull TextView tvNextNumber, @NonNull TextView tvSeries, @NonNull TextView tvTypeBadge) {
    this.rootView = rootView;
    this.ivTypeIndicator = ivTypeIndicator;
    this.tvCode = tvCode;
    this.tvName = tvName;
    this.tvNextNumber = tvNextNumber;
    this.tvSeries = tvSeries;
    this.tvTypeBadge = tvTypeBadge;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDocumentTypeSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attachment, for callers that place the view
    // themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDocumentTypeSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attachToRoot is false so the view is never
    // added twice. Attaching needs a non-null parent, because addView is called on it directly.
    View root = inflater.inflate(R.layout.item_document_type_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDocumentTypeSelectionBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before every lookup. After a break it still holds the id whose search
    // returned null, and that id is turned into a resource name below.
    missingId: {
      id = R.id.iv_type_indicator;
      ImageView ivTypeIndicator = ViewBindings.findChildViewById(rootView, id);
      if (ivTypeIndicator == null) {
        break missingId;
      }

      id = R.id.tv_code;
      TextView tvCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCode == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_next_number;
      TextView tvNextNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvNextNumber == null) {
        break missingId;
      }

      id = R.id.tv_series;
      TextView tvSeries = ViewBindings.findChildViewById(rootView, id);
      if (tvSeries == null) {
        break missingId;
      }

      // This is the last of the six lookups; reaching the return means every field below is
      // non-null, as the annotations promise.
      id = R.id.tv_type_badge;
      TextView tvTypeBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvTypeBadge == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a MaterialCardView, even
      // though all the children were found.
      return new ItemDocumentTypeSelectionBinding((MaterialCardView) rootView, ivTypeIndicator,
          tvCode, tvName, tvNextNumber, tvSeries, tvTypeBadge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
