/*
 * Keeps per-line discount percentages between 0 and 99 inclusive: isValid rejects values outside
 * that range, and clamp forces them into it.
 */
package com.lanmerix.easycash.logic;

/**
 * Shared per-line discount percentage rules.
 */
public final class DiscountRules {
    private DiscountRules() {}

    public static final double MIN_PERCENTAGE = 0.0;
    public static final double MAX_PERCENTAGE = 99.0;
    /** Tolerance below which an amount counts as zero. */
    public static final double AMOUNT_EPSILON = 0.005;

    /**
     * NaN and both infinities fail before the range test, e.g. 99.0 passes and 99.5 fails.
     */
    public static boolean isValid(double percentage) {
        return !Double.isNaN(percentage)
                && !Double.isInfinite(percentage)
                && percentage >= MIN_PERCENTAGE
                && percentage <= MAX_PERCENTAGE;
    }

    /** Clamp a possibly-out-of-range value into the valid interval. */
    public static double clamp(double percentage) {
        // NaN and any negative value, including negative infinity, become 0; anything above 99,
        // including positive infinity, becomes 99, e.g. 120 gives 99.
        if (Double.isNaN(percentage)) return MIN_PERCENTAGE;
        if (percentage < MIN_PERCENTAGE) return MIN_PERCENTAGE;
        return Math.min(percentage, MAX_PERCENTAGE);
    }

    /** True when the percentage represents a real discount. */
    public static boolean hasDiscount(double percentage) {
        // Only the sign is tested, not the range, and NaN gives false.
        return percentage > 0.0;
    }
}
