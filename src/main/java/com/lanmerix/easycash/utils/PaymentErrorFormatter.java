/*
 * Turns a payment failure text into what the error dialog shows: exception class prefixes
 * ("java.io.IOException: ...") are dropped and the text is trimmed.
 */
package com.lanmerix.easycash.utils;

public final class PaymentErrorFormatter {

    private PaymentErrorFormatter() {
    }

    public static String format(String error) {
        if (error == null) {
            return "";
        }
        return error.replaceAll("(?m)^(?:[a-z]\\w*\\.)+\\w*(?:Exception|Error):\\s*", "").trim();
    }
}
