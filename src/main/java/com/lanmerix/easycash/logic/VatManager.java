/*
 * Maps a product's standard VAT rate to the rate and myDATA VAT category actually applied to a
 * line, lowering it when either the issuer preference or the customer flag calls for reduced VAT.
 * getAppliedVatInfo reads the issuer flag from the default SharedPreferences on each call and
 * returns a new immutable VatInfo. Rates are matched with a small tolerance, so a stored double
 * that is slightly off still hits the right bracket.
 */
package com.lanmerix.easycash.logic;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Objects;

/**
 * A centralized utility class to manage VAT (Value Added Tax) logic.
 * It determines the correct VAT rate and category based on product settings,
 * customer status, and issuer status.
 */
public class VatManager {

    /**
     * A simple data container to hold all information related to a specific VAT rate.
     * This includes the percentage rate, the myDATA category ID, and a user-friendly description.
     */
    public static class VatInfo {
        /**
         * Stored as a fraction, e.g. 0.24 for 24%.
         */
        public final double rate;
        /**
         * Categories as assigned below: 1–3 for standard rates, 4–6 for reduced rates and 7 for
         * zero.
         */
        public final int mydataVatCategoryId;
        public final String description;

        public VatInfo(double rate, int mydataVatCategoryId, String description) {
            this.rate = rate;
            this.mydataVatCategoryId = mydataVatCategoryId;
            this.description = description;
        }

        /**
         * Equality ignores description, so two VatInfo with the same rate and category are equal
         * whatever their labels; hashCode uses the same two fields to stay consistent.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            VatInfo vatInfo = (VatInfo) o;
            return Double.compare(vatInfo.rate, rate) == 0 &&
                    mydataVatCategoryId == vatInfo.mydataVatCategoryId;
        }

        @Override
        public int hashCode() {
            return Objects.hash(rate, mydataVatCategoryId);
        }
    }

    /**
     * Calculates the final, correctly applied VAT rate for a specific line item.
     *
     * @param context The application context to access SharedPreferences.
     * @param standardVatRate The standard rate from the product itself.
     * @param isCustomerReduced Indicates if the end customer qualifies for a reduced rate.
     * @return A VatInfo object containing the final calculated VAT details.
     */
    public static VatInfo getAppliedVatInfo(Context context, double standardVatRate, boolean isCustomerReduced) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Read on every call, so a settings change affects the very next line computed.
        boolean issuerHasReducedVat = sharedPreferences.getBoolean("issuer_has_reduced_vat", false);

        // Case 1: Reduced VAT logic applies (either from issuer or customer)
        if (issuerHasReducedVat || isCustomerReduced) {
            // Example: a product at 0.24 with either reduced flag set gets 0.17, category 4.
            if (isSameRate(standardVatRate, 0.24)) {
                return new VatInfo(0.17, 4, "17%");
            } else if (isSameRate(standardVatRate, 0.13)) {
                return new VatInfo(0.09, 5, "9%");
            } else if (isSameRate(standardVatRate, 0.06)) {
                // A rate matching none of the three falls through to Case 2 instead of returning
                // here.
                return new VatInfo(0.04, 6, "4%");
            }
        }

        // Case 2: Standard VAT or Mixed scenario
        if (isSameRate(standardVatRate, 0.24)) {
            return new VatInfo(0.24, 1, "24%");
        } else if (isSameRate(standardVatRate, 0.13)) {
            return new VatInfo(0.13, 2, "13%");
        } else if (isSameRate(standardVatRate, 0.06)) {
            return new VatInfo(0.06, 3, "6%");
        } else { // Default for 0% or any other unhandled case
            // Any rate outside the three brackets, e.g. 0.10, is reported as 0% with category 7.
            return new VatInfo(0.0, 7, "0%");
        }
    }

    /**
     * Safely compares two double values (VAT rates) for equality to avoid floating-point precision issues.
     *
     * @param rate1 The first rate to compare.
     * @param rate2 The second rate to compare.
     * @return true if the rates are very close to each other, false otherwise.
     */
    private static boolean isSameRate(double rate1, double rate2) {
        // With tolerance 0.001, 0.2395 matches 0.24 (difference 0.0005) but 0.238 does not
        // (difference 0.002).
        return Math.abs(rate1 - rate2) < 0.001;
    }
}
