/*
 * Binds the dialog_edit_cart_item layout to typed fields: save and cancel buttons, plus and minus
 * quantity buttons, three input cards with price, discount and quantity text, a notes field, a
 * keypad of digit, dot and back keys, and labels for item name, price and the gross and net
 * totals. inflate turns the layout into views and passes the root to bind, which looks up every
 * field in a fixed order and either builds the binding or throws. The binding holds no state
 * beyond these final references, so one instance stays tied to one inflated view tree.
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
import com.google.android.material.textfield.TextInputEditText;

public final class DialogEditCartItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it receives to LinearLayout, so a root of any other
   * type ends in ClassCastException rather than the missing-view error.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnMinusQty;

  @NonNull
  public final MaterialButton btnPlusQty;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final MaterialCardView cardInputDiscount;

  @NonNull
  public final MaterialCardView cardInputPrice;

  @NonNull
  public final MaterialCardView cardInputQty;

  /**
   * etDiscount, etPrice and etQuantity are declared as TextView despite the et prefix, so callers
   * get only TextView methods on them; etNotes is the only TextInputEditText in this binding.
   */
  @NonNull
  public final TextView etDiscount;

  @NonNull
  public final TextInputEditText etNotes;

  @NonNull
  public final TextView etPrice;

  @NonNull
  public final TextView etQuantity;

  /**
   * key0 through key9, keyBack and keyDot are twelve separate button fields with no array or list
   * over them, so code that handles every key must name each one.
   */
  @NonNull
  public final MaterialButton key0;

  @NonNull
  public final MaterialButton key1;

  @NonNull
  public final MaterialButton key2;

  @NonNull
  public final MaterialButton key3;

  @NonNull
  public final MaterialButton key4;

  @NonNull
  public final MaterialButton key5;

  @NonNull
  public final MaterialButton key6;

  @NonNull
  public final MaterialButton key7;

  @NonNull
  public final MaterialButton key8;

  @NonNull
  public final MaterialButton key9;

  @NonNull
  public final MaterialButton keyBack;

  @NonNull
  public final MaterialButton keyDot;

  /**
   * Typed as LinearLayout, the same type as rootView, but it is a separate child found by its own
   * ID in bind, not the root.
   */
  @NonNull
  public final LinearLayout layoutCustomKeypad;

  @NonNull
  public final TextView tvItemName;

  @NonNull
  public final TextView tvPriceLabel;

  /**
   * The gross and net total labels are plain TextView fields; nothing in this binding computes
   * them or links them to the price, quantity or discount views.
   */
  @NonNull
  public final TextView tvTotalGrossDisplay;

  @NonNull
  public final TextView tvTotalNetDisplay;

  private DialogEditCartItemBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnMinusQty,
      @NonNull MaterialButton btnPlusQty, @NonNull MaterialButton btnSave,
      @NonNull MaterialCardView cardInputDiscount, @NonNull MaterialCardView cardInputPrice,
      @NonNull MaterialCardView cardInputQty, @NonNull TextView etDiscount,
      @NonNull TextInputEditText etNotes, @NonNull TextView etPrice, @NonNull TextView etQuantity,
      @NonNull MaterialButton key0, @NonNull MaterialButton key1, @NonNull MaterialButton key2,
      @NonNull MaterialButton key3, @NonNull MaterialButton key4, @NonNull MaterialButton key5,
      @NonNull MaterialButton key6, @NonNull MaterialButton key7, @NonNull MaterialButton key8,
      @NonNull MaterialButton key9, @NonNull MaterialButton keyBack, @NonNull MaterialButton keyDot,
      @NonNull LinearLayout layoutCustomKeypad, @NonNull TextView tvItemName,
      @NonNull TextView tvPriceLabel, @NonNull TextView tvTotalGrossDisplay,
      @NonNull TextView tvTotalNetDisplay) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnMinusQty = btnMinusQty;
    this.btnPlusQty = btnPlusQty;
    this.btnSave = btnSave;
    this.cardInputDiscount = cardInputDiscount;
    this.cardInputPrice = cardInputPrice;
    this.cardInputQty = cardInputQty;
    this.etDiscount = etDiscount;
    this.etNotes = etNotes;
    this.etPrice = etPrice;
    this.etQuantity = etQuantity;
    this.key0 = key0;
    this.key1 = key1;
    this.key2 = key2;
    this.key3 = key3;
    this.key4 = key4;
    this.key5 = key5;
    this.key6 = key6;
    this.key7 = key7;
    this.key8 = key8;
    this.key9 = key9;
    this.keyBack = keyBack;
    this.keyDot = keyDot;
    this.layoutCustomKeypad = layoutCustomKeypad;
    this.tvItemName = tvItemName;
    this.tvPriceLabel = tvPriceLabel;
    this.tvTotalGrossDisplay = tvTotalGrossDisplay;
    this.tvTotalNetDisplay = tvTotalNetDisplay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditCartItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params from a
    // container; the caller must add it somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditCartItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with false gives the root layout params from parent without adding
    // it; the addView below does the adding, so a true attachToParent only works when parent is
    // non-null.
    View root = inflater.inflate(R.layout.dialog_edit_cart_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditCartItemBinding bind(@NonNull View rootView) {
    // id is set before every lookup, so when one returns null and control breaks out of the
    // labelled block, id still holds that view's ID for the message after it.
    int id;
    missingId: {
      // Lookups run in alphabetical order of ID name, from btn_cancel to tv_total_net_display; if
      // several views are absent, only the first in this order is reported.
      id = R.id.btn_cancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_minus_qty;
      MaterialButton btnMinusQty = ViewBindings.findChildViewById(rootView, id);
      if (btnMinusQty == null) {
        break missingId;
      }

      id = R.id.btn_plus_qty;
      MaterialButton btnPlusQty = ViewBindings.findChildViewById(rootView, id);
      if (btnPlusQty == null) {
        break missingId;
      }

      id = R.id.btn_save;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.card_input_discount;
      MaterialCardView cardInputDiscount = ViewBindings.findChildViewById(rootView, id);
      if (cardInputDiscount == null) {
        break missingId;
      }

      id = R.id.card_input_price;
      MaterialCardView cardInputPrice = ViewBindings.findChildViewById(rootView, id);
      if (cardInputPrice == null) {
        break missingId;
      }

      id = R.id.card_input_qty;
      MaterialCardView cardInputQty = ViewBindings.findChildViewById(rootView, id);
      if (cardInputQty == null) {
        break missingId;
      }

      id = R.id.et_discount;
      TextView etDiscount = ViewBindings.findChildViewById(rootView, id);
      if (etDiscount == null) {
        break missingId;
      }

      id = R.id.et_notes;
      TextInputEditText etNotes = ViewBindings.findChildViewById(rootView, id);
      if (etNotes == null) {
        break missingId;
      }

      id = R.id.et_price;
      TextView etPrice = ViewBindings.findChildViewById(rootView, id);
      if (etPrice == null) {
        break missingId;
      }

      id = R.id.et_quantity;
      TextView etQuantity = ViewBindings.findChildViewById(rootView, id);
      if (etQuantity == null) {
        break missingId;
      }

      // Each digit key has its own lookup; a layout lacking key_5, for example, fails there after
      // key_0 to key_4 were found, and those found views are dropped along with the exception.
      id = R.id.key_0;
      MaterialButton key0 = ViewBindings.findChildViewById(rootView, id);
      if (key0 == null) {
        break missingId;
      }

      id = R.id.key_1;
      MaterialButton key1 = ViewBindings.findChildViewById(rootView, id);
      if (key1 == null) {
        break missingId;
      }

      id = R.id.key_2;
      MaterialButton key2 = ViewBindings.findChildViewById(rootView, id);
      if (key2 == null) {
        break missingId;
      }

      id = R.id.key_3;
      MaterialButton key3 = ViewBindings.findChildViewById(rootView, id);
      if (key3 == null) {
        break missingId;
      }

      id = R.id.key_4;
      MaterialButton key4 = ViewBindings.findChildViewById(rootView, id);
      if (key4 == null) {
        break missingId;
      }

      id = R.id.key_5;
      MaterialButton key5 = ViewBindings.findChildViewById(rootView, id);
      if (key5 == null) {
        break missingId;
      }

      id = R.id.key_6;
      MaterialButton key6 = ViewBindings.findChildViewById(rootView, id);
      if (key6 == null) {
        break missingId;
      }

      id = R.id.key_7;
      MaterialButton key7 = ViewBindings.findChildViewById(rootView, id);
      if (key7 == null) {
        break missingId;
      }

      id = R.id.key_8;
      MaterialButton key8 = ViewBindings.findChildViewById(rootView, id);
      if (key8 == null) {
        break missingId;
      }

      id = R.id.key_9;
      MaterialButton key9 = ViewBindings.findChildViewById(rootView, id);
      if (key9 == null) {
        break missingId;
      }

      id = R.id.key_back;
      MaterialButton keyBack = ViewBindings.findChildViewById(rootView, id);
      if (keyBack == null) {
        break missingId;
      }

      id = R.id.key_dot;
      MaterialButton keyDot = ViewBindings.findChildViewById(rootView, id);
      if (keyDot == null) {
        break missingId;
      }

      id = R.id.layout_custom_keypad;
      LinearLayout layoutCustomKeypad = ViewBindings.findChildViewById(rootView, id);
      if (layoutCustomKeypad == null) {
        break missingId;
      }

      id = R.id.tv_item_name;
      TextView tvItemName = ViewBindings.findChildViewById(rootView, id);
      if (tvItemName == null) {
        break missingId;
      }

      id = R.id.tv_price_label;
      TextView tvPriceLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceLabel == null) {
        break missingId;
      }

      id = R.id.tv_total_gross_display;
      TextView tvTotalGrossDisplay = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalGrossDisplay == null) {
        break missingId;
      }

      id = R.id.tv_total_net_display;
      TextView tvTotalNetDisplay = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalNetDisplay == null) {
        break missingId;
      }

      // Reached only when all 28 lookups succeeded; the cast of rootView to LinearLayout happens
      // here, after the lookups, so a missing view is reported before a wrong root type.
      return new DialogEditCartItemBinding((LinearLayout) rootView, btnCancel, btnMinusQty,
          btnPlusQty, btnSave, cardInputDiscount, cardInputPrice, cardInputQty, etDiscount, etNotes,
          etPrice, etQuantity, key0, key1, key2, key3, key4, key5, key6, key7, key8, key9, keyBack,
          keyDot, layoutCustomKeypad, tvItemName, tvPriceLabel, tvTotalGrossDisplay,
          tvTotalNetDisplay);
    }
    // getResourceName turns the failed int ID into its full resource name with package, type and
    // entry, so the exception text names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
