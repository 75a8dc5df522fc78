/*
 * Thrown by a request builder when no currency was given.
 */
package com.fenlalio.glasssdk.exceptions;

public class MissingCurrencyException extends Exception {
    public MissingCurrencyException(String message) {
        super(message);
    }
}
