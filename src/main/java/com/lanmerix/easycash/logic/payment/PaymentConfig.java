/*
 * Holds static payment-timing constants and cannot be instantiated. Status polling allows 90
 * attempts at 2,000 ms, which is 180,000 ms or 3 minutes. A quarter of the attempts, 90 / 4 = 22
 * in integer division, is about 44 s. Preload polling allows 18 attempts at 10,000 ms, also 3
 * minutes.
 */
package com.lanmerix.easycash.logic.payment;

/**
 * Centralized configuration constants for payment processing.
 */
public final class PaymentConfig {

    private PaymentConfig() {
        // Prevent instantiation
    }

    /**
     * Maximum polling attempts for payment status checks
     */
    public static final int MAX_POLLING_ATTEMPTS = 90;

    /**
     * Polling interval in milliseconds
     */
    public static final long POLLING_INTERVAL_MS = 2000; // 2 seconds

    /**
     * Cancel button appears after this many polling attempts
     */
    public static final int CANCEL_BUTTON_ATTEMPTS_DIVISOR = 4; // 25% of polling time

    /**
     * Delay before showing cancel button (in milliseconds)
     */
    public static final long CANCEL_BUTTON_DELAY_MS = 1500;

    /**
     * Maximum attempts for the pre-payment preload phase.
     * 18 × 10 s = 3 minutes total.
     */
    public static final int PRELOAD_MAX_ATTEMPTS = 18;

    /**
     * Delay between preload poll attempts in milliseconds.
     */
    public static final long PRELOAD_POLLING_INTERVAL_MS = 10_000L; // 10 seconds
}
