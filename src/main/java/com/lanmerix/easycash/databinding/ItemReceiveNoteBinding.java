/*
 * Binds a receive-note row card with minus, plus and remove buttons, a notes text field with its
 * input layout, and three text views. The inflate overloads create the view tree and always end in
 * bind. bind resolves all eight children by id in alphabetical field order and builds the binding
 * only if each one is present. Otherwise it throws with the first missing resource name, so a
 * caller never gets a partial binding.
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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ItemReceiveNoteBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnMinus;

  @NonNull
  public final MaterialButton btnPlus;

  @NonNull
  public final MaterialButton btnRemove;

  @NonNull
  public final TextInputEditText etNotes;

  @NonNull
  public final TextInputLayout tilNotes;

  @NonNull
  public final TextView tvDispatchedQty;

  @NonNull
  public final TextView tvItemName;

  @NonNull
  public final TextView tvQuantity;

  private ItemReceiveNoteBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnMinus, @NonNull MaterialButton btnPlus,
      @NonNull MaterialButton btnRemove, @NonNull TextInputEditText etNotes,
      @NonNull TextInputLayout tilNotes, @NonNull TextView tvDispatchedQty,
      @NonNull TextView tvItemName, @NonNull TextView tvQuantity) {
    this.rootView = rootView;
    this.btnMinus = btnMinus;
    this.btnPlus = btnPlus;
    this.btnRemove = btnRemove;
    this.etNotes = etNotes;
    this.tilNotes = tilNotes;
    this.tvDispatchedQty = tvDispatchedQty;
    this.tvItemName = tvItemName;
    this.tvQuantity = tvQuantity;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReceiveNoteBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, leaving the card without container layout params until it
    // is added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReceiveNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params, and attachToRoot stays false so the view is added only
    // once, by addView. That path requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_receive_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReceiveNoteBinding bind(@NonNull View rootView) {
    int id;
    // Each of the eight lookups assigns id before testing for null. A break therefore leaves id
    // naming the child that was not found; later children are never searched.
    missingId: {
      id = R.id.btn_minus;
      MaterialButton btnMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnMinus == null) {
        break missingId;
      }

      id = R.id.btn_plus;
      MaterialButton btnPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnPlus == null) {
        break missingId;
      }

      id = R.id.btn_remove;
      MaterialButton btnRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnRemove == null) {
        break missingId;
      }

      id = R.id.et_notes;
      TextInputEditText etNotes = ViewBindings.findChildViewById(rootView, id);
      if (etNotes == null) {
        break missingId;
      }

      // tilNotes and etNotes are found by separate ids and stored as separate fields; both must
      // exist for bind to succeed.
      id = R.id.til_notes;
      TextInputLayout tilNotes = ViewBindings.findChildViewById(rootView, id);
      if (tilNotes == null) {
        break missingId;
      }

      id = R.id.tv_dispatched_qty;
      TextView tvDispatchedQty = ViewBindings.findChildViewById(rootView, id);
      if (tvDispatchedQty == null) {
        break missingId;
      }

      id = R.id.tv_item_name;
      TextView tvItemName = ViewBindings.findChildViewById(rootView, id);
      if (tvItemName == null) {
        break missingId;
      }

      id = R.id.tv_quantity;
      TextView tvQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvQuantity == null) {
        break missingId;
      }

      // All eight children were found, but the layout root must still be a MaterialCardView or
      // this cast throws ClassCastException.
      return new ItemReceiveNoteBinding((MaterialCardView) rootView, btnMinus, btnPlus, btnRemove,
          etNotes, tilNotes, tvDispatchedQty, tvItemName, tvQuantity);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
