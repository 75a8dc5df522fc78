/*
 * Bundle of signing data sent inside a transaction intent request under ProviderData. There are no
 * getters or setters, so the constructor fills every field, and Gson serializes the private fields
 * by their SerializedName keys.
 */
package com.lanmerix.easycash.eftpos.fintechiq_webecr.models;

import com.google.gson.annotations.SerializedName;

public class ProviderData {
    @SerializedName("Uid")
    private String uid;

    @SerializedName("Mark")
    private String mark;

    @SerializedName("SignatureTimestamp")
    private String signatureTimestamp;

    /**
     * The amounts and provider id are primitive ints, so Gson always writes them and sends 0
     * rather than leaving the key out.
     */
    @SerializedName("NetAmount")
    private int netAmount;

    @SerializedName("VatAmount")
    private int vatAmount;

    @SerializedName("TotalAmount")
    private int totalAmount;

    @SerializedName("ProviderId")
    private int providerId;

    @SerializedName("Signature")
    private String signature;

    public ProviderData(String uid, String mark, String signatureTimestamp, int netAmount, int vatAmount, int totalAmount, int providerId, String signature) {
        this.uid = uid;
        this.mark = mark;
        this.signatureTimestamp = signatureTimestamp;
        this.netAmount = netAmount;
        this.vatAmount = vatAmount;
        this.totalAmount = totalAmount;
        this.providerId = providerId;
        this.signature = signature;
    }

}
