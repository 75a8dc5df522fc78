/*
 * Holds the shared arithmetic and parsing helpers that the behavior implementations call while
 * filling line items and summaries. extractCategoryCode turns a stored category label into a bare
 * code, and calculateVatDetails splits a gross amount into net and VAT parts. round is applied
 * afterwards to each stored amount.
 */
package com.lanmerix.easycash.logic.document.behavior;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Utility methods for fiscal calculations used by document type behaviors.
 */
public final class FiscalUtils {

    private FiscalUtils() {}

    // Rounds to two decimals, half up
    public static double round(double value) {
        // BigDecimal.valueOf uses the double's shortest decimal text, so 2.675 rounds to 2.68
        // rather than falling to 2.67.
        return BigDecimal.valueOf(value)
                .setScale(2, RoundingMode.HALF_UP)
                .doubleValue();
    }

    /**
     * Plain mutable holder for the result of calculateVatDetails.
     */
    public static class VatDetails {
        public double netAmount;
        public double vatAmount;
        public int vatPerc;
        public double totalWithVat;

        public VatDetails(double netAmount, double vatAmount, int vatPerc, double totalWithVat) {
            this.netAmount = netAmount;
            this.vatAmount = vatAmount;
            this.vatPerc = vatPerc;
            this.totalWithVat = totalWithVat;
        }
    }
    /**
     * Takes the text between the first '(' and the first ')', so "Goods (category1_2)" becomes
     * "category1_2". Input with no valid pair of brackets, including a ')' that comes before the
     * '(', is returned unchanged.
     */
    public static String extractCategoryCode(String fullCategory) {
        if (fullCategory == null) return null;

        int start = fullCategory.indexOf('(');
        int end = fullCategory.indexOf(')');

        if (start != -1 && end != -1 && end > start) {
            return fullCategory.substring(start + 1, end);
        }

        return fullCategory;
    }

    /**
     * The rate is treated as a fraction: a gross amount of 124 at 0.24 gives a net of 100, VAT of
     * 24 and a vatPerc of 24. The percentage is truncated by the int cast, and none of the amounts
     * are rounded here.
     */
    public static VatDetails calculateVatDetails(double totalWithVat, double vatRate) {
        double netAmount = totalWithVat / (1 + vatRate);
        double vatAmount = totalWithVat - netAmount;
        int vatPerc = (int)(vatRate * 100);

        return new VatDetails(netAmount, vatAmount, vatPerc, totalWithVat);
    }
}
