/*
 * Binds the item_cart layout, whose root is a card, to nine typed child views: a remove button, a
 * nested card, a linear container and six text views. A caller either inflates through one of the
 * inflate overloads or hands an already inflated view to bind. Both routes end in bind, which
 * fetches the children by id one at a time in a fixed order. The holder is built only when all
 * nine are found; otherwise the first missing id decides the exception message.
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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class ItemCartBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnRemoveItem;

  /**
   * A second card, nested inside the root card and reached through its own id.
   */
  @NonNull
  public final MaterialCardView qtyContainer;

  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public final TextView tvCartItemDiscount;

  @NonNull
  public final TextView tvCartItemName;

  @NonNull
  public final TextView tvCartItemNotes;

  @NonNull
  public final TextView tvCartItemQty;

  @NonNull
  public final TextView tvCartItemTotalAmount;

  @NonNull
  public final TextView tvCartItemUnitPrice;

  /**
   * Takes children that are already resolved and does no lookup or null check, which is why only
   * bind calls it.
   */
  private ItemCartBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnRemoveItem, @NonNull MaterialCardView qtyContainer,
      @NonNull LinearLayout textContainer, @NonNull TextView tvCartItemDiscount,
      @NonNull TextView tvCartItemName, @NonNull TextView tvCartItemNotes,
      @NonNull TextView tvCartItemQty, @NonNull TextView tvCartItemTotalAmount,
      @NonNull TextView tvCartItemUnitPrice) {
    this.rootView = rootView;
    this.btnRemoveItem = btnRemoveItem;
    this.qtyContainer = qtyContainer;
    this.textContainer = textContainer;
    this.tvCartItemDiscount = tvCartItemDiscount;
    this.tvCartItemName = tvCartItemName;
    this.tvCartItemNotes = tvCartItemNotes;
    this.tvCartItemQty = tvCartItemQty;
    this.tvCartItemTotalAmount = tvCartItemTotalAmount;
    this.tvCartItemUnitPrice = tvCartItemUnitPrice;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    // Returns the card root that bind received, so callers can add it to a container or hand it to
    // a list holder.
    return rootView;
  }

  @NonNull
  public static ItemCartBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached; attaching is a separate step, so both the attached and detached
    // cases share the same bind call below.
    View root = inflater.inflate(R.layout.item_cart, parent, false);
    // With a true flag the parent must not be null, as addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCartBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the shared error path below,
    // skipping the lookups after it.
    missingId: {
      // Lookups run in this order; reordering them changes which id is reported when several views
      // are missing.
      id = R.id.btn_remove_item;
      MaterialButton btnRemoveItem = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveItem == null) {
        break missingId;
      }

      id = R.id.qty_container;
      MaterialCardView qtyContainer = ViewBindings.findChildViewById(rootView, id);
      if (qtyContainer == null) {
        break missingId;
      }

      id = R.id.text_container;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.tv_cart_item_discount;
      TextView tvCartItemDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvCartItemDiscount == null) {
        break missingId;
      }

      id = R.id.tv_cart_item_name;
      TextView tvCartItemName = ViewBindings.findChildViewById(rootView, id);
      if (tvCartItemName == null) {
        break missingId;
      }

      id = R.id.tv_cart_item_notes;
      TextView tvCartItemNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvCartItemNotes == null) {
        break missingId;
      }

      id = R.id.tv_cart_item_qty;
      TextView tvCartItemQty = ViewBindings.findChildViewById(rootView, id);
      if (tvCartItemQty == null) {
        break missingId;
      }

      id = R.id.tv_cart_item_total_amount;
      TextView tvCartItemTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvCartItemTotalAmount == null) {
        break missingId;
      }

      id = R.id.tv_cart_item_unit_price;
      TextView tvCartItemUnitPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvCartItemUnitPrice == null) {
        break missingId;
      }

      // Runs only when all nine lookups succeeded; the cast requires the layout's root element to
      // be a MaterialCardView.
      return new ItemCartBinding((MaterialCardView) rootView, btnRemoveItem, qtyContainer,
          textContainer, tvCartItemDiscount, tvCartItemName, tvCartItemNotes, tvCartItemQty,
          tvCartItemTotalAmount, tvCartItemUnitPrice);
    }
    // Example: if tv_cart_item_qty and tv_cart_item_unit_price are both absent, the search stops
    // at tv_cart_item_qty, so only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
