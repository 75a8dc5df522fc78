/*
 * Stand-in for the smart-terminal SDK's com.fenlalio.smartsdk.data.POSInfo: the terminal's
 * details, as the payment app sends them back.
 */
package com.fenlalio.smartsdk.data;

public class POSInfo {
    private final String tid;

    public POSInfo(String tid) {
        this.tid = tid;
    }

    public String getTID() {
        return tid;
    }
}
