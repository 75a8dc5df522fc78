/*
 * Currencies a card operation can be made in; MyPOSIntents sends the constant's name as the
 * currency extra.
 */
package com.fenlalio.glasssdk;

public enum Currency {
    EUR
}
