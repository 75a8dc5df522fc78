/*
 * Bridge payment-token reply with a success flag and either a token or an error. It also returns
 * solutionPartnerId and merchantBankId alongside.
 */
package com.lanmerix.easycash.eftpos.tapxphone.models;

import com.google.gson.annotations.SerializedName;

public class TapXPhoneBridgePaymentResponse {
    @SerializedName("success")
    public boolean success;
    @SerializedName("token")
    public String token;
    @SerializedName("error")
    public String error;
    @SerializedName("solutionPartnerId")
    public String solutionPartnerId;
    @SerializedName("merchantBankId")
    public String merchantBankId;
}
