/*
 * Outcome of one print job: whether the printer took it, and for a failure the message to show
 * the user. Built only through success() and failure(message).
 */
package com.lanmerix.easycash.models;

public class PrintResult {

    private final boolean success;
    private final String message;

    private PrintResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public static PrintResult success() {
        return new PrintResult(true, null);
    }

    public static PrintResult failure(String message) {
        return new PrintResult(false, message);
    }

    public boolean isSuccess() {
        return success;
    }

    /** The failure message; null for a success. */
    public String getMessage() {
        return message;
    }
}
