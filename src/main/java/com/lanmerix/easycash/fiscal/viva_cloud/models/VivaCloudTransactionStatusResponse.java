/*
 * Response model for a transaction status query, filled by Gson from the JSON keys in
 * @SerializedName and exposed through getters only. Keys absent from the reply leave Strings null,
 * eventTypeId 0 and success false. As a result, isSuccess alone cannot tell a reply that lacks
 * success from an explicit failure.
 */
package com.lanmerix.easycash.fiscal.viva_cloud.models;

import com.google.gson.annotations.SerializedName;

public class VivaCloudTransactionStatusResponse {
    @SerializedName("sessionId")
    private String sessionId;

    @SerializedName("transactionId")
    private String transactionId;

    @SerializedName("eventTypeId")
    private int eventTypeId;

    @SerializedName("message")
    private String message;

    @SerializedName("success")
    private boolean success;

    @SerializedName("retrievalReferenceNumber")
    private String retrievalReferenceNumber;

    @SerializedName("authorisationCode")
    private String authorisationCode;

    @SerializedName("orderCode")
    private String orderCode;

    @SerializedName("referenceNumber")
    private String referenceNumber;

    /**
     * Holds whatever the server sends under this key; nothing here masks or checks it.
     */
    @SerializedName("primaryAccountNumberMasked")
    private String primaryAccountNumberMasked;

    @SerializedName("cardType")
    private String cardType;

    @SerializedName("tid")
    private String tid;

    /**
     * The three fiscalisation fields stay null whenever the reply omits them, so readers must
     * check for null before using them.
     */
    @SerializedName("fiscalisationInvoiceMark")
    private String fiscalisationInvoiceMark;

    @SerializedName("fiscalisationInvoiceUid")
    private String fiscalisationInvoiceUid;

    @SerializedName("fiscalisationQrUrl")
    private String fiscalisationQrUrl;

    public String getSessionId() { return sessionId; }
    public String getTransactionId() { return transactionId; }
    public int getEventTypeId() { return eventTypeId; }
    public String getMessage() { return message; }
    public boolean isSuccess() { return success; }
    public String getRetrievalReferenceNumber() { return retrievalReferenceNumber; }
    public String getAuthorisationCode() { return authorisationCode; }
    public String getOrderCode() { return orderCode; }
    public String getReferenceNumber() { return referenceNumber; }
    public String getPrimaryAccountNumberMasked() { return primaryAccountNumberMasked; }
    public String getCardType() { return cardType; }
    public String getTid() { return tid; }
    public String getFiscalisationInvoiceMark() { return fiscalisationInvoiceMark; }
    public String getFiscalisationInvoiceUid() { return fiscalisationInvoiceUid; }
    public String getFiscalisationQrUrl() { return fiscalisationQrUrl; }
}
