/*
 * Gives typed access to the views of the dashboard layout, so callers do not repeat lookups by id.
 * A caller either inflates the layout through one of the inflate overloads, which always finish in
 * bind, or passes an already inflated root straight to bind. bind looks up all seventeen child
 * views in a fixed order. It either builds an instance with every field set or throws, naming the
 * first view it could not find. All fields are final and set once, so a binding always refers to
 * the single view tree it was bound to.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;

/**
 * Instances come only from bind, because the constructor is private. Every public field therefore
 * holds a non-null view from the same tree that getRoot returns.
 */
public final class ActivityDashboardBinding implements ViewBinding {
  /**
   * The top view of the layout stays private and is exposed only through getRoot, typed as the
   * concrete LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarContainer;

  @NonNull
  public final MaterialCardView btnNewSale;

  @NonNull
  public final ImageButton btnRefresh;

  @NonNull
  public final MaterialCardView cardLicense;

  @NonNull
  public final ImageView imgLicenseBadge;

  @NonNull
  public final ImageView ivHealthIndicator;

  @NonNull
  public final LinearLayout layoutSystemHealth;

  @NonNull
  public final RecyclerView rvDashboardMenu;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvAppVersion;

  @NonNull
  public final TextView tvDashboardUserName;

  @NonNull
  public final TextView tvHealthLabel;

  @NonNull
  public final TextView tvLicenseDays;

  @NonNull
  public final TextView tvLicenseExpiryDate;

  @NonNull
  public final TextView tvLicenseLabel;

  @NonNull
  public final TextView tvProvider;

  @NonNull
  public final TextView tvResellerName;

  private ActivityDashboardBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarContainer, @NonNull MaterialCardView btnNewSale,
      @NonNull ImageButton btnRefresh, @NonNull MaterialCardView cardLicense,
      @NonNull ImageView imgLicenseBadge, @NonNull ImageView ivHealthIndicator,
      @NonNull LinearLayout layoutSystemHealth, @NonNull RecyclerView rvDashboardMenu,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvAppVersion,
      @NonNull TextView tvDashboardUserName, @NonNull TextView tvHealthLabel,
      @NonNull TextView tvLicenseDays, @NonNull TextView tvLicenseExpiryDate,
      @NonNull TextView tvLicenseLabel, @NonNull TextView tvProvider,
      @NonNull TextView tvResellerName) {
    // The constructor only stores references that bind already found. It inflates nothing and
    // changes no view.
    this.rootView = rootView;
    this.appBarContainer = appBarContainer;
    this.btnNewSale = btnNewSale;
    this.btnRefresh = btnRefresh;
    this.cardLicense = cardLicense;
    this.imgLicenseBadge = imgLicenseBadge;
    this.ivHealthIndicator = ivHealthIndicator;
    this.layoutSystemHealth = layoutSystemHealth;
    this.rvDashboardMenu = rvDashboardMenu;
    this.toolbar = toolbar;
    this.tvAppVersion = tvAppVersion;
    this.tvDashboardUserName = tvDashboardUserName;
    this.tvHealthLabel = tvHealthLabel;
    this.tvLicenseDays = tvLicenseDays;
    this.tvLicenseExpiryDate = tvLicenseExpiryDate;
    this.tvLicenseLabel = tvLicenseLabel;
    this.tvProvider = tvProvider;
    this.tvResellerName = tvResellerName;
  }

  /**
   * Narrows the View return type of ViewBinding to LinearLayout. This holds because bind casts the
   * root to that type before it constructs the instance.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false make the result a detached tree whose root has no LayoutParams from
    // a parent. The caller must place it into a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so that the root's layout parameters are built for it, but attachment
    // is always false here. When attachment is wanted it happens through addView below, so the
    // view is never attached twice.
    View root = inflater.inflate(R.layout.activity_dashboard, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws. The view is added
    // before bind runs, so it is already in the parent if bind then fails on a missing view.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any inflated tree whose descendants carry these ids, not only one produced by
   * inflate. The root itself must be a LinearLayout.
   */
  @NonNull
  public static ActivityDashboardBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its resource name can be reported.
    int id;
    // id always holds the last id tried, so after a break it names the lookup that returned null.
    // For example, if btn_refresh is absent, the first two lookups succeed, id becomes
    // R.id.btn_refresh, and that view is the one reported.
    missingId: {
      id = R.id.app_bar_container;
      // findChildViewById searches the descendants of rootView. The order of lookups matters only
      // in deciding which absent view is reported, because checking stops at the first null.
      AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (appBarContainer == null) {
        break missingId;
      }

      id = R.id.btn_new_sale;
      MaterialCardView btnNewSale = ViewBindings.findChildViewById(rootView, id);
      if (btnNewSale == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      ImageButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.card_license;
      MaterialCardView cardLicense = ViewBindings.findChildViewById(rootView, id);
      if (cardLicense == null) {
        break missingId;
      }

      id = R.id.img_license_badge;
      ImageView imgLicenseBadge = ViewBindings.findChildViewById(rootView, id);
      if (imgLicenseBadge == null) {
        break missingId;
      }

      id = R.id.iv_health_indicator;
      ImageView ivHealthIndicator = ViewBindings.findChildViewById(rootView, id);
      if (ivHealthIndicator == null) {
        break missingId;
      }

      id = R.id.layout_system_health;
      LinearLayout layoutSystemHealth = ViewBindings.findChildViewById(rootView, id);
      if (layoutSystemHealth == null) {
        break missingId;
      }

      id = R.id.rv_dashboard_menu;
      RecyclerView rvDashboardMenu = ViewBindings.findChildViewById(rootView, id);
      if (rvDashboardMenu == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_app_version;
      TextView tvAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvAppVersion == null) {
        break missingId;
      }

      id = R.id.tv_dashboard_user_name;
      TextView tvDashboardUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvDashboardUserName == null) {
        break missingId;
      }

      id = R.id.tv_health_label;
      TextView tvHealthLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvHealthLabel == null) {
        break missingId;
      }

      id = R.id.tv_license_days;
      TextView tvLicenseDays = ViewBindings.findChildViewById(rootView, id);
      if (tvLicenseDays == null) {
        break missingId;
      }

      id = R.id.tv_license_expiry_date;
      TextView tvLicenseExpiryDate = ViewBindings.findChildViewById(rootView, id);
      if (tvLicenseExpiryDate == null) {
        break missingId;
      }

      id = R.id.tv_license_label;
      TextView tvLicenseLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLicenseLabel == null) {
        break missingId;
      }

      id = R.id.tv_provider;
      TextView tvProvider = ViewBindings.findChildViewById(rootView, id);
      if (tvProvider == null) {
        break missingId;
      }

      id = R.id.tv_reseller_name;
      TextView tvResellerName = ViewBindings.findChildViewById(rootView, id);
      if (tvResellerName == null) {
        break missingId;
      }

      // The cast runs only after every lookup has succeeded. A root of any other type fails here
      // with a ClassCastException rather than with the missing-view message.
      return new ActivityDashboardBinding((LinearLayout) rootView, appBarContainer, btnNewSale,
          btnRefresh, cardLicense, imgLicenseBadge, ivHealthIndicator, layoutSystemHealth,
          rvDashboardMenu, toolbar, tvAppVersion, tvDashboardUserName, tvHealthLabel, tvLicenseDays,
          tvLicenseExpiryDate, tvLicenseLabel, tvProvider, tvResellerName);
    }
    // getResourceName returns the full package:type/entry form, so the message reads like "Missing
    // required view with ID: com.lanmerix.easycash:id/btn_refresh".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
