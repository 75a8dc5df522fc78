/*
 * Body for generateToken, mapping camelCase fields to the snake_case names the payment-intent
 * endpoint reads. Callers set the merchant, amount, reference and external-data fields directly.
 */
package com.lanmerix.easycash.eftpos.tapxphone.models;

import com.google.gson.annotations.SerializedName;

public class TapXPhoneTokenRequest {
    @SerializedName("merchant_bank_id")
    public String merchantBankId;
    @SerializedName("trn_amount")
    public String trnAmount;
    @SerializedName("trn_reference_label")
    public String trnReferenceLabel;
    @SerializedName("external_data_key")
    public String externalDataKey;
    @SerializedName("external_data_signature")
    public String externalDataSignature;
    @SerializedName("external_data_validation")
    public String externalDataValidation;
    @SerializedName("merchant_id")
    public String merchantId;
    @SerializedName("merchant_id_type")
    public String merchantIdType;
    @SerializedName("merchant_terminal_id")
    public String merchantTerminalId;
    
    // Default values for fixed fields
    @SerializedName("app_language_code")
    public String appLanguageCode = "el";
    /**
     * Field initializers pre-set the fixed values. Every request sends language "el", currency
     * EUR, the given trn_type and the three booleans unless a caller overwrites them. The booleans
     * are primitives, so they are always serialized.
     */
    @SerializedName("trn_currency")
    public String trnCurrency = "EUR";
    @SerializedName("trn_type")
    public String trnType = "100000001";
    @SerializedName("trn_receipt_send")
    public boolean trnReceiptSend = false;
    @SerializedName("app_receipt_screen")
    public boolean appReceiptScreen = true;
    @SerializedName("remote_payment_activation_mode")
    public boolean remotePaymentActivationMode = true;
}
