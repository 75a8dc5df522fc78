/*
 * Record of one issued sale document. It holds the tax mark, UID and QR link, payment method
 * details stored as values, document type and numbering, net, VAT and gross totals, customer
 * links, withholding data and sync bookkeeping. Two methods derive sync decisions from status,
 * syncStatus, syncStatusStr and transactionFailureStatus.
 */
package com.lanmerix.easycash.models;

public class Sale {
    public long id;
    /**
     * Boxed, so a sale may have no user.
     */
    public Integer userId;

    public String invoiceMark;
    public String invoiceUid;
    public String qrUrl;
    public long timestamp;
    public double totalAmount;
    public String paymentMethodName;
    public String paymentMethodBehavior;
    public String paymentMethodCode;
    public String comments;

    public String documentTypeCode;
    public String documentTypeName;
    public String documentTypeSeries;
    public String documentNumber;
    public double totalNetValue;
    public double totalVatAmount;
    public double totalGrossAmount;

    /**
     * Boxed ids, where null means no customer or no branch.
     */
    public Long customerId;
    public Long customerBranchId;
    public double tipAmount;

    public String vehicleNumber;
    public String withholdingTaxCategory;
    public Double withholdingTaxPercent;
    public Double withheldAmount;
   /**
    * Defaults to NORMAL, the only status that backendStatus lets the pending-mark state override.
    */
   public String status = "NORMAL";
    public String remoteId;
    public int receivingNotePurpose = 0;

    // --- SYNCHRONIZATION ---
    public int syncStatus = 0;
    public String externalSystemId;
    public String providerProcessId; // Unique ID from the NPE (e.g. Viva Source Payment ID)
    public String providerDetailsJson; // Full details from NPE for debugging/audit
    public String invoicePayloadJson; // The raw JSON sent to AADE for audit/debug
    public String localHash; // Hash of the document payload for audit integrity

    /**
     * The value 2, combined with syncStatusStr PENDING_AADE_MARK, also keeps the record local on
     * pull.
     */
    public int transactionFailureStatus = 0;
    /**
     * Defaults to ONLINE_SUCCESS; only the value PENDING_AADE_MARK changes the results of the two
     * methods below.
     */
    public String syncStatusStr = "ONLINE_SUCCESS";
    // ----------------------------------------

    public long createdAtTimestamp = 0;   // Χρόνος δημιουργίας
    public long syncedAtTimestamp = 0;    // Χρόνος συγχρονισμού
    // -------------------------------------------------------

    public String movePurpose; // Σκοπός Διακίνησης

    public Sale() {}

    /**
     * Leaves documentTypeCode, the status and sync fields, withholding data, vehicleNumber and the
     * extra timestamps at their defaults; userId stays null.
     */
    public Sale(String invoiceMark, String invoiceUid, String qrUrl, long timestamp, double totalAmount,
                String paymentMethodName, String paymentMethodBehavior, String paymentMethodCode, String comments,
                String documentTypeName, String documentTypeSeries, String documentNumber,
                double totalNetValue, double totalVatAmount, double totalGrossAmount,
                Long customerId, Long customerBranchId, double tipAmount) {

        this.invoiceMark = invoiceMark;
        this.invoiceUid = invoiceUid;
        this.qrUrl = qrUrl;
        this.timestamp = timestamp;
        this.totalAmount = totalAmount;
        this.paymentMethodName = paymentMethodName;
        this.paymentMethodBehavior = paymentMethodBehavior;
        this.paymentMethodCode = paymentMethodCode;
        this.comments = comments;
        this.documentTypeName = documentTypeName;
        this.documentTypeSeries = documentTypeSeries;
        this.documentNumber = documentNumber;
        this.totalNetValue = totalNetValue;
        this.totalVatAmount = totalVatAmount;
        this.totalGrossAmount = totalGrossAmount;
        this.customerId = customerId;
        this.customerBranchId = customerBranchId;
        this.tipAmount = tipAmount;
    }

    // Φορολογικό status για τα backend payloads — PENDING_AADE_MARK override μόνο όταν status == NORMAL
    // Κάθε άλλο status αποστέλλεται όπως είναι
    public String backendStatus() {
        // Calls equals on the literals, so a null status or syncStatusStr does not throw; a null
        // status is returned as null.
        return ("NORMAL".equals(status) && "PENDING_AADE_MARK".equals(syncStatusStr))
                ? syncStatusStr : status;
    }

    // Πωλήσεις που δεν πρέπει να αντικατασταθούν / διαγραφούν κατά το pull
    public boolean keepLocalOnPull() {
        // Either condition alone is enough: syncStatus 1 keeps the sale whatever the other fields
        // hold, while transactionFailureStatus 2 keeps it only when syncStatusStr is
        // PENDING_AADE_MARK.
        return syncStatus == 1 ||
               (transactionFailureStatus == 2 && "PENDING_AADE_MARK".equals(syncStatusStr));
    }
}
