/*
 * Integer constants for the reference types a payment can carry, with two range checks over them.
 * The checks rely on the constants forming the contiguous run from OFF to RESERVATION_NUMBER.
 */
package com.fenlalio.glasssdk;

/**
 * This class holds the reference types.
 * <ul>
 *     <li>{@link #OFF}, which means that the reference type is OFF.</li>
 *     <li>{@link #REFERENCE_NUMBER}, which means that the reference type is Reference Number.</li>
 *     <li>{@link #INVOICE_ID}, which means that the reference type is Invoice ID.</li>
 *     <li>{@link #PRODUCT_ID}, which means that the reference type is Product ID .</li>
 *     <li>{@link #RESERVATION_NUMBER}, which means that the reference type is Reservation Number .</li>
 * </ul>
 */

public class ReferenceType {
    public static final int OFF = 0;
    public static final int REFERENCE_NUMBER = 1;
    public static final int INVOICE_ID = 2;
    public static final int PRODUCT_ID = 3;
    public static final int RESERVATION_NUMBER = 4;

    /**
     * This method checks if the provided value is a valid reference type.
     *
     * @param referenceType - a provided referenced type
     * @return true if the reference type is with a valid value or false otherwise
     */
    public static boolean isInBound(int referenceType) {
        // The range 0 to 4 is inclusive, so OFF counts as valid while 5 or -1 does not.
        return referenceType >= OFF && referenceType <= RESERVATION_NUMBER;
    }

    /**
     * This method checks if the provided reference type is in active state.
     *
     * @param referenceType - a provided referenced type
     * @return true if the reference type is enabled or false otherwise
     */
    public static boolean isEnabled(int referenceType) {
        // Same range without OFF: 0 is valid but not enabled, and 1 to 4 are both. Adding a type
        // above RESERVATION_NUMBER means moving the upper bound in both checks.
        return referenceType > OFF && referenceType <= RESERVATION_NUMBER;
    }
}
