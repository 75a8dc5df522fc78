/*
 * Shows a color choice dialog: a grid of twenty preset swatches plus three RGB sliders in a
 * collapsible section. The sliders hold the working color. A preset click copies its channels into
 * them, and every slider change redraws the preview, channel numbers and hex text. The select
 * button reads the sliders, passes that opaque color to the listener and closes the dialog.
 */
package com.lanmerix.easycash.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import com.lanmerix.easycash.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;

public class ColorPickerDialog extends AlertDialog {

    private final OnColorSelectedListener listener;
    
    private View colorPreview;
    private Slider sbRed, sbGreen, sbBlue;
    private TextView tvRed, tvGreen, tvBlue, tvHex;
    private Button btnSelect;
    private Button btnToggleAdvanced;
    private View layoutAdvanced;
    private GridLayout colorGrid;
    
    // 20 preset Material colors in Hex format
    private final String[] presetHexColors = {
        "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3", 
        "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39", 
        "#FFEB3B", "#FFC107", "#FF9800", "#FF5722", "#795548", "#9E9E9E", 
        "#607D8B", "#000000"
    };

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public ColorPickerDialog(Context context, OnColorSelectedListener listener, int initialColor) {
        super(context);
        this.listener = listener;
        
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_color_picker, null);
        setView(view);

        colorPreview = view.findViewById(R.id.color_preview);
        sbRed = view.findViewById(R.id.sb_red);
        sbGreen = view.findViewById(R.id.sb_green);
        sbBlue = view.findViewById(R.id.sb_blue);
        
        tvRed = view.findViewById(R.id.tv_red_value);
        tvGreen = view.findViewById(R.id.tv_green_value);
        tvBlue = view.findViewById(R.id.tv_blue_value);
        tvHex = view.findViewById(R.id.tv_hex_value);
        
        btnSelect = view.findViewById(R.id.btn_select_color_dialog);
        btnToggleAdvanced = view.findViewById(R.id.btn_toggle_advanced);
        layoutAdvanced = view.findViewById(R.id.layout_advanced_sliders);
        colorGrid = view.findViewById(R.id.color_grid);

        // Only the red, green and blue channels of initialColor are kept, so the selected color is
        // always opaque. These values are set before the listeners are added, so they trigger
        // nothing; updateUi() at the end of the constructor draws the first state.
        sbRed.setValue(Color.red(initialColor));
        sbGreen.setValue(Color.green(initialColor));
        sbBlue.setValue(Color.blue(initialColor));
        
        Slider.OnChangeListener sliderListener = (slider, value, fromUser) -> updateColorFromSliders();
        
        sbRed.addOnChangeListener(sliderListener);
        sbGreen.addOnChangeListener(sliderListener);
        sbBlue.addOnChangeListener(sliderListener);
        
        setupPresetGrid(context);

        btnToggleAdvanced.setOnClickListener(v -> {
            // Flips the slider section; the arrow shows up while it is open and down while it is
            // closed.
            boolean isVisible = layoutAdvanced.getVisibility() == View.VISIBLE;
            layoutAdvanced.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            btnToggleAdvanced.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
                isVisible ? R.drawable.ic_arrow_drop_down : R.drawable.ic_arrow_drop_up, 0);
        });
        
        btnSelect.setOnClickListener(v -> {
            if (listener != null) {
                // Uses the slider values at the moment of the click. listener may be null, in
                // which case the dialog only closes.
                listener.onColorSelected(getCurrentColor());
            }
            dismiss();
        });
        
        updateUi(initialColor);
    }

    private void setupPresetGrid(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 44 dp swatches with 6 dp margins are converted to pixels, e.g. density 2.0 gives 88 px
        // and 12 px. A radius of half the size makes each card a circle.
        int size = (int) (44 * density);
        int margin = (int) (6 * density);

        for (String hex : presetHexColors) {
            int color = Color.parseColor(hex);
            MaterialCardView card = new MaterialCardView(context);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            card.setLayoutParams(params);
            card.setCardBackgroundColor(color);
            card.setRadius(size / 2f); // Perfect Circle
            card.setStrokeWidth(0);
            card.setClickable(true);
            card.setFocusable(true);
            card.setCardElevation(2 * density);
            
            card.setOnClickListener(v -> {
                // updateUi() runs first so the preview shows the preset even if no slider value
                // changes. The setValue calls may fire the shared listener with partly updated
                // channels, but after the last one all three sliders hold the preset.
                updateUi(color);
                sbRed.setValue(Color.red(color));
                sbGreen.setValue(Color.green(color));
                sbBlue.setValue(Color.blue(color));
            });
            
            colorGrid.addView(card);
        }
    }

    private void updateColorFromSliders() {
        // Slider values are floats truncated to int; Color.rgb builds an opaque color from them.
        int color = Color.rgb((int) sbRed.getValue(), (int) sbGreen.getValue(), (int) sbBlue.getValue());
        updateUi(color);
    }
    
    private void updateUi(int color) {
        colorPreview.setBackgroundColor(color);
        tvRed.setText(String.valueOf(Color.red(color)));
        tvGreen.setText(String.valueOf(Color.green(color)));
        tvBlue.setText(String.valueOf(Color.blue(color)));
        // Masking with 0xFFFFFF drops alpha and %06X zero-pads, e.g. rgb(0, 128, 255) prints as
        // #0080FF.
        tvHex.setText(String.format("#%06X", (0xFFFFFF & color)));
    }
    
    private int getCurrentColor() {
        return Color.rgb((int) sbRed.getValue(), (int) sbGreen.getValue(), (int) sbBlue.getValue());
    }
}
