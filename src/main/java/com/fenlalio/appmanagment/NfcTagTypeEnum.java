/*
 * Two NFC tag types, each carrying a fixed integer code that getValue reads back.
 */
package com.fenlalio.appmanagment;

public enum NfcTagTypeEnum {
    T2T(0),
    T4T(1);

    private final int value;
    NfcTagTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
