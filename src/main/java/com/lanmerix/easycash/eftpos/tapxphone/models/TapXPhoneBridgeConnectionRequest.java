/*
 * Gson body for the bridge connection-token request, sending merchantId and merchantTerminalId
 * exactly as they are given to the constructor.
 */
package com.lanmerix.easycash.eftpos.tapxphone.models;

import com.google.gson.annotations.SerializedName;

public class TapXPhoneBridgeConnectionRequest {
    @SerializedName("merchantId")
    public String merchantId;
    @SerializedName("merchantTerminalId")
    public String merchantTerminalId;

    public TapXPhoneBridgeConnectionRequest(String merchantId, String merchantTerminalId) {
        this.merchantId = merchantId;
        this.merchantTerminalId = merchantTerminalId;
    }
}
