/*
 * Stand-in for iText's com.itextpdf.layout.properties.TextAlignment.
 */
package com.itextpdf.layout.properties;

public enum TextAlignment {
    LEFT,
    CENTER,
    RIGHT,
    JUSTIFIED
}
