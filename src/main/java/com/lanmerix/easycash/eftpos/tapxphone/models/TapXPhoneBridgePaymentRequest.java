/*
 * Bridge payment-token body with no constructor, so callers set the public fields directly.
 * Amounts travel as strings. The three external-data fields are sent under their camelCase names,
 * unlike the snake_case names in TapXPhoneTokenRequest.
 */
package com.lanmerix.easycash.eftpos.tapxphone.models;

import com.google.gson.annotations.SerializedName;

public class TapXPhoneBridgePaymentRequest {
    @SerializedName("merchantId")
    public String merchantId;
    @SerializedName("merchantTerminalId")
    public String merchantTerminalId;
    @SerializedName("operation")
    public String operation;
    @SerializedName("amount")
    public String amount;
    @SerializedName("tipAmount")
    public String tipAmount;
    @SerializedName("referenceLabel")
    public String referenceLabel;
    
    // External Data
    @SerializedName("externalDataKey")
    public String externalDataKey;
    @SerializedName("externalDataValidation")
    public String externalDataValidation;
    @SerializedName("externalDataSignature")
    public String externalDataSignature;
}
