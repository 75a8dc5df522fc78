/*
 * Gson request body that submits one or more payment entries against a mark for an
 * externalSystemId.
 */
package com.lanmerix.easycash.fiscal.parochos.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParochosSubmitPaymentRequest {
    @SerializedName("externalSystemId") public String externalSystemId;
    @SerializedName("mark") public long mark;
    /**
     * A null list is left out of default Gson output, while an empty list is sent as [].
     */
    @SerializedName("paymentInfo") public List<PaymentSubmitInfo> paymentInfo;

    /**
     * amount, tipAmount and type are primitives, so each entry always sends them, defaulting to 0
     * when unset.
     */
    public static class PaymentSubmitInfo {
        @SerializedName("signature") public String signature;
        @SerializedName("terminalId") public String terminalId;
        @SerializedName("endToEndReferenceId") public String endToEndReferenceId;
        @SerializedName("transactionId") public String transactionId;
        @SerializedName("paymentMethodInfo") public String paymentMethodInfo;
        @SerializedName("amount") public double amount;
        @SerializedName("tipAmount") public double tipAmount;
        @SerializedName("type") public int type;
    }
}
