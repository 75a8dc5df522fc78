/*
 * Builds the JSON body that Gson sends to api/process. The constructor sets the transaction type,
 * amount, terminal, session, signature and provider fields. Other fields keep their defaults or
 * stay null until a setter fills them. Gson skips null fields by default, so unset optional fields
 * such as the tip or the original sequence number are left out of the body. Primitive fields such
 * as CurrencyCode, isNeedPrint and TransType are always written.
 */
package com.lanmerix.easycash.eftpos.inss_webecr.models;

import com.google.gson.annotations.SerializedName;

public class InsseftposTransactionRequest {

    /**
     * type, status, currencyCode, isNeedPrint and ecrToken start with fixed defaults, and every
     * request sends them unless a setter replaces them.
     */
    @SerializedName("type")
    private String type = "sync";

    @SerializedName("status")
    private String status = "demo";

    @SerializedName("CurrencyCode")
    private int currencyCode = 978;

    @SerializedName("isNeedPrint")
    private boolean isNeedPrint = false;

    @SerializedName("ECRToken")
    private String ecrToken = "";

    @SerializedName("TransType")
    private int transType;

    /**
     * Amount is an Integer rather than an int so it can stay null and be dropped from the JSON
     * when the amount travels as PurchaseAmount instead.
     */
    @SerializedName("Amount")
    private Integer amount;

    @SerializedName("PurchaseAmount")
    private String purchaseAmount;

    @SerializedName("TID")
    private String tid;

    @SerializedName("SessionID")
    private String sessionId;

    @SerializedName("SignatureInput")
    private String signatureInput;

    @SerializedName("Signature")
    private String signature;

    @SerializedName("ProviderID")
    private String providerId;

    /**
     * The tip is held as a string so it serializes as a JSON string. The Integer accessors convert
     * in both directions and keep null as null.
     */
    @SerializedName("TipAmount")
    private String tipAmount;

    @SerializedName("OrigSequenceNumber")
    private String origSequenceNumber;

    @SerializedName("OrigApprovalCode")
    private String origApprovalCode;

    @SerializedName("OrigInvoiceNumber")
    private String origInvoiceNumber;

    @SerializedName("Time")
    private String time;

    @SerializedName("PaymentType")
    private Integer paymentType;

    public InsseftposTransactionRequest(int transType, int amount,
                                        String tid, String sessionId,
                                        String signatureInput, String signature,
                                        String providerId) {
        this.transType = transType;
        // Για TransType 3 το ποσό αποστέλλεται ως PurchaseAmount (string)
        if (transType == 3) {
            this.purchaseAmount = String.valueOf(amount);
        } else {
            this.amount = amount;
        }
        this.tid = tid;
        this.sessionId = sessionId;
        this.signatureInput = signatureInput;
        this.signature = signature;
        this.providerId = providerId;
    }

    public int getTransType() { return transType; }
    /**
     * Changing the type after construction does not move the amount between Amount and
     * PurchaseAmount; only the constructor makes that choice.
     */
    public void setTransType(int transType) { this.transType = transType; }

    /**
     * Returns null for a request built with transType 3, because its amount lives in
     * PurchaseAmount, which has no getter here.
     */
    public Integer getAmount() { return amount; }
    public void setAmount(Integer amount) { this.amount = amount; }

    public String getTid() { return tid; }
    public void setTid(String tid) { this.tid = tid; }

    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }

    public String getSignatureInput() { return signatureInput; }
    public void setSignatureInput(String signatureInput) { this.signatureInput = signatureInput; }

    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }

    public String getProviderId() { return providerId; }
    public void setProviderId(String providerId) { this.providerId = providerId; }

    public Integer getTipAmount() {
        // Integer.valueOf parses the stored string. Since only setTipAmount writes this field, a
        // value round-trips: 50 is stored as "50" and read back as 50.
        return tipAmount == null ? null : Integer.valueOf(tipAmount);
    }

    public void setTipAmount(Integer tipAmount) {
        this.tipAmount = tipAmount == null ? null : tipAmount.toString();
    }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public boolean isNeedPrint() { return isNeedPrint; }
    public void setNeedPrint(boolean needPrint) { isNeedPrint = needPrint; }

    public String getOrigSequenceNumber() { return origSequenceNumber; }
    public void setOrigSequenceNumber(String origSequenceNumber) { this.origSequenceNumber = origSequenceNumber; }

    public String getOrigApprovalCode() { return origApprovalCode; }
    public void setOrigApprovalCode(String origApprovalCode) { this.origApprovalCode = origApprovalCode; }

    public String getOrigInvoiceNumber() { return origInvoiceNumber; }
    public void setOrigInvoiceNumber(String origInvoiceNumber) { this.origInvoiceNumber = origInvoiceNumber; }

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }

    public String getEcrToken() { return ecrToken; }
    public void setEcrToken(String ecrToken) { this.ecrToken = ecrToken; }

    public Integer getPaymentType() { return paymentType; }
    public void setPaymentType(Integer paymentType) { this.paymentType = paymentType; }
}
