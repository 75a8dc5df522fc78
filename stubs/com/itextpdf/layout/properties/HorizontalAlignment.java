/*
 * Stand-in for iText's com.itextpdf.layout.properties.HorizontalAlignment: where a block such as
 * an image sits in its container.
 */
package com.itextpdf.layout.properties;

public enum HorizontalAlignment {
    LEFT,
    CENTER,
    RIGHT
}
