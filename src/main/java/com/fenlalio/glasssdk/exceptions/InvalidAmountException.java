/*
 * Thrown by a request builder when the amount is missing or not above zero.
 */
package com.fenlalio.glasssdk.exceptions;

public class InvalidAmountException extends Exception {
    public InvalidAmountException(String message) {
        super(message);
    }
}
