/*
 * Stand-in for iText's com.itextpdf.layout.borders.Border: a border's colour and width. As in
 * iText, NO_BORDER is null, and setting it removes the border.
 */
package com.itextpdf.layout.borders;

import com.itextpdf.kernel.colors.Color;

public abstract class Border {
    public static final Border NO_BORDER = null;

    private final Color color;
    private final float width;

    protected Border(Color color, float width) {
        this.color = color;
        this.width = width;
    }

    public Color getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
