/*
 * Binds the dialog_color_picker layout. Its root is a MaterialCardView holding a color grid, a
 * preview view, a select button, a toggle button, a container for the red, green and blue sliders,
 * and text views for each channel value and a hex value. inflate creates the tree, and bind
 * resolves all twelve children by id, in alphabetical order of id, into final fields. Any missing
 * view stops bind with an exception naming the first id not found, so every field of a returned
 * binding is non-null.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;

/**
 * Layout pour le sélecteur de couleur Material 3
 */
public final class DialogColorPickerBinding implements ViewBinding {
  /**
   * The root is a card, not a plain layout, so getRoot returns MaterialCardView and bind casts the
   * root to that class.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnSelectColorDialog;

  @NonNull
  public final MaterialButton btnToggleAdvanced;

  @NonNull
  public final GridLayout colorGrid;

  /**
   * Declared as a plain View, so any widget class carrying the color_preview id satisfies bind.
   * The other fields need views assignable to their declared types.
   */
  @NonNull
  public final View colorPreview;

  @NonNull
  public final LinearLayout layoutAdvancedSliders;

  @NonNull
  public final Slider sbBlue;

  @NonNull
  public final Slider sbGreen;

  @NonNull
  public final Slider sbRed;

  @NonNull
  public final TextView tvBlueValue;

  @NonNull
  public final TextView tvGreenValue;

  @NonNull
  public final TextView tvHexValue;

  @NonNull
  public final TextView tvRedValue;

  private DialogColorPickerBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnSelectColorDialog, @NonNull MaterialButton btnToggleAdvanced,
      @NonNull GridLayout colorGrid, @NonNull View colorPreview,
      @NonNull LinearLayout layoutAdvancedSliders, @NonNull Slider sbBlue, @NonNull Slider sbGreen,
      @NonNull Slider sbRed, @NonNull TextView tvBlueValue, @NonNull TextView tvGreenValue,
      @NonNull TextView tvHexValue, @NonNull TextView tvRedValue) {
    this.rootView = rootView;
    this.btnSelectColorDialog = btnSelectColorDialog;
    this.btnToggleAdvanced = btnToggleAdvanced;
    this.colorGrid = colorGrid;
    this.colorPreview = colorPreview;
    this.layoutAdvancedSliders = layoutAdvancedSliders;
    this.sbBlue = sbBlue;
    this.sbGreen = sbGreen;
    this.sbRed = sbRed;
    this.tvBlueValue = tvBlueValue;
    this.tvGreenValue = tvGreenValue;
    this.tvHexValue = tvHexValue;
    this.tvRedValue = tvRedValue;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Overload without a parent: the card is inflated with no container layout params and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogColorPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the card. When attachToParent is true, the addView below does
    // it, so parent must then be non-null.
    View root = inflater.inflate(R.layout.dialog_color_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogColorPickerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Twelve lookups run in sequence, and id is reassigned before each, so at a break it names the
    // view that was null. For example, if the toggle button is missing, id holds
    // btn_toggle_advanced and the grid, preview and sliders are never searched.
    missingId: {
      id = R.id.btn_select_color_dialog;
      MaterialButton btnSelectColorDialog = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectColorDialog == null) {
        break missingId;
      }

      id = R.id.btn_toggle_advanced;
      MaterialButton btnToggleAdvanced = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleAdvanced == null) {
        break missingId;
      }

      id = R.id.color_grid;
      GridLayout colorGrid = ViewBindings.findChildViewById(rootView, id);
      if (colorGrid == null) {
        break missingId;
      }

      id = R.id.color_preview;
      // The target type here is View, so unlike the other lookups, this assignment performs no
      // narrower class check.
      View colorPreview = ViewBindings.findChildViewById(rootView, id);
      if (colorPreview == null) {
        break missingId;
      }

      id = R.id.layout_advanced_sliders;
      LinearLayout layoutAdvancedSliders = ViewBindings.findChildViewById(rootView, id);
      if (layoutAdvancedSliders == null) {
        break missingId;
      }

      id = R.id.sb_blue;
      // Assigning to Slider means a view with this id but of another class raises
      // ClassCastException here instead of returning null.
      Slider sbBlue = ViewBindings.findChildViewById(rootView, id);
      if (sbBlue == null) {
        break missingId;
      }

      id = R.id.sb_green;
      Slider sbGreen = ViewBindings.findChildViewById(rootView, id);
      if (sbGreen == null) {
        break missingId;
      }

      id = R.id.sb_red;
      Slider sbRed = ViewBindings.findChildViewById(rootView, id);
      if (sbRed == null) {
        break missingId;
      }

      id = R.id.tv_blue_value;
      TextView tvBlueValue = ViewBindings.findChildViewById(rootView, id);
      if (tvBlueValue == null) {
        break missingId;
      }

      id = R.id.tv_green_value;
      TextView tvGreenValue = ViewBindings.findChildViewById(rootView, id);
      if (tvGreenValue == null) {
        break missingId;
      }

      id = R.id.tv_hex_value;
      TextView tvHexValue = ViewBindings.findChildViewById(rootView, id);
      if (tvHexValue == null) {
        break missingId;
      }

      id = R.id.tv_red_value;
      TextView tvRedValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRedValue == null) {
        break missingId;
      }

      // Reached only when all twelve views were found; the constructor just stores them.
      return new DialogColorPickerBinding((MaterialCardView) rootView, btnSelectColorDialog,
          btnToggleAdvanced, colorGrid, colorPreview, layoutAdvancedSliders, sbBlue, sbGreen, sbRed,
          tvBlueValue, tvGreenValue, tvHexValue, tvRedValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
