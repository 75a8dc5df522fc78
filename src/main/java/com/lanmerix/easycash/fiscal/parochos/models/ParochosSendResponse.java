/*
 * Gson reply model for a send call, with top-level process and error fields and a nested signing
 * block that holds the results, such as mark, QR data and payment tokens. Its nested
 * ParochosPaymentToken is a separate class from the one in ParochosGenericResponse and lacks
 * signatureClearText, so the two are not interchangeable.
 */
package com.lanmerix.easycash.fiscal.parochos.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParochosSendResponse {
    @SerializedName("processId") public String processId;
    @SerializedName("externalSystemId") public String externalSystemId;
    @SerializedName("timeStamp") public String timeStamp;
    /**
     * status is a primitive int, so a missing key reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    @SerializedName("status") public int status;
    @SerializedName("errorCode") public String errorCode;
    @SerializedName("errorMessage") public String errorMessage;
    @SerializedName("errorCategory") public String errorCategory;
    @SerializedName("errorSeverity") public Integer errorSeverity;
    @SerializedName("signing") public ParochosSigning signing;

    /**
     * Every field here is boxed or a reference type, so any signing value missing from the reply
     * stays null.
     */
    public static class ParochosSigning {
        @SerializedName("mark") public Long mark;
        @SerializedName("cancellationMark") public Long cancellationMark;
        @SerializedName("pdfUploaded") public Boolean pdfUploaded;
        @SerializedName("pdfFileUrl") public String pdfFileUrl;
        @SerializedName("qrCode") public String qrCode;
        @SerializedName("qrUrlAADE") public String qrUrlAADE;
        @SerializedName("authenticationCode") public String authenticationCode;
        @SerializedName("uid") public String uid;
        @SerializedName("publishStatus") public Integer publishStatus;
        @SerializedName("paymentTokens") public List<ParochosPaymentToken> paymentTokens;
    }

    // Inner class per i token di pagamento
    public static class ParochosPaymentToken {
        @SerializedName("uid") public String uid;
        @SerializedName("timestamp") public String timestamp;
        @SerializedName("signature") public String signature;
        @SerializedName("amount") public Double amount;
        @SerializedName("terminalId") public String terminalId;
    }
}
