/*
 * Colour helpers: isColorDark tells whether white text reads better than black on a colour,
 * by its perceived luminance.
 */
package com.lanmerix.easycash.utils;

import android.graphics.Color;

public final class ColorUtils {

    private ColorUtils() {
    }

    public static boolean isColorDark(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }
}
