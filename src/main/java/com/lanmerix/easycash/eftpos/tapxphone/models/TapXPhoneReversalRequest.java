/*
 * Body for reverseLast. The constructor takes the token first and merchantBankId second, and the
 * bank id is sent as merchant_bank_id.
 */
package com.lanmerix.easycash.eftpos.tapxphone.models;

import com.google.gson.annotations.SerializedName;

public class TapXPhoneReversalRequest {
    @SerializedName("merchant_bank_id")
    public String merchantBankId;
    @SerializedName("token")
    public String token;

    public TapXPhoneReversalRequest(String token, String merchantBankId) {
        this.token = token;
        this.merchantBankId = merchantBankId;
    }
}
