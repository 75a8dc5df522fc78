/*
 * Holds the JSON that Gson parses from api/process and from the status poll, and classifies it
 * with two checks against the session the caller expects. A result counts as approved or declined
 * only when its SessionID matches. Anything else, including a missing TransStatus or a
 * ResponseCode of "100", is neither approved nor declined, so callers need a third, undetermined
 * branch.
 */
package com.lanmerix.easycash.eftpos.inss_webecr.models;

import com.google.gson.annotations.SerializedName;

public class TransactionStatusResponse {

    @SerializedName("SessionID")
    public String sessionID;

    @SerializedName(value = "TransType")
    public int transType;

    /**
     * Boxed Boolean so that a missing TransStatus stays null, which fails the check in both
     * approvedFor and declinedFor.
     */
    @SerializedName(value = "TransStatus")
    public Boolean transStatus;

    @SerializedName("ResponseCode")
    public String responseCode;

    @SerializedName("CardNo")
    public String cardNo;

    @SerializedName("Amount")
    public String amount;

    @SerializedName("ApprovalCode")
    public String approvalCode;

    @SerializedName("CardScheme")
    public String cardScheme;

    @SerializedName("InvoiceNumber")
    public String invoiceNumber;

    @SerializedName("TerminalId")
    public String terminalId;

    @SerializedName("MerchantName")
    public String merchantName;

    @SerializedName("MerchantId")
    public String merchantId;

    @SerializedName("SequenceNumber")
    public String sequenceNumber;

    @SerializedName("BatchNumber")
    public String batchNumber;

    @SerializedName("ReferenceNumber")
    public String referenceNumber;

    @SerializedName("DateAndTime")
    public String dateAndTime;

    @SerializedName("ErrorMsg")
    public String errorMsg;

    @SerializedName("ExpireDate")
    public String expireDate;

    @SerializedName("Signature")
    public String signature;

    @SerializedName("versionName")
    public String versionName;

    @SerializedName("TransName")
    public String transName;

    @SerializedName("ShiftNumber")
    public String shiftNumber;

    /**
     * Accepts either spelling of the key from the server.
     */
    @SerializedName(value = "transactionId", alternate = "transactionID")
    public String transactionId;

    @SerializedName("Msg")
    public String msg;

    /**
     * Requires a non-null expectedSessionId, since equals is called on it. For example, SessionID
     * "abc" with TransStatus true and ResponseCode "000" is approved for "abc" but not for "abd".
     */
    public boolean approvedFor(String expectedSessionId) {
        return expectedSessionId.equals(sessionID)
                && Boolean.TRUE.equals(transStatus)
                && "000".equals(responseCode);
    }

    /** True αν η Inss ανέφερε σαφή απάντηση και δεν ήταν έγκριση. */
    public boolean declinedFor(String expectedSessionId) {
        // For example, TransStatus false with ResponseCode "051" is a decline. The same with code
        // "100", an empty code or a null code is not, and the result stays undecided.
        return expectedSessionId.equals(sessionID)
                && Boolean.FALSE.equals(transStatus)
                && responseCode != null
                && !responseCode.isEmpty()
                && !"000".equals(responseCode)
                && !"100".equals(responseCode);
    }
}
