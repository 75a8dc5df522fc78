/*
 * Gson model of an outgoing JSON message: an operation name and version, plus a data block holding
 * the original transaction id, the amount and tip, receipt properties and a provider block. Each
 * field is bound to the key in its SerializedName annotation, so Java names can change freely, but
 * editing an annotation changes the JSON.
 */
package com.lanmerix.easycash.eftpos.edps_link.models;

import com.google.gson.annotations.SerializedName;

public class EdpsLinkRequest {

    @SerializedName("operation")
    public String operation;

    @SerializedName("version")
    public int version;

    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("originalTransaction")
        public OriginalTransaction originalTransaction;

        @SerializedName("transaction")
        public Transaction transaction;

        @SerializedName("properties")
        public Properties properties;

        @SerializedName("aade")
        public Aade aade;
    }

    public static class OriginalTransaction {
        @SerializedName("transactionId")
        public String transactionId;
    }

    public static class Transaction {
        @SerializedName("amount")
        public long amount;

        @SerializedName("tip")
        public long tip;
    }

    public static class Properties {
        /**
         * Initializers supply the values sent when a caller never sets them: language "el",
         * printReceipt true and, in Aade, isRestaurant false.
         */
        @SerializedName("language")
        public String language = "el";

        @SerializedName("printReceipt")
        public boolean printReceipt = true;
    }

    public static class Aade {
        @SerializedName("isRestaurant")
        public boolean isRestaurant = false;

        @SerializedName("provider")
        public Provider provider;
    }

    public static class Provider {
        @SerializedName("id")
        public String id;

        @SerializedName("signature")
        public String signature;

        @SerializedName("input")
        public String input;
    }
}
