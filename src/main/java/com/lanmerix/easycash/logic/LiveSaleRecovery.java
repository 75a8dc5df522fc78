/*
 * Two small decisions for live invoicing: lookup runs a provider request and decides whether an
 * I/O failure escapes, and requiresPrint decides whether printing is still needed.
 */
package com.lanmerix.easycash.logic;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Pure decisions for live two-step invoicing.
 *
 * A live lookup propagates I/O failures; a non-live lookup treats them as
 * "no result".
 */
public final class LiveSaleRecovery {
    private LiveSaleRecovery() {
    }

    static JsonObject lookup(Lookup request, boolean requireLive) throws IOException {
        try {
            return request.get();
        } catch (IOException e) {
            // With requireLive set, the IOException is rethrown unchanged; otherwise null is
            // returned, the same as no result.
            if (requireLive) throw e;
            return null;
        }
    }

    public static boolean requiresPrint(boolean admittedBeforeResume,
                                        int transactionFailure) {
        // True when admission came before resume or the failure value is 1 or 2; any other value
        // counts only through the flag.
        return admittedBeforeResume
                || transactionFailure == 1
                || transactionFailure == 2;
    }

    /**
     * A single-method interface, so callers can pass the request as a lambda.
     */
    interface Lookup {
        JsonObject get() throws IOException;
    }
}
