/*
 * Holds the data serialized under "ProviderData" inside a TransactionIntentRequest, with each
 * field mapped by @SerializedName to its capitalized JSON key. The constructor sets every field,
 * and the setters change them one at a time. Null strings are left out of the JSON by Gson's
 * default settings, while the int fields are always written, even when zero.
 */
package com.lanmerix.easycash.eftpos.mellon_webecr.models;

import com.google.gson.annotations.SerializedName;

public class ProviderData {

    @SerializedName("Uid")
    private String uid;

    @SerializedName("Mark")
    private String mark;

    @SerializedName("SignatureTimestamp")
    private String signatureTimestamp;

    /**
     * The amounts are plain ints sent exactly as given; nothing here converts units or checks that
     * NetAmount plus VatAmount equals TotalAmount, e.g. 1000 and 240 with a total of 1300 would be
     * sent unchanged.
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
     * Stores the arguments without validation, so null or inconsistent values reach the JSON as
     * they are.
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

    // Getters and Setters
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
