/*
 * Binds a single chart bar row: a LinearLayout root with a LinearProgressIndicator plus label,
 * percentage and quantity text views. inflate creates one row and bind resolves its four children.
 * Each call yields an independent binding, so several rows can be inflated and held side by side,
 * each with its own views.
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
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Layout pour une barre de progression dans un graphique
 */
public final class ChartItemProgressBinding implements ViewBinding {
  /**
   * The row root returned by getRoot; its class must be LinearLayout because bind casts to it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * LinearProgressIndicator Material 3 pour la barre de progression
   */
  @NonNull
  public final LinearProgressIndicator chartProgressBar;

  /**
   * Libellé de la barre
   */
  @NonNull
  public final TextView tvChartLabel;

  /**
   * Pourcentage de progression
   */
  @NonNull
  public final TextView tvChartPercentage;

  /**
   * Quantité affichée pour la barre
   */
  @NonNull
  public final TextView tvChartQuantity;

  private ChartItemProgressBinding(@NonNull LinearLayout rootView,
      @NonNull LinearProgressIndicator chartProgressBar, @NonNull TextView tvChartLabel,
      @NonNull TextView tvChartPercentage, @NonNull TextView tvChartQuantity) {
    this.rootView = rootView;
    this.chartProgressBar = chartProgressBar;
    this.tvChartLabel = tvChartLabel;
    this.tvChartPercentage = tvChartPercentage;
    this.tvChartQuantity = tvChartQuantity;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChartItemProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the row is inflated with no container layout params and is not added
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChartItemProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When rows go into a container, passing it as parent gives the row that container's layout
    // params. With attachToParent true, the row is appended through addView, so parent cannot be
    // null in that case.
    View root = inflater.inflate(R.layout.chart_item_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChartItemProgressBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Searches for the progress bar, label, percentage and quantity views in that order. For
    // example, if the label is missing, id stays at tv_chart_label and the percentage and quantity
    // views are never searched.
    missingId: {
      id = R.id.chart_progress_bar;
      LinearProgressIndicator chartProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (chartProgressBar == null) {
        break missingId;
      }

      id = R.id.tv_chart_label;
      TextView tvChartLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvChartLabel == null) {
        break missingId;
      }

      id = R.id.tv_chart_percentage;
      TextView tvChartPercentage = ViewBindings.findChildViewById(rootView, id);
      if (tvChartPercentage == null) {
        break missingId;
      }

      id = R.id.tv_chart_quantity;
      TextView tvChartQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvChartQuantity == null) {
        break missingId;
      }

      return new ChartItemProgressBinding((LinearLayout) rootView, chartProgressBar, tvChartLabel,
          tvChartPercentage, tvChartQuantity);
    }
    // Converts the leftover id into its resource name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
