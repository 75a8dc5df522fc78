/*
 * Gson model of the provider block that TransactionIntentRequest sends under the "ProviderData"
 * key, using capitalized JSON keys. The constructor sets all eight fields, and each can be
 * replaced later by its setter. Amounts and ProviderId are int, so a missing key reads as 0, and a
 * number with a fraction or beyond int range makes Gson parsing fail.
 */
package com.lanmerix.easycash.eftpos.edps_webecr.models;

import com.google.gson.annotations.SerializedName;

public class ProviderData {
    @SerializedName("Uid")
    private String uid;
    @SerializedName("Mark")
    private String mark;
    @SerializedName("SignatureTimestamp")
    private String signatureTimestamp;

    /**
     * Net, VAT and total amounts are stored independently; nothing here checks that TotalAmount
     * equals NetAmount plus VatAmount.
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

    /**
     * The arguments run three strings, then four ints, then signature, so swapping two of the int
     * arguments still compiles and sends wrong values.
     */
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

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }

    public String getMark() { return mark; }
    public void setMark(String mark) { this.mark = mark; }

    public String getSignatureTimestamp() { return signatureTimestamp; }
    public void setSignatureTimestamp(String signatureTimestamp) { this.signatureTimestamp = signatureTimestamp; }

    public int getNetAmount() { return netAmount; }
    public void setNetAmount(int netAmount) { this.netAmount = netAmount; }

    public int getVatAmount() { return vatAmount; }
    public void setVatAmount(int vatAmount) { this.vatAmount = vatAmount; }

    public int getTotalAmount() { return totalAmount; }
    public void setTotalAmount(int totalAmount) { this.totalAmount = totalAmount; }

    public int getProviderId() { return providerId; }
    public void setProviderId(int providerId) { this.providerId = providerId; }

    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }

}
