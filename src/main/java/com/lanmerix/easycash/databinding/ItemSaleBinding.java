/*
 * Binds a sale list card, a MaterialCardView. Its children show a date, a document number and
 * type, a mark, a payment method, a sync status and a total, plus a plain View named
 * viewSaleStatusIndicator. inflate creates the item_sale tree, and bind resolves all eight
 * children in one pass. Callers can then fill each one through a final, non-null public field
 * without further lookups. Any layout missing one of these ids fails at bind time, not when a
 * field is first used.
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

public final class ItemSaleBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tvSaleDate;

  @NonNull
  public final TextView tvSaleDocumentNumber;

  @NonNull
  public final TextView tvSaleDocumentType;

  @NonNull
  public final TextView tvSaleMark;

  @NonNull
  public final TextView tvSalePaymentMethod;

  @NonNull
  public final TextView tvSaleSyncStatus;

  @NonNull
  public final TextView tvSaleTotal;

  /**
   * Typed only as View, so callers get the plain View API on it, such as background or visibility,
   * and need a cast for anything more specific.
   */
  @NonNull
  public final View viewSaleStatusIndicator;

  private ItemSaleBinding(@NonNull MaterialCardView rootView, @NonNull TextView tvSaleDate,
      @NonNull TextView tvSaleDocumentNumber, @NonNull TextView tvSaleDocumentType,
      @NonNull TextView tvSaleMark, @NonNull TextView tvSalePaymentMethod,
      @NonNull TextView tvSaleSyncStatus, @NonNull TextView tvSaleTotal,
      @NonNull View viewSaleStatusIndicator) {
    this.rootView = rootView;
    this.tvSaleDate = tvSaleDate;
    this.tvSaleDocumentNumber = tvSaleDocumentNumber;
    this.tvSaleDocumentType = tvSaleDocumentType;
    this.tvSaleMark = tvSaleMark;
    this.tvSalePaymentMethod = tvSalePaymentMethod;
    this.tvSaleSyncStatus = tvSaleSyncStatus;
    this.tvSaleTotal = tvSaleTotal;
    this.viewSaleStatusIndicator = viewSaleStatusIndicator;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSaleBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the card is not attached and has no container-derived layout params
    // until some ViewGroup adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSaleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the card's layout params match the
    // container. attachToParent then decides on the next line whether it is actually added, and it
    // needs a non-null parent when true.
    View root = inflater.inflate(R.layout.item_sale, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSaleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The eight lookups run in field order and stop at the first null, so later ids are never
    // searched. For example, if only tv_sale_mark is missing, the payment method, sync status,
    // total and indicator lookups are skipped, and the thrown message names tv_sale_mark.
    missingId: {
      id = R.id.tv_sale_date;
      TextView tvSaleDate = ViewBindings.findChildViewById(rootView, id);
      if (tvSaleDate == null) {
        break missingId;
      }

      id = R.id.tv_sale_document_number;
      TextView tvSaleDocumentNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvSaleDocumentNumber == null) {
        break missingId;
      }

      id = R.id.tv_sale_document_type;
      TextView tvSaleDocumentType = ViewBindings.findChildViewById(rootView, id);
      if (tvSaleDocumentType == null) {
        break missingId;
      }

      id = R.id.tv_sale_mark;
      TextView tvSaleMark = ViewBindings.findChildViewById(rootView, id);
      if (tvSaleMark == null) {
        break missingId;
      }

      id = R.id.tv_sale_payment_method;
      TextView tvSalePaymentMethod = ViewBindings.findChildViewById(rootView, id);
      if (tvSalePaymentMethod == null) {
        break missingId;
      }

      id = R.id.tv_sale_sync_status;
      TextView tvSaleSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSaleSyncStatus == null) {
        break missingId;
      }

      id = R.id.tv_sale_total;
      TextView tvSaleTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvSaleTotal == null) {
        break missingId;
      }

      id = R.id.view_sale_status_indicator;
      View viewSaleStatusIndicator = ViewBindings.findChildViewById(rootView, id);
      if (viewSaleStatusIndicator == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeeded. The cast requires the layout's root
      // element to be a MaterialCardView.
      return new ItemSaleBinding((MaterialCardView) rootView, tvSaleDate, tvSaleDocumentNumber,
          tvSaleDocumentType, tvSaleMark, tvSalePaymentMethod, tvSaleSyncStatus, tvSaleTotal,
          viewSaleStatusIndicator);
    }
    // id still holds the value set just before the failed lookup, so the resource name resolved
    // here is the one that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
