/*
 * Carries the result of a completed payment from a processor to the PaymentResultListener. Its
 * four constructor values stay fixed for the object's lifetime. Later stages fill in terminal
 * details, an optional payment-code override and fiscalisation results through setters on the same
 * instance. Every settable field is null or false until someone sets it.
 */
package com.lanmerix.easycash.logic.payment;

import com.lanmerix.easycash.models.POSTransactionDetails;

public class PaymentProcessingDetails {
    /**
     * These four final fields are fixed by the constructor and have no setters.
     */
    private final String transactionId;
    private final String terminalId;
    private final String signature;
    /**
     * Stored as an int exactly as passed. Nothing here checks it against any provider id table.
     */
    private final int signatureAuthor;
    /**
     * Mutable, because it may be known only after the payment object exists. It is null until set.
     */
    private String externalSystemId;
    /**
     * Null unless a processor attaches terminal transaction details.
     */
    private POSTransactionDetails posTransactionDetails;

    /**
     * Optional override for the myDATA payment code.
     */
    private String overrideMyDataPaymentCode;

    // Fiscalisation data
    private boolean fiscalisationCompleted;
    /**
     * Mark, UID and QR URL stay null until fiscalisation sets them. The completed flag defaults to
     * false independently, so readers should check each value rather than rely on the flag alone.
     */
    private String fiscalisationInvoiceMark;
    private String fiscalisationInvoiceUid;
    private String fiscalisationQrUrl;

    /**
     * No argument is validated, so null strings are kept and returned by the getters.
     */
    public PaymentProcessingDetails(String transactionId, String terminalId, String signature, int signatureAuthor) {
        this.transactionId = transactionId;
        this.terminalId = terminalId;
        this.signature = signature;
        this.signatureAuthor = signatureAuthor;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getSignature() {
        return signature;
    }

    public String getExternalSystemId() {
        return externalSystemId;
    }

    public void setExternalSystemId(String externalSystemId) {
        this.externalSystemId = externalSystemId;
    }

    public int getSignatureAuthor() {
        return signatureAuthor;
    }

    public POSTransactionDetails getPosTransactionDetails() {
        return posTransactionDetails;
    }

    public void setPosTransactionDetails(POSTransactionDetails posTransactionDetails) {
        this.posTransactionDetails = posTransactionDetails;
    }

    public String getOverrideMyDataPaymentCode() {
        return overrideMyDataPaymentCode;
    }

    public void setOverrideMyDataPaymentCode(String overrideMyDataPaymentCode) {
        this.overrideMyDataPaymentCode = overrideMyDataPaymentCode;
    }

    public boolean isFiscalisationCompleted() {
        return fiscalisationCompleted;
    }

    public void setFiscalisationCompleted(boolean fiscalisationCompleted) {
        this.fiscalisationCompleted = fiscalisationCompleted;
    }

    public String getFiscalisationInvoiceMark() {
        return fiscalisationInvoiceMark;
    }

    public void setFiscalisationInvoiceMark(String fiscalisationInvoiceMark) {
        this.fiscalisationInvoiceMark = fiscalisationInvoiceMark;
    }

    public String getFiscalisationInvoiceUid() {
        return fiscalisationInvoiceUid;
    }

    public void setFiscalisationInvoiceUid(String fiscalisationInvoiceUid) {
        this.fiscalisationInvoiceUid = fiscalisationInvoiceUid;
    }

    public String getFiscalisationQrUrl() {
        return fiscalisationQrUrl;
    }

    public void setFiscalisationQrUrl(String fiscalisationQrUrl) {
        this.fiscalisationQrUrl = fiscalisationQrUrl;
    }
}
