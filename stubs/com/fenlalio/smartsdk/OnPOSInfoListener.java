/*
 * Stand-in for the smart-terminal SDK's com.fenlalio.smartsdk.OnPOSInfoListener: receives the
 * terminal's details asked for with MyPOSAPI.registerPOSInfo.
 */
package com.fenlalio.smartsdk;

import com.fenlalio.smartsdk.data.POSInfo;

public interface OnPOSInfoListener {
    void onReceive(POSInfo posInfo);
}
