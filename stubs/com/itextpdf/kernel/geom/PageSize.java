/*
 * Stand-in for iText's com.itextpdf.kernel.geom.PageSize: a page size in points.
 */
package com.itextpdf.kernel.geom;

/**
 * Unlike iText's, not a Rectangle; no rotate().
 */
public class PageSize {
    public static final PageSize A4 = new PageSize(595, 842);

    private final float width;
    private final float height;

    public PageSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
