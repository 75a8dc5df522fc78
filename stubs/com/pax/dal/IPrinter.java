/*
 * Stand-in for PAX's com.pax.dal.IPrinter (device SDK, not served): the built-in printer's
 * commands as PaxNeptunePrinter uses them.
 */
package com.pax.dal;

import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;

public interface IPrinter {
    void init();

    int start();

    void step(int pixels);

    void cutPaper(int mode);

    void fontSet(EFontTypeAscii asciiFontType, EFontTypeExtCode cFontType);

    void doubleWidth(boolean isAscDouble, boolean isLocalDouble);

    void doubleHeight(boolean isAscDouble, boolean isLocalDouble);

    void printStr(String str, String charset);
}
