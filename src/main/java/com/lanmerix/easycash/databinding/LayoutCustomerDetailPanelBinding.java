/*
 * Binds the customer detail panel layout to typed view references: inflate builds the view tree
 * from R.layout.layout_customer_detail_panel and hands it to bind, which finds each required child
 * by ID and passes them all to the private constructor. The resulting object holds one final
 * reference per button, per text view and for the branch RecyclerView, plus the scrolling root.
 * Callers read views from these fields instead of repeating lookups. bind can also wrap a tree
 * inflated elsewhere, but that tree's root must be a NestedScrollView and must contain every
 * listed ID, or bind throws.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.button.MaterialButton;

public final class LayoutCustomerDetailPanelBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which meets the ViewBinding contract while
   * returning the narrower NestedScrollView type.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnDetailCall;

  @NonNull
  public final MaterialButton btnDetailEdit;

  @NonNull
  public final MaterialButton btnDetailEmail;

  @NonNull
  public final MaterialButton btnDetailRecordPayment;

  @NonNull
  public final MaterialButton btnDetailStatement;

  @NonNull
  public final MaterialButton btnDetailSync;

  @NonNull
  public final MaterialButton btnDetailViewSales;

  /**
   * The only list view in the panel; the binding supplies the view but sets no adapter or layout
   * manager, so the caller must provide both.
   */
  @NonNull
  public final RecyclerView rvDetailBranches;

  @NonNull
  public final TextView tvDetailCustomerAddress;

  @NonNull
  public final TextView tvDetailCustomerAfm;

  @NonNull
  public final TextView tvDetailCustomerBalance;

  @NonNull
  public final TextView tvDetailCustomerName;

  @NonNull
  public final TextView tvDetailCustomerProfession;

  @NonNull
  public final TextView tvDetailCustomerTaxOffice;

  /**
   * Reached only from bind, after every lookup has succeeded, so none of the stored references is
   * null.
   */
  private LayoutCustomerDetailPanelBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnDetailCall, @NonNull MaterialButton btnDetailEdit,
      @NonNull MaterialButton btnDetailEmail, @NonNull MaterialButton btnDetailRecordPayment,
      @NonNull MaterialButton btnDetailStatement, @NonNull MaterialButton btnDetailSync,
      @NonNull MaterialButton btnDetailViewSales, @NonNull RecyclerView rvDetailBranches,
      @NonNull TextView tvDetailCustomerAddress, @NonNull TextView tvDetailCustomerAfm,
      @NonNull TextView tvDetailCustomerBalance, @NonNull TextView tvDetailCustomerName,
      @NonNull TextView tvDetailCustomerProfession, @NonNull TextView tvDetailCustomerTaxOffice) {
    this.rootView = rootView;
    this.btnDetailCall = btnDetailCall;
    this.btnDetailEdit = btnDetailEdit;
    this.btnDetailEmail = btnDetailEmail;
    this.btnDetailRecordPayment = btnDetailRecordPayment;
    this.btnDetailStatement = btnDetailStatement;
    this.btnDetailSync = btnDetailSync;
    this.btnDetailViewSales = btnDetailViewSales;
    this.rvDetailBranches = rvDetailBranches;
    this.tvDetailCustomerAddress = tvDetailCustomerAddress;
    this.tvDetailCustomerAfm = tvDetailCustomerAfm;
    this.tvDetailCustomerBalance = tvDetailCustomerBalance;
    this.tvDetailCustomerName = tvDetailCustomerName;
    this.tvDetailCustomerProfession = tvDetailCustomerProfession;
    this.tvDetailCustomerTaxOffice = tvDetailCustomerTaxOffice;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container; use the
   * three-argument form when the panel goes into a known ViewGroup.
   */
  @NonNull
  public static LayoutCustomerDetailPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCustomerDetailPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attachment here
    // is always false and is done separately below, so bind receives the panel's own root rather
    // than the parent. If attachToParent is true while parent is null, the addView call throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.layout_customer_detail_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCustomerDetailPanelBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that, after a break, id still holds the ID whose
    // lookup failed.
    int id;
    missingId: {
      // Each lookup assigns id first, then searches below rootView. The first null breaks out of
      // the block, so when several views are missing only the earliest one in this order is
      // reported.
      id = R.id.btn_detail_call;
      MaterialButton btnDetailCall = ViewBindings.findChildViewById(rootView, id);
      if (btnDetailCall == null) {
        break missingId;
      }

      id = R.id.btn_detail_edit;
      MaterialButton btnDetailEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnDetailEdit == null) {
        break missingId;
      }

      id = R.id.btn_detail_email;
      MaterialButton btnDetailEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnDetailEmail == null) {
        break missingId;
      }

      id = R.id.btn_detail_record_payment;
      MaterialButton btnDetailRecordPayment = ViewBindings.findChildViewById(rootView, id);
      if (btnDetailRecordPayment == null) {
        break missingId;
      }

      id = R.id.btn_detail_statement;
      MaterialButton btnDetailStatement = ViewBindings.findChildViewById(rootView, id);
      if (btnDetailStatement == null) {
        break missingId;
      }

      id = R.id.btn_detail_sync;
      MaterialButton btnDetailSync = ViewBindings.findChildViewById(rootView, id);
      if (btnDetailSync == null) {
        break missingId;
      }

      id = R.id.btn_detail_view_sales;
      MaterialButton btnDetailViewSales = ViewBindings.findChildViewById(rootView, id);
      if (btnDetailViewSales == null) {
        break missingId;
      }

      id = R.id.rv_detail_branches;
      RecyclerView rvDetailBranches = ViewBindings.findChildViewById(rootView, id);
      if (rvDetailBranches == null) {
        break missingId;
      }

      id = R.id.tv_detail_customer_address;
      TextView tvDetailCustomerAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailCustomerAddress == null) {
        break missingId;
      }

      id = R.id.tv_detail_customer_afm;
      TextView tvDetailCustomerAfm = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailCustomerAfm == null) {
        break missingId;
      }

      id = R.id.tv_detail_customer_balance;
      TextView tvDetailCustomerBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailCustomerBalance == null) {
        break missingId;
      }

      id = R.id.tv_detail_customer_name;
      TextView tvDetailCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailCustomerName == null) {
        break missingId;
      }

      id = R.id.tv_detail_customer_profession;
      TextView tvDetailCustomerProfession = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailCustomerProfession == null) {
        break missingId;
      }

      id = R.id.tv_detail_customer_tax_office;
      TextView tvDetailCustomerTaxOffice = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailCustomerTaxOffice == null) {
        break missingId;
      }

      // The cast assumes the root is a NestedScrollView; a root of any other type fails here with
      // ClassCastException, even when every child was found.
      return new LayoutCustomerDetailPanelBinding((NestedScrollView) rootView, btnDetailCall,
          btnDetailEdit, btnDetailEmail, btnDetailRecordPayment, btnDetailStatement, btnDetailSync,
          btnDetailViewSales, rvDetailBranches, tvDetailCustomerAddress, tvDetailCustomerAfm,
          tvDetailCustomerBalance, tvDetailCustomerName, tvDetailCustomerProfession,
          tvDetailCustomerTaxOffice);
    }
    // getResourceName turns the numeric ID into its resource name, so the exception names the
    // missing view instead of giving a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
