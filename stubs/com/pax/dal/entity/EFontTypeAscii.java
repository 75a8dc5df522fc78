/*
 * Stand-in for PAX's com.pax.dal.entity.EFontTypeAscii (device SDK, not served): the ASCII font
 * sizes of the built-in printer.
 */
package com.pax.dal.entity;

public enum EFontTypeAscii {
    FONT_24_24
}
