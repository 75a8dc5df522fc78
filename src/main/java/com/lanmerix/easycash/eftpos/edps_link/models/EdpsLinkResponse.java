/*
 * Gson model of an incoming JSON reply: version, operation and result at the top, and a data block
 * split into merchant, transaction and card parts plus a creation time. Keys missing from the JSON
 * leave objects and strings null and numbers zero, so callers must null-check data and each of its
 * parts before reading them.
 */
package com.lanmerix.easycash.eftpos.edps_link.models;

import com.google.gson.annotations.SerializedName;

public class EdpsLinkResponse {

    @SerializedName("version")
    public int version;

    @SerializedName("operation")
    public String operation;

    @SerializedName("result")
    public String result;

    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("transactionId")
        public String transactionId;

        @SerializedName("merchantData")
        public MerchantData merchantData;

        @SerializedName("transactionData")
        public TransactionData transactionData;

        @SerializedName("cardData")
        public CardData cardData;

        @SerializedName("createdTime")
        public long createdTime;
    }

    public static class MerchantData {
        @SerializedName("tid")
        public String tid;

        @SerializedName("mid")
        public String mid;

        @SerializedName("merchantName")
        public String merchantName;
    }

    public static class TransactionData {
        @SerializedName("type")
        public String type;

        /**
         * Amounts arrive as double, while EdpsLinkRequest sends amount and tip as long, so a value
         * must be converted before it is compared with what was sent.
         */
        @SerializedName("amount")
        public double amount;

        @SerializedName("tip")
        public double tip;

        @SerializedName("totalAmount")
        public double totalAmount;

        @SerializedName("referenceNo")
        public String referenceNo;

        @SerializedName("sequenceNo")
        public long sequenceNo;

        @SerializedName("batchNo")
        public int batchNo;

        @SerializedName("authorizationCode")
        public String authorizationCode;
    }

    public static class CardData {
        @SerializedName("cardNumber")
        public String cardNumber;

        @SerializedName("type")
        public String type;

        @SerializedName("captureType")
        public String captureType;
    }
}
