/*
 * Gson request body describing an invoice and a payment for a signature request. Some Java names
 * differ from their JSON keys, so the annotations define the wire format: branch is sent as
 * companyBranch and companyVat as issuerVatNumber.
 */
package com.lanmerix.easycash.fiscal.parochos.models;

import com.google.gson.annotations.SerializedName;

public class ParochosPaymentSignatureRequest {
    @SerializedName("companyBranch") public String branch;
    @SerializedName("issuerVatNumber") public String companyVat;
    @SerializedName("invoiceIssueDate") public String invoiceIssueDate;
    @SerializedName("invoiceSeries") public String invoiceSeries;
    @SerializedName("invoiceAA") public String invoiceAA;
    @SerializedName("invoiceType") public String invoiceType;
    @SerializedName("externalSystemId") public String externalSystemId;
    @SerializedName("externalPaymentId") public String externalPaymentId;
    @SerializedName("terminalId") public String terminalId;
    @SerializedName("paymentTokenTimestamp") public String paymentTokenTimestamp;
    /**
     * These four amounts are primitive doubles, so they are always sent and default to 0.0.
     */
    @SerializedName("paymentAmount") public double paymentAmount;
    @SerializedName("netValue") public double netValue;
    @SerializedName("vatAmount") public double vatAmount;
    @SerializedName("totalValue") public double totalValue;
    @SerializedName("uid") public String uid;
    /**
     * mark, paymentMethod and transmissionType are boxed, so leaving them null drops them from
     * default Gson output instead of sending 0.
     */
    @SerializedName("mark") public Long mark;
    @SerializedName("paymentMethod") public Integer paymentMethod;
    @SerializedName("nspCode") public String nspCode;
    @SerializedName("transmissionType") public Integer transmissionType;
}
