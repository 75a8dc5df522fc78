/*
 * Holds the JSON reply to an EDPS APP2APP request as Gson fills it, matching keys by
 * @SerializedName. The top level reports result, operation, version and the terminal serial
 * number. Its data block groups the transaction outcome, the aade approval and transaction IDs,
 * merchant and terminal details, card details, a uuid and a createdTime. Every field is public and
 * unchecked, so a reply missing a block leaves that reference null and a missing number leaves it
 * 0 or false. Readers must therefore test nested objects before use.
 */
package com.lanmerix.easycash.eftpos.edps_app2app.models;

import com.google.gson.annotations.SerializedName;

public class EdpsAppToAppResponse {
    @SerializedName("result")
    public String result;

    @SerializedName("operation")
    public String operation;

    @SerializedName("version")
    public int version;

    @SerializedName("terminalSN")
    public String terminalSN;

    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("transactionData")
        public TransactionData transactionData;

        @SerializedName("aade")
        public Aade aade;

        @SerializedName("merchantData")
        public MerchantData merchantData;

        @SerializedName("uuid")
        public String uuid;

        @SerializedName("cardData")
        public CardData cardData;

        @SerializedName("createdTime")
        public long createdTime;
    }

    /**
     * isCancelled and isReconciled fall back to false when their keys are absent, so false cannot
     * tell a reply that omitted them from one that sent false.
     */
    public static class TransactionData {
        @SerializedName("amount")
        public double amount;

        @SerializedName("installments")
        public int installments;

        @SerializedName("type")
        public String type;

        @SerializedName("cryptogram")
        public String cryptogram;

        @SerializedName("finalCode")
        public String finalCode;

        @SerializedName("isCancelled")
        public boolean isCancelled;

        @SerializedName("authorizationCode")
        public String authorizationCode;

        @SerializedName("isReconciled")
        public boolean isReconciled;

        /**
         * Read from the JSON as delivered; this class does not derive totalAmount from amount, tip
         * or redemptionAmount, so the fields can disagree without any error.
         */
        @SerializedName("totalAmount")
        public double totalAmount;

        @SerializedName("batchNo")
        public int batchNo;

        @SerializedName("referenceNo")
        public String referenceNo;

        @SerializedName("bankId")
        public String bankId;

        @SerializedName("sequenceNo")
        public int sequenceNo;

        @SerializedName("tip")
        public double tip;

        @SerializedName("redemptionAmount")
        public double redemptionAmount;
    }

    public static class Aade {
        @SerializedName("approvalCode")
        public String approvalCode;

        @SerializedName("transactionId")
        public String transactionId;
    }

    public static class MerchantData {
        @SerializedName("merchantAddress")
        public String merchantAddress;

        @SerializedName("merchantName")
        public String merchantName;

        @SerializedName("mid")
        public String mid;

        @SerializedName("terminalName")
        public String terminalName;

        @SerializedName("tid")
        public String tid;
    }

    /**
     * maskedPan, bin and expDate are kept as the strings received, with no parsing or validation
     * applied.
     */
    public static class CardData {
        @SerializedName("aid")
        public String aid;

        @SerializedName("maskedPan")
        public String maskedPan;

        @SerializedName("bin")
        public String bin;

        @SerializedName("type")
        public String type;

        @SerializedName("expDate")
        public String expDate;

        @SerializedName("captureType")
        public String captureType;
    }
}
