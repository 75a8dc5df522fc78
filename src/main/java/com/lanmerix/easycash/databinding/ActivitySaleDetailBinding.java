/*
 * Binds the views of the sale-detail screen layout to typed final fields, so that an activity can
 * reach each button, label and image without repeated lookups. Callers either use one of the two
 * inflate methods, which both end in bind, or pass an already inflated root straight to bind. bind
 * looks up every required child by id in a fixed order. It constructs the object only when all
 * twenty views are present, and otherwise throws an exception naming the first id it could not
 * find. An instance holds nothing but these view references, and none of them changes after
 * construction.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

/**
 * Instances come only from bind, because the constructor is private, so every instance has already
 * passed the full set of lookups.
 */
public final class ActivitySaleDetailBinding implements ViewBinding {
  /**
   * Holds the view that bind received. bind casts that view to LinearLayout, so the layout's top
   * element must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * This and every other public field are non-null in practice, because bind throws before
   * construction if any of the views is missing.
   */
  @NonNull
  public final AppBarLayout appBarContainer;

  @NonNull
  public final MaterialButton btnGeneratePdf;

  @NonNull
  public final MaterialButton btnSaleDetailCancelDeliveryNote;

  @NonNull
  public final MaterialButton btnSaleDetailEmail;

  @NonNull
  public final MaterialButton btnSaleDetailReceive;

  @NonNull
  public final MaterialButton btnSaleDetailRefund;

  @NonNull
  public final MaterialButton btnSaleDetailReprint;

  @NonNull
  public final MaterialButton btnSaleDetailResolveDuplicate;

  @NonNull
  public final MaterialButton btnSaleDetailSms;

  @NonNull
  public final ImageView ivSaleDetailQrCode;

  @NonNull
  public final LinearLayout llSaleDetailItems;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvSaleDetailDate;

  @NonNull
  public final TextView tvSaleDetailDocumentType;

  @NonNull
  public final TextView tvSaleDetailMark;

  @NonNull
  public final TextView tvSaleDetailNetTotal;

  @NonNull
  public final TextView tvSaleDetailPaymentMethod;

  @NonNull
  public final TextView tvSaleDetailTotal;

  @NonNull
  public final TextView tvSaleDetailVatTotal;

  @NonNull
  public final TextView tvSaleSyncWarning;

