/*
 * Wraps the item_catalog layout in a holder with a card root and four text views. The inflate
 * overloads create the views and delegate to bind, which looks up each text view by id and returns
 * the holder only when all four exist. A missing view ends the lookups early and becomes a
 * NullPointerException that names its resource.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemCatalogBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tvItemBarcode;

  @NonNull
  public final TextView tvItemGroup;

  @NonNull
  public final TextView tvItemName;

  @NonNull
  public final TextView tvItemPrice;

  /**
   * Stores the resolved views unchanged; bind guarantees that none of them is null.
   */
  private ItemCatalogBinding(@NonNull MaterialCardView rootView, @NonNull TextView tvItemBarcode,
      @NonNull TextView tvItemGroup, @NonNull TextView tvItemName, @NonNull TextView tvItemPrice) {
    this.rootView = rootView;
    this.tvItemBarcode = tvItemBarcode;
    this.tvItemGroup = tvItemGroup;
    this.tvItemName = tvItemName;
    this.tvItemPrice = tvItemPrice;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCatalogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCatalogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater; when attachToParent is true the root is added to parent below,
    // which must then be non-null.
    View root = inflater.inflate(R.layout.item_catalog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCatalogBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id being searched, so the error path after the block knows which view
    // failed.
    missingId: {
      id = R.id.tv_item_barcode;
      TextView tvItemBarcode = ViewBindings.findChildViewById(rootView, id);
      if (tvItemBarcode == null) {
        break missingId;
      }

      id = R.id.tv_item_group;
      TextView tvItemGroup = ViewBindings.findChildViewById(rootView, id);
      if (tvItemGroup == null) {
        break missingId;
      }

      id = R.id.tv_item_name;
      TextView tvItemName = ViewBindings.findChildViewById(rootView, id);
      if (tvItemName == null) {
        break missingId;
      }

      // Last lookup; after it succeeds the block returns and the throw below is skipped.
      id = R.id.tv_item_price;
      TextView tvItemPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvItemPrice == null) {
        break missingId;
      }

      // The cast only succeeds when the root element of item_catalog is a MaterialCardView.
      return new ItemCatalogBinding((MaterialCardView) rootView, tvItemBarcode, tvItemGroup,
          tvItemName, tvItemPrice);
    }
    // Example: if tv_item_group is missing, tv_item_barcode was found first, id equals
    // R.id.tv_item_group, and its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
