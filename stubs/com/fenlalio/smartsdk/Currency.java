/*
 * Stand-in for the smart-terminal SDK's com.fenlalio.smartsdk.Currency (device SDK, not served):
 * the currencies of a card operation; the intent carries the constant's name.
 */
package com.fenlalio.smartsdk;

public enum Currency {
    EUR
}