  /**
   * Stores each reference exactly as given, with no checks of its own, because bind has already
   * confirmed that every view exists.
   */
  private ActivitySaleDetailBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarContainer, @NonNull MaterialButton btnGeneratePdf,
      @NonNull MaterialButton btnSaleDetailCancelDeliveryNote,
      @NonNull MaterialButton btnSaleDetailEmail, @NonNull MaterialButton btnSaleDetailReceive,
      @NonNull MaterialButton btnSaleDetailRefund, @NonNull MaterialButton btnSaleDetailReprint,
      @NonNull MaterialButton btnSaleDetailResolveDuplicate,
      @NonNull MaterialButton btnSaleDetailSms, @NonNull ImageView ivSaleDetailQrCode,
      @NonNull LinearLayout llSaleDetailItems, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvSaleDetailDate, @NonNull TextView tvSaleDetailDocumentType,
      @NonNull TextView tvSaleDetailMark, @NonNull TextView tvSaleDetailNetTotal,
      @NonNull TextView tvSaleDetailPaymentMethod, @NonNull TextView tvSaleDetailTotal,
      @NonNull TextView tvSaleDetailVatTotal, @NonNull TextView tvSaleSyncWarning) {
    this.rootView = rootView;
    this.appBarContainer = appBarContainer;
    this.btnGeneratePdf = btnGeneratePdf;
    this.btnSaleDetailCancelDeliveryNote = btnSaleDetailCancelDeliveryNote;
    this.btnSaleDetailEmail = btnSaleDetailEmail;
    this.btnSaleDetailReceive = btnSaleDetailReceive;
    this.btnSaleDetailRefund = btnSaleDetailRefund;
    this.btnSaleDetailReprint = btnSaleDetailReprint;
    this.btnSaleDetailResolveDuplicate = btnSaleDetailResolveDuplicate;
    this.btnSaleDetailSms = btnSaleDetailSms;
    this.ivSaleDetailQrCode = ivSaleDetailQrCode;
    this.llSaleDetailItems = llSaleDetailItems;
    this.toolbar = toolbar;
    this.tvSaleDetailDate = tvSaleDetailDate;
    this.tvSaleDetailDocumentType = tvSaleDetailDocumentType;
    this.tvSaleDetailMark = tvSaleDetailMark;
    this.tvSaleDetailNetTotal = tvSaleDetailNetTotal;
    this.tvSaleDetailPaymentMethod = tvSaleDetailPaymentMethod;
    this.tvSaleDetailTotal = tvSaleDetailTotal;
    this.tvSaleDetailVatTotal = tvSaleDetailVatTotal;
    this.tvSaleSyncWarning = tvSaleSyncWarning;
  }

  /**
   * Implements ViewBinding with a narrower return type, so callers get the LinearLayout without a
   * cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, which gives the inflater no parent type from which to build layout
   * params for the root's own layout attributes.
   */
  @NonNull
  public static ActivitySaleDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced directly to
   * add the inflated root.
   */
  @NonNull
  public static ActivitySaleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view by hand afterwards. Passing the
    // parent here still lets the inflater create layout params that match the parent's type.
    View root = inflater.inflate(R.layout.activity_sale_detail, parent, false);
    if (attachToParent) {
      // The view is added before bind runs, so if bind later throws, the root is still attached to
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves each view with ViewBindings.findChildViewById, searching below rootView. The check
   * order decides which id is reported. For example, if both toolbar and tv_sale_detail_date are
   * absent, the exception names toolbar, because toolbar is checked first.
   */
  @NonNull
  public static ActivitySaleDetailBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its resource name can be reported.
    int id;
    // The local id always holds the id of the lookup just attempted. After a break it therefore
    // identifies the view that was missing.
    missingId: {
      id = R.id.app_bar_container;
      AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (appBarContainer == null) {
        break missingId;
      }

      id = R.id.btn_generate_pdf;
      MaterialButton btnGeneratePdf = ViewBindings.findChildViewById(rootView, id);
      if (btnGeneratePdf == null) {
        break missingId;
      }

      id = R.id.btn_sale_detail_cancel_delivery_note;
      MaterialButton btnSaleDetailCancelDeliveryNote = ViewBindings.findChildViewById(rootView, id);
      if (btnSaleDetailCancelDeliveryNote == null) {
        break missingId;
      }

      id = R.id.btn_sale_detail_email;
      MaterialButton btnSaleDetailEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnSaleDetailEmail == null) {
        break missingId;
      }

      id = R.id.btn_sale_detail_receive;
      MaterialButton btnSaleDetailReceive = ViewBindings.findChildViewById(rootView, id);
      if (btnSaleDetailReceive == null) {
        break missingId;
      }

      id = R.id.btn_sale_detail_refund;
      MaterialButton btnSaleDetailRefund = ViewBindings.findChildViewById(rootView, id);
      if (btnSaleDetailRefund == null) {
        break missingId;
      }

      id = R.id.btn_sale_detail_reprint;
      MaterialButton btnSaleDetailReprint = ViewBindings.findChildViewById(rootView, id);
      if (btnSaleDetailReprint == null) {
        break missingId;
      }

      id = R.id.btn_sale_detail_resolve_duplicate;
      MaterialButton btnSaleDetailResolveDuplicate = ViewBindings.findChildViewById(rootView, id);
      if (btnSaleDetailResolveDuplicate == null) {
        break missingId;
      }

      id = R.id.btn_sale_detail_sms;
      MaterialButton btnSaleDetailSms = ViewBindings.findChildViewById(rootView, id);
      if (btnSaleDetailSms == null) {
        break missingId;
      }

      id = R.id.iv_sale_detail_qr_code;
      ImageView ivSaleDetailQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivSaleDetailQrCode == null) {
        break missingId;
      }

      id = R.id.ll_sale_detail_items;
      LinearLayout llSaleDetailItems = ViewBindings.findChildViewById(rootView, id);
      if (llSaleDetailItems == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_sale_detail_date;
      TextView tvSaleDetailDate = ViewBindings.findChildViewById(rootView, id);
      if (tvSaleDetailDate == null) {
        break missingId;
      }

      id = R.id.tv_sale_detail_document_type;
      TextView tvSaleDetailDocumentType = ViewBindings.findChildViewById(rootView, id);
      if (tvSaleDetailDocumentType == null) {
        break missingId;
      }

      id = R.id.tv_sale_detail_mark;
      TextView tvSaleDetailMark = ViewBindings.findChildViewById(rootView, id);
      if (tvSaleDetailMark == null) {
        break missingId;
      }

      id = R.id.tv_sale_detail_net_total;
      TextView tvSaleDetailNetTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvSaleDetailNetTotal == null) {
        break missingId;
      }

      id = R.id.tv_sale_detail_payment_method;
      TextView tvSaleDetailPaymentMethod = ViewBindings.findChildViewById(rootView, id);
      if (tvSaleDetailPaymentMethod == null) {
        break missingId;
      }

      id = R.id.tv_sale_detail_total;
      TextView tvSaleDetailTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvSaleDetailTotal == null) {
        break missingId;
      }

      id = R.id.tv_sale_detail_vat_total;
      TextView tvSaleDetailVatTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvSaleDetailVatTotal == null) {
        break missingId;
      }

      id = R.id.tv_sale_sync_warning;
      TextView tvSaleSyncWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvSaleSyncWarning == null) {
        break missingId;
      }

      // This point is reached only when all twenty lookups returned views. The cast requires the
      // layout's root element to be a LinearLayout.
      return new ActivitySaleDetailBinding((LinearLayout) rootView, appBarContainer, btnGeneratePdf,
          btnSaleDetailCancelDeliveryNote, btnSaleDetailEmail, btnSaleDetailReceive,
          btnSaleDetailRefund, btnSaleDetailReprint, btnSaleDetailResolveDuplicate,
          btnSaleDetailSms, ivSaleDetailQrCode, llSaleDetailItems, toolbar, tvSaleDetailDate,
          tvSaleDetailDocumentType, tvSaleDetailMark, tvSaleDetailNetTotal,
          tvSaleDetailPaymentMethod, tvSaleDetailTotal, tvSaleDetailVatTotal, tvSaleSyncWarning);
    }
    // Converts the numeric id into its full resource name in package:type/entry form, for example
    // ending in id/toolbar. The message then shows a readable name rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so a caller never receives a partially bound object and
    // needs no null check on the result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
