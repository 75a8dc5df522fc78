/*
 * Decides whether a provider rejection means the invoice was already submitted. It checks the
 * error code first and falls back to substring matches in the message.
 */
package com.lanmerix.easycash.logic;

import java.util.Locale;

/**
 * Classifies a provider (myDATA / Parochos) rejection as a duplicated-invoice
 * case, either by the Parochos error code 00010022 ("Same Invoice Code
 * Submitted") or by textual fragments in the error message.
 */
public final class DuplicateErrorClassifier {
    /** Parochos error code for an already-submitted invoice number. */
    public static final String PAROCHOS_SAME_INVOICE_CODE = "00010022";

    private DuplicateErrorClassifier() {}

    public static boolean isDuplicate(String errorCode, String errorMessage) {
        // Trimmed so a padded code still matches.
        if (errorCode != null && PAROCHOS_SAME_INVOICE_CODE.equals(errorCode.trim())) {
            return true;
        }
        // With no matching code and a null or empty message, the result is false.
        if (errorMessage == null || errorMessage.isEmpty()) {
            return false;
        }
        // Locale.ROOT makes the lowercasing independent of the device locale, so the ASCII phrases
        // match on any device language.
        String m = errorMessage.toLowerCase(Locale.ROOT);
        // Fragments match anywhere in the message, so the code embedded in text also counts; the
        // Greek fragment appears with and without its accent so both spellings match.
        return m.contains(PAROCHOS_SAME_INVOICE_CODE)
                || m.contains("same invoice code")
                || m.contains("already submitted")
                || m.contains("already exists")
                || m.contains("duplicate")
                // Greek wording of the same condition
                || m.contains("υπάρχει") || m.contains("υπάρχουν")
                || m.contains("διπλό") || m.contains("διπλο");
    }
}
