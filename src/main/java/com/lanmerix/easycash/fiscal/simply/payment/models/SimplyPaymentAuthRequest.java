/*
 * Carries the JSON body of the authorization-signature POST. The constructor sets every field at
 * once, and Gson writes each one under its SerializedName key, so the wire names, such as
 * UIDIssuervatnumber, differ in case from the Java names. Getters and setters expose the fields
 * unchecked, so a setter called after construction changes what the next serialization sends.
 */
package com.lanmerix.easycash.fiscal.simply.payment.models;

import com.google.gson.annotations.SerializedName;

public class SimplyPaymentAuthRequest {

    /**
     * The six UID-prefixed parts and uid are sent as separate strings. Nothing here builds uid
     * from the parts or checks that they agree.
     */
    @SerializedName("UIDIssuervatnumber")
    private String uidIssuerVatNumber;

    @SerializedName("UIDcreationdate")
    private String uidCreationDate;

    @SerializedName("UIDbranchid")
    private String uidBranchId;

    @SerializedName("UIDinvoicetype")
    private String uidInvoiceType;

    @SerializedName("UIDinvoiceseries")
    private String uidInvoiceSeries;

    @SerializedName("UIDinvoicenumber")
    private String uidInvoiceNumber;

    @SerializedName("uid")
    private String uid;

    /**
     * mark and timeStamp are plain strings with no enforced format, so the caller must supply them
     * already in the form the service expects.
     */
    @SerializedName("mark")
    private String mark;

    @SerializedName("timeStamp")
    private String timeStamp;

    /**
     * The four amounts are ints and serialize as JSON integers with no fractional part. Nothing
     * here checks that netAmount plus vatAmount equals totalAmount, or how amount relates to them.
     */
    @SerializedName("amount")
    private int amount;

    @SerializedName("netAmount")
    private int netAmount;

    @SerializedName("vatAmount")
    private int vatAmount;

    @SerializedName("totalAmount")
    private int totalAmount;

    /**
     * With Gson's default settings, null fields are left out of the output, so a null terminalId
     * or paymentGateway drops the key rather than sending null.
     */
    @SerializedName("terminalId")
    private String terminalId;

    @SerializedName("paymentGateway")
    private String paymentGateway;



    /**
     * Takes all fifteen values positionally, in field order. Swapping two arguments of the same
     * type still compiles, for example passing netAmount where vatAmount belongs, so call sites
     * must match this order exactly.
     */
    public SimplyPaymentAuthRequest(String uidIssuerVatNumber, String uidCreationDate, String uidBranchId, String uidInvoiceType, String uidInvoiceSeries, String uidInvoiceNumber, String uid, String mark, String timeStamp, int amount, int netAmount, int vatAmount, int totalAmount, String terminalId, String paymentGateway) {
        this.uidIssuerVatNumber = uidIssuerVatNumber;
        this.uidCreationDate = uidCreationDate;
        this.uidBranchId = uidBranchId;
        this.uidInvoiceType = uidInvoiceType;
        this.uidInvoiceSeries = uidInvoiceSeries;
        this.uidInvoiceNumber = uidInvoiceNumber;
        this.uid = uid;
        this.mark = mark;
        this.timeStamp = timeStamp;
        this.amount = amount;
        this.netAmount = netAmount;
        this.vatAmount = vatAmount;
        this.totalAmount = totalAmount;
        this.terminalId = terminalId;
        this.paymentGateway = paymentGateway;
    }



    public String getUidIssuerVatNumber() {
        return uidIssuerVatNumber;
    }

    public void setUidIssuerVatNumber(String uidIssuerVatNumber) {
        this.uidIssuerVatNumber = uidIssuerVatNumber;
    }

    public String getUidCreationDate() {
        return uidCreationDate;
    }

    public void setUidCreationDate(String uidCreationDate) {
        this.uidCreationDate = uidCreationDate;
    }

    public String getUidBranchId() {
        return uidBranchId;
    }

    public void setUidBranchId(String uidBranchId) {
        this.uidBranchId = uidBranchId;
    }

    public String getUidInvoiceType() {
        return uidInvoiceType;
    }

    public void setUidInvoiceType(String uidInvoiceType) {
        this.uidInvoiceType = uidInvoiceType;
    }

    public String getUidInvoiceSeries() {
        return uidInvoiceSeries;
    }

    public void setUidInvoiceSeries(String uidInvoiceSeries) {
        this.uidInvoiceSeries = uidInvoiceSeries;
    }

    public String getUidInvoiceNumber() {
        return uidInvoiceNumber;
    }

    public void setUidInvoiceNumber(String uidInvoiceNumber) {
        this.uidInvoiceNumber = uidInvoiceNumber;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(int netAmount) {
        this.netAmount = netAmount;
    }

    public int getVatAmount() {
        return vatAmount;
    }

    public void setVatAmount(int vatAmount) {
        this.vatAmount = vatAmount;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getPaymentGateway() {
        return paymentGateway;
    }

    public void setPaymentGateway(String paymentGateway) {
        this.paymentGateway = paymentGateway;
    }
}
