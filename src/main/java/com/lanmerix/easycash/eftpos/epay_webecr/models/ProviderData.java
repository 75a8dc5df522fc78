/*
 * Carries the provider block sent inside a transaction intent request, with each field mapped to
 * its capitalised JSON key through SerializedName. The constructor fills every field and the
 * setters replace single values afterwards; nothing is checked or derived here.
 */
package com.lanmerix.easycash.eftpos.epay_webecr.models;

import com.google.gson.annotations.SerializedName;

public class ProviderData {
    @SerializedName("Uid")
    private String uid;
    @SerializedName("Mark")
    private String mark;
    /**
     * SignatureTimestamp is kept as a plain string; no format is checked or produced here.
     */
    @SerializedName("SignatureTimestamp")
    private String signatureTimestamp;
    /**
     * The class does not check that totalAmount equals netAmount plus vatAmount; whatever the
     * caller passes is sent as is.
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
     * Three int amounts and providerId sit side by side in the parameter list, so swapping two of
     * them still compiles and sends wrong values; keep the order Net, Vat, Total, ProviderId.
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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getSignatureTimestamp() {
        return signatureTimestamp;
    }

    public void setSignatureTimestamp(String signatureTimestamp) {
        this.signatureTimestamp = signatureTimestamp;
    }

    public int getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(int netAmount) {
        this.netAmount = netAmount;
    }

    public int getVatAmount() {
        return vatAmount;
    }

    public void setVatAmount(int vatAmount) {
        this.vatAmount = vatAmount;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
