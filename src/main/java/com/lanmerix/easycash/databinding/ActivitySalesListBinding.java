/*
 * Holds typed references to the views of the sales list screen, so callers never look those ids up
 * again. An instance comes from inflate, which builds the layout and passes its root to bind, or
 * from calling bind directly on a view that is already inflated. bind resolves each id once, in
 * field order, and hands the results to the private constructor. Sixteen views are required and
 * make bind throw when absent. Five are optional and stay null when the inflated layout lacks
 * them.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivitySalesListBinding implements ViewBinding {
  /**
   * Typed as plain View rather than a layout class, so bind needs no cast and accepts a root of
   * any type.
   */
  @NonNull
  private final View rootView;

  /**
   * bind never null-checks this lookup, so it is null whenever the inflated layout has no
   * app_bar_container, and callers must test it before use.
   */
  @Nullable
  public final AppBarLayout appBarContainer;

  @NonNull
  public final MaterialButton btnClearFilters;

  @NonNull
  public final MaterialButton btnToggleFilters;

  @NonNull
  public final MaterialCardView cardFilters;

  @NonNull
  public final ChipGroup chipGroupQuickSelect;

  /**
   * Unlike the today, yesterday and this-month chips, this one is optional: bind stores whatever
   * the lookup returns, including null.
   */
  @Nullable
  public final Chip chipLastMonth;

  @NonNull
  public final Chip chipThisMonth;

  @NonNull
  public final Chip chipToday;

  @NonNull
  public final Chip chipYesterday;

  /**
   * Optional like appBarContainer; null when the inflated layout has no detail_container.
   */
  @Nullable
  public final FrameLayout detailContainer;

  @NonNull
  public final TextInputEditText etDateFrom;

  @NonNull
  public final TextInputEditText etDateTo;

  @NonNull
  public final LinearLayout layoutAdvancedFilters;

  /**
   * Optional; may be null, so any code that shows or hides it must check first.
   */
  @Nullable
  public final LinearLayout layoutEmptyDetails;

  @NonNull
  public final RecyclerView rvSales;

  /**
   * Optional; null when sale_detail_view is absent from the inflated layout.
   */
  @Nullable
  public final NestedScrollView saleDetailView;

  @NonNull
  public final AutoCompleteTextView spinnerBackendStatus;

  @NonNull
  public final AutoCompleteTextView spinnerDocumentType;

  @NonNull
  public final AutoCompleteTextView spinnerMydataStatus;

  @NonNull
  public final AutoCompleteTextView spinnerPaymentMethod;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so bind is the only way to create an instance, and every field marked NonNull has
   * already passed its null check there.
   */
  private ActivitySalesListBinding(@NonNull View rootView, @Nullable AppBarLayout appBarContainer,
      @NonNull MaterialButton btnClearFilters, @NonNull MaterialButton btnToggleFilters,
      @NonNull MaterialCardView cardFilters, @NonNull ChipGroup chipGroupQuickSelect,
      @Nullable Chip chipLastMonth, @NonNull Chip chipThisMonth, @NonNull Chip chipToday,
      @NonNull Chip chipYesterday, @Nullable FrameLayout detailContainer,
      @NonNull TextInputEditText etDateFrom, @NonNull TextInputEditText etDateTo,
      @NonNull LinearLayout layoutAdvancedFilters, @Nullable LinearLayout layoutEmptyDetails,
      @NonNull RecyclerView rvSales, @Nullable NestedScrollView saleDetailView,
      @NonNull AutoCompleteTextView spinnerBackendStatus,
      @NonNull AutoCompleteTextView spinnerDocumentType,
      @NonNull AutoCompleteTextView spinnerMydataStatus,
      @NonNull AutoCompleteTextView spinnerPaymentMethod, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBarContainer = appBarContainer;
    this.btnClearFilters = btnClearFilters;
    this.btnToggleFilters = btnToggleFilters;
    this.cardFilters = cardFilters;
    this.chipGroupQuickSelect = chipGroupQuickSelect;
    this.chipLastMonth = chipLastMonth;
    this.chipThisMonth = chipThisMonth;
    this.chipToday = chipToday;
    this.chipYesterday = chipYesterday;
    this.detailContainer = detailContainer;
    this.etDateFrom = etDateFrom;
    this.etDateTo = etDateTo;
    this.layoutAdvancedFilters = layoutAdvancedFilters;
    this.layoutEmptyDetails = layoutEmptyDetails;
    this.rvSales = rvSales;
    this.saleDetailView = saleDetailView;
    this.spinnerBackendStatus = spinnerBackendStatus;
    this.spinnerDocumentType = spinnerDocumentType;
    this.spinnerMydataStatus = spinnerMydataStatus;
    this.spinnerPaymentMethod = spinnerPaymentMethod;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns exactly the view that was given to bind, whether the caller inflated it or inflate
    // did.
    return rootView;
  }

  @NonNull
  public static ActivitySalesListBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container, and the caller must
    // place it in the hierarchy itself, for example through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySalesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false. The parent is still passed so the root receives
    // layout params that fit that parent. Inflating with attach set to true would return the
    // parent instead of the layout root, and that parent could not be bound.
    View root = inflater.inflate(R.layout.activity_sales_list, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true; otherwise this call
      // throws NullPointerException.
      parent.addView(root);
    }
    // Binding happens after attaching, so if a required view is missing, the exception is thrown
    // with the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivitySalesListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.app_bar_container;
      // No null check follows, because this view is optional; each later lookup overwrites id, so
      // only required lookups can leave it pointing at a missing view.
      AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btn_clear_filters;
      MaterialButton btnClearFilters = ViewBindings.findChildViewById(rootView, id);
      // Required views are checked in field order, and the first one missing ends the search. If
      // btn_clear_filters and toolbar were both absent, only btn_clear_filters would be reported.
      if (btnClearFilters == null) {
        break missingId;
      }

      id = R.id.btn_toggle_filters;
      MaterialButton btnToggleFilters = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleFilters == null) {
        break missingId;
      }

      id = R.id.card_filters;
      MaterialCardView cardFilters = ViewBindings.findChildViewById(rootView, id);
      if (cardFilters == null) {
        break missingId;
      }

      id = R.id.chip_group_quick_select;
      ChipGroup chipGroupQuickSelect = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupQuickSelect == null) {
        break missingId;
      }

      id = R.id.chip_last_month;
      // Optional lookup; a null result is passed through to the constructor unchanged.
      Chip chipLastMonth = ViewBindings.findChildViewById(rootView, id);

      id = R.id.chip_this_month;
      Chip chipThisMonth = ViewBindings.findChildViewById(rootView, id);
      if (chipThisMonth == null) {
        break missingId;
      }

      id = R.id.chip_today;
      Chip chipToday = ViewBindings.findChildViewById(rootView, id);
      if (chipToday == null) {
        break missingId;
      }

      id = R.id.chip_yesterday;
      Chip chipYesterday = ViewBindings.findChildViewById(rootView, id);
      if (chipYesterday == null) {
        break missingId;
      }

      id = R.id.detail_container;
      // Optional lookup, stored as returned.
      FrameLayout detailContainer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.et_date_from;
      TextInputEditText etDateFrom = ViewBindings.findChildViewById(rootView, id);
      if (etDateFrom == null) {
        break missingId;
      }

      id = R.id.et_date_to;
      TextInputEditText etDateTo = ViewBindings.findChildViewById(rootView, id);
      if (etDateTo == null) {
        break missingId;
      }

      id = R.id.layout_advanced_filters;
      LinearLayout layoutAdvancedFilters = ViewBindings.findChildViewById(rootView, id);
      if (layoutAdvancedFilters == null) {
        break missingId;
      }

      id = R.id.layout_empty_details;
      // Optional lookup, stored as returned.
      LinearLayout layoutEmptyDetails = ViewBindings.findChildViewById(rootView, id);

      id = R.id.rv_sales;
      RecyclerView rvSales = ViewBindings.findChildViewById(rootView, id);
      if (rvSales == null) {
        break missingId;
      }

      id = R.id.sale_detail_view;
      // Optional lookup, stored as returned.
      NestedScrollView saleDetailView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.spinner_backend_status;
      AutoCompleteTextView spinnerBackendStatus = ViewBindings.findChildViewById(rootView, id);
      if (spinnerBackendStatus == null) {
        break missingId;
      }

      id = R.id.spinner_document_type;
      AutoCompleteTextView spinnerDocumentType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerDocumentType == null) {
        break missingId;
      }

      id = R.id.spinner_mydata_status;
      AutoCompleteTextView spinnerMydataStatus = ViewBindings.findChildViewById(rootView, id);
      if (spinnerMydataStatus == null) {
        break missingId;
      }

      id = R.id.spinner_payment_method;
      AutoCompleteTextView spinnerPaymentMethod = ViewBindings.findChildViewById(rootView, id);
      if (spinnerPaymentMethod == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all sixteen required lookups succeeded; the five optional values go in
      // as found, null or not.
      return new ActivitySalesListBinding(rootView, appBarContainer, btnClearFilters,
          btnToggleFilters, cardFilters, chipGroupQuickSelect, chipLastMonth, chipThisMonth,
          chipToday, chipYesterday, detailContainer, etDateFrom, etDateTo, layoutAdvancedFilters,
          layoutEmptyDetails, rvSales, saleDetailView, spinnerBackendStatus, spinnerDocumentType,
          spinnerMydataStatus, spinnerPaymentMethod, toolbar);
    }
    // id still holds the id of the lookup that failed. getResourceName turns it into the
    // package-qualified name from the resource table, so the message names the view instead of
    // showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException with the resolved name, so a layout without rv_sales produces
    // a message ending in id/rv_sales.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
