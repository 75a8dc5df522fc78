/*
 * Describes the JSON body sent for an EDPS APP2APP operation, with Gson mapping each field to the
 * key in its @SerializedName annotation. The top level carries operation, requestId and version.
 * Its data block nests the transaction amounts, the aade block with its token, amount breakdown
 * and provider signature, the language and receipt properties, and a reference to an earlier
 * transaction by uuid. The classes hold only public fields and make no checks, so the caller fills
 * them directly and decides which nested blocks to leave null.
 */
package com.lanmerix.easycash.eftpos.edps_app2app.models;

import com.google.gson.annotations.SerializedName;

/**
 * DTO classes for EDPS APP2APP integration.
 */
public class EdpsAppToAppRequest {
    @SerializedName("data")
    public Data data;

    @SerializedName("operation")
    public String operation;

    @SerializedName("requestId")
    public String requestId;

    @SerializedName("version")
    public int version;

    public static class Data {
        @SerializedName("transaction")
        public Transaction transaction;

        @SerializedName("aade")
        public Aade aade;

        @SerializedName("properties")
        public Properties properties;

        @SerializedName("originalTransaction")
        public OriginalTransaction originalTransaction;
    }

    /**
     * Amounts here are long values whose units the caller sets, while the response reports amounts
     * as double, so values read back must be converted before being compared with what was sent.
     */
    public static class Transaction {
        @SerializedName("amount")
        public long amount;

        @SerializedName("tip")
        public long tip;

        @SerializedName("installments")
        public int installments;
    }

    public static class OriginalTransaction {
        @SerializedName("uuid")
        public String uuid;
    }

    /**
     * The field initializers apply both when the object is built with new and when Gson fills it
     * through the implicit no-arg constructor. A key absent from the JSON therefore leaves type at
     * 0, mark empty and preloaded false.
     */
    public static class Aade {
        @SerializedName("tid")
        public String tid;

        @SerializedName("uid")
        public String uid;

        @SerializedName("ecrToken")
        public EcrToken ecrToken;

        @SerializedName("amountData")
        public AmountData amountData;

        @SerializedName("provider")
        public Provider provider;

        @SerializedName("type")
        public int type = 0; // Default 0

        @SerializedName("mark")
        public String mark = ""; // Default empty

        @SerializedName("preloaded")
        public boolean preloaded = false;
    }

    public static class EcrToken {
        @SerializedName("input")
        public String input;
    }

    /**
     * net, vat and total are filled separately; nothing here checks that net plus vat equals
     * total.
     */
    public static class AmountData {
        @SerializedName("net")
        public long net;

        @SerializedName("vat")
        public long vat;

        @SerializedName("total")
        public long total;
    }

    public static class Provider {
        @SerializedName("id")
        public String id;

        @SerializedName("input")
        public String input;

        @SerializedName("signature")
        public String signature;
    }

    /**
     * These fields start non-null, so with default Gson settings language and printReceiptMode are
     * always written whenever a Properties object is attached. A null properties field in Data
     * omits the whole block instead.
     */
    public static class Properties {
        @SerializedName("language")
        public String language = "el";

        @SerializedName("printReceiptMode")
        public String printReceiptMode = "DEFAULT";

        @SerializedName("exitTime")
        public int exitTime = 0;
    }
}
