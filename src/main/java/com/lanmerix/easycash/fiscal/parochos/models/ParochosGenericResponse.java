/*
 * Catch-all Gson reply model covering process tracking, error details, identifiers, a signature
 * with its clear text, and payment tokens. Every field is a reference type, so any key missing
 * from the JSON leaves its field null. Callers must check for null before unboxing errorSeverity
 * or mark. Errors can arrive flat, as errorCode, errorMessage, errorCategory and errorSeverity, or
 * nested in error, and both shapes land on this same object.
 */
package com.lanmerix.easycash.fiscal.parochos.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParochosGenericResponse {
    @SerializedName("processId") public String processId;
    @SerializedName("status") public String status;
    @SerializedName("errorCode") public String errorCode;
    @SerializedName("errorMessage") public String errorMessage;
    @SerializedName("errorCategory") public String errorCategory;
    @SerializedName("errorSeverity") public Integer errorSeverity;
    @SerializedName("error") public ParochosError error;
    @SerializedName("uid") public String uid;
    @SerializedName("mark") public Long mark;
    @SerializedName("signature") public String signature;
    @SerializedName("clearText") public String clearText;
    /**
     * The single token and the list can both be present; Gson fills only the keys the reply
     * contains, and the other stays null.
     */
    @SerializedName("paymentToken") public ParochosPaymentToken paymentToken;
    @SerializedName("paymentTokens") public List<ParochosPaymentToken> paymentTokens; // List of tokens
    @SerializedName("paymentTokenTimestamp") public String paymentTokenTimestamp;

    // Inner class per i token di pagamento
    public static class ParochosPaymentToken {
        @SerializedName("uid") public String uid;
        @SerializedName("timestamp") public String timestamp;
        @SerializedName("signature") public String signature;
        @SerializedName("amount") public Double amount;
        @SerializedName("signatureClearText") public String signatureClearText;
        @SerializedName("terminalId") public String terminalId;
    }
}
