package com.lanmerix.easycash.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

/**
 * Aplica a paleta primária selecionada pelo usuário.
 * Lê a preferência pref_primary_palette e recria a Activity caso mude
 * (por exemplo, após o usuário voltar da tela de configurações).
 */
public abstract class ThemeAwareActivity extends AppCompatActivity {

    public static final String PREF_PRIMARY_PALETTE = "pref_primary_palette";
    public static final String PALETTE_DEFAULT = "default";

    // Armazena a paleta aplicada neste ciclo de vida para comparar depois
    private String appliedPalette = PALETTE_DEFAULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Deve ser chamado ANTES de super.onCreate() para o tema ser efetivo
        appliedPalette = getSelectedPalette();
        int themeId = getPaletteThemeId(appliedPalette);
        if (themeId != 0 && !(this instanceof com.lanmerix.easycash.activities.SplashActivity)) {
            setTheme(themeId);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recria a Activity se o usuário mudou a paleta nas configurações,
        // sem precisar reiniciar o app inteiro.
        String currentPalette = getSelectedPalette();
        if (!appliedPalette.equals(currentPalette)) {
            recreate();
        }
    }

    private String getSelectedPalette() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(PREF_PRIMARY_PALETTE, PALETTE_DEFAULT);
    }

    private int getPaletteThemeId(String palette) {
        if (PALETTE_DEFAULT.equals(palette)) {
            return 0; // Usa o tema padrão definido no manifest
        }
        String styleName;
        switch (palette) {
            case "blue":   styleName = "ThemeEasyCashPaletteBlue"; break;
            case "green":  styleName = "ThemeEasyCashPaletteGreen"; break;
            case "purple": styleName = "ThemeEasyCashPalettePurple"; break;
            default:       return 0;
        }
        return getResources().getIdentifier(styleName, "style", getPackageName());
    }
}
