/*
 * Checks an IBAN as ISO 13616 defines it: spaces are ignored, the length is 15 to 34, the text is a
 * two-letter country code, two check digits and letters or digits, and the mod-97 checksum is 1.
 */
package com.lanmerix.easycash.utils;

import java.util.Locale;

public final class IbanValidator {

    public enum Error { NONE, LENGTH, FORMAT, CHECKSUM }

    private IbanValidator() {
    }

    public static Error validate(String iban) {
        String s = iban == null ? "" : iban.replace(" ", "").toUpperCase(Locale.ROOT);
        if (s.length() < 15 || s.length() > 34) {
            return Error.LENGTH;
        }
        if (!s.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]+")) {
            return Error.FORMAT;
        }
        String rearranged = s.substring(4) + s.substring(0, 4);
        int remainder = 0;
        for (int i = 0; i < rearranged.length(); i++) {
            int value = Character.getNumericValue(rearranged.charAt(i));
            remainder = (value > 9 ? remainder * 100 + value : remainder * 10 + value) % 97;
        }
        return remainder == 1 ? Error.NONE : Error.CHECKSUM;
    }
}
