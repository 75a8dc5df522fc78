/*
 * Stand-in for PAX's com.pax.dal.entity.EFontTypeExtCode (device SDK, not served): the extended
 * (non-ASCII) font sizes of the built-in printer.
 */
package com.pax.dal.entity;

public enum EFontTypeExtCode {
    FONT_24_24
}
