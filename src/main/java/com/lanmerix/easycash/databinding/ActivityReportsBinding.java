/*
 * Holds typed references to every view in the reports screen layout, so the screen can use them
 * without repeated lookups. Callers get an instance from inflate, which inflates the layout and
 * passes the root to bind, or from bind directly on a tree that is already inflated. bind looks up
 * each child by ID in a fixed order and hands the results to the private constructor, which only
 * stores them. If a required view is absent, bind throws an exception naming the first one
 * missing; bottomCard and chipLastMonth may instead be left null.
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
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityReportsBinding implements ViewBinding {
  /**
   * The view given to bind, cast to LinearLayout and returned by getRoot; all other fields are
   * views found beneath it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarContainer;

  /**
   * Null when the inflated tree has no view with the bottom_card ID, so callers must check it
   * before use.
   */
  @Nullable
  public final MaterialCardView bottomCard;

  @NonNull
  public final MaterialButton btnEmailAccountant;

  @NonNull
  public final MaterialButton btnEmailReport;

  @NonNull
  public final MaterialButton btnPrintReport;

  @NonNull
  public final MaterialButton btnShareReport;

  @NonNull
  public final MaterialCardView cardFilters;

  @NonNull
  public final ChipGroup chipGroupQuickSelect;

  /**
   * Null when the tree has no chip_last_month view, so callers must check it before use, unlike
   * the other chips.
   */
  @Nullable
  public final Chip chipLastMonth;

  @NonNull
  public final Chip chipThisMonth;

  @NonNull
  public final Chip chipToday;

  @NonNull
  public final Chip chipYesterday;

  @NonNull
  public final TextInputEditText etReportDateFrom;

  @NonNull
  public final TextInputEditText etReportDateTo;

  @NonNull
  public final LinearLayout llReportContent;

  @NonNull
  public final MaterialSwitch switchUseBusinessDay;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvTotalGross;

  @NonNull
  public final TextView tvTotalNet;

  @NonNull
  public final TextView tvTotalTips;

  @NonNull
  public final TextView tvTotalVat;

  /**
   * Stores the references without checking them, so the non-null promise of the required fields
   * rests entirely on bind having checked each one first.
   */
  private ActivityReportsBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarContainer, @Nullable MaterialCardView bottomCard,
      @NonNull MaterialButton btnEmailAccountant, @NonNull MaterialButton btnEmailReport,
      @NonNull MaterialButton btnPrintReport, @NonNull MaterialButton btnShareReport,
      @NonNull MaterialCardView cardFilters, @NonNull ChipGroup chipGroupQuickSelect,
      @Nullable Chip chipLastMonth, @NonNull Chip chipThisMonth, @NonNull Chip chipToday,
      @NonNull Chip chipYesterday, @NonNull TextInputEditText etReportDateFrom,
      @NonNull TextInputEditText etReportDateTo, @NonNull LinearLayout llReportContent,
      @NonNull MaterialSwitch switchUseBusinessDay, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvTotalGross, @NonNull TextView tvTotalNet, @NonNull TextView tvTotalTips,
      @NonNull TextView tvTotalVat) {
    this.rootView = rootView;
    this.appBarContainer = appBarContainer;
    this.bottomCard = bottomCard;
    this.btnEmailAccountant = btnEmailAccountant;
    this.btnEmailReport = btnEmailReport;
    this.btnPrintReport = btnPrintReport;
    this.btnShareReport = btnShareReport;
    this.cardFilters = cardFilters;
    this.chipGroupQuickSelect = chipGroupQuickSelect;
    this.chipLastMonth = chipLastMonth;
    this.chipThisMonth = chipThisMonth;
    this.chipToday = chipToday;
    this.chipYesterday = chipYesterday;
    this.etReportDateFrom = etReportDateFrom;
    this.etReportDateTo = etReportDateTo;
    this.llReportContent = llReportContent;
    this.switchUseBusinessDay = switchUseBusinessDay;
    this.toolbar = toolbar;
    this.tvTotalGross = tvTotalGross;
    this.tvTotalNet = tvTotalNet;
    this.tvTotalTips = tvTotalTips;
    this.tvTotalVat = tvTotalVat;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root is neither attached nor given layout parameters
   * from a parent.
   */
  @NonNull
  public static ActivityReportsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReportsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the root by hand afterwards, so the
    // returned root is the layout's own view in both cases and can be passed to bind. If
    // attachToParent is true while parent is null, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_reports, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches the descendants of rootView for each ID and builds the binding only when every
   * required view is found; a failure ends with a NullPointerException, not a null return.
   */
  @NonNull
  public static ActivityReportsBinding bind(@NonNull View rootView) {
    // Always holds the ID currently being looked up, so after a break it still names the view that
    // was not found.
    int id;
    // Any break jumps past the return below straight to the throw, so reaching the return means
    // all required lookups succeeded.
    missingId: {
      id = R.id.app_bar_container;
      AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (appBarContainer == null) {
        break missingId;
      }

      // Optional view: may be absent in some layout variants
      id = R.id.bottom_card;
      // There is no null check here, and the next lookup overwrites id, so a missing bottom card
      // never appears in the error message.
      MaterialCardView bottomCard = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btn_email_accountant;
      MaterialButton btnEmailAccountant = ViewBindings.findChildViewById(rootView, id);
      if (btnEmailAccountant == null) {
        break missingId;
      }

      id = R.id.btn_email_report;
      MaterialButton btnEmailReport = ViewBindings.findChildViewById(rootView, id);
      if (btnEmailReport == null) {
        break missingId;
      }

      id = R.id.btn_print_report;
      MaterialButton btnPrintReport = ViewBindings.findChildViewById(rootView, id);
      if (btnPrintReport == null) {
        break missingId;
      }

      id = R.id.btn_share_report;
      MaterialButton btnShareReport = ViewBindings.findChildViewById(rootView, id);
      if (btnShareReport == null) {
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

      // Optional view: may be absent in some layout variants
      id = R.id.chip_last_month;
      // As with bottomCard, a null result is kept and id is overwritten by the next lookup, so
      // this view can never cause the exception.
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

      id = R.id.et_report_date_from;
      TextInputEditText etReportDateFrom = ViewBindings.findChildViewById(rootView, id);
      if (etReportDateFrom == null) {
        break missingId;
      }

      id = R.id.et_report_date_to;
      TextInputEditText etReportDateTo = ViewBindings.findChildViewById(rootView, id);
      if (etReportDateTo == null) {
        break missingId;
      }

      id = R.id.ll_report_content;
      LinearLayout llReportContent = ViewBindings.findChildViewById(rootView, id);
      if (llReportContent == null) {
        break missingId;
      }

      id = R.id.switch_use_business_day;
      MaterialSwitch switchUseBusinessDay = ViewBindings.findChildViewById(rootView, id);
      if (switchUseBusinessDay == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_total_gross;
      TextView tvTotalGross = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalGross == null) {
        break missingId;
      }

      id = R.id.tv_total_net;
      TextView tvTotalNet = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalNet == null) {
        break missingId;
      }

      id = R.id.tv_total_tips;
      TextView tvTotalTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTips == null) {
        break missingId;
      }

      id = R.id.tv_total_vat;
      TextView tvTotalVat = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalVat == null) {
        break missingId;
      }

      // The root is cast without a check, so a layout whose root is not a LinearLayout fails here
      // with a ClassCastException rather than the missing-view error.
      return new ActivityReportsBinding((LinearLayout) rootView, appBarContainer, bottomCard,
          btnEmailAccountant, btnEmailReport, btnPrintReport, btnShareReport, cardFilters,
          chipGroupQuickSelect, chipLastMonth, chipThisMonth, chipToday, chipYesterday,
          etReportDateFrom, etReportDateTo, llReportContent, switchUseBusinessDay, toolbar,
          tvTotalGross, tvTotalNet, tvTotalTips, tvTotalVat);
    }
    // Turns the numeric ID left in id into its resource name; for example, if the toolbar lookup
    // failed, id is R.id.toolbar and the message names the toolbar entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
