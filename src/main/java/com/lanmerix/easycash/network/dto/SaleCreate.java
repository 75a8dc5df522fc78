/*
 * Carries one new sale as the JSON body sent to the API, with a field for each key named in its
 * @SerializedName annotation. Gson reads and writes the fields directly by reflection, so the JSON
 * key names, not the Java field names, make up the wire format. The getters and setters only read
 * or assign a field. Money totals, tip and customer references sit beside a list of SaleItemCreate
 * lines. Fields declared as Long, Double, String or List can be left null, while the primitive
 * double fields always hold a number.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Αντικείμενο μεταφοράς δεδομένων για δημιουργία μιας νέας πώλησης στον API.
 */
public class SaleCreate {

    /**
     * Boxed Long, so an unset id stays null. With Gson's default settings a null field is left out
     * of the JSON instead of being written as null. SaleResponse reads the same key into a String
     * field.
     */
    @SerializedName("android_id")
    private Long androidId;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("invoice_uid")
    private String invoiceUid;

    @SerializedName("customer_id")
    private String customerId;

    @SerializedName("customer_branch_id")
    private String customerBranchId;

    @SerializedName("invoice_mark")
    private String invoiceMark;

    @SerializedName("qr_url")
    private String qrUrl;

    /**
     * Kept as text and sent exactly as set. No date format is applied or checked here.
     */
    @SerializedName("timestamp")
    private String timestamp;

    /**
     * Primitive double, so it is always written. If it is never set, it goes out as 0.0, and the
     * receiver cannot tell an unset total from a real zero.
     */
    @SerializedName("total_amount")
    private double totalAmount;

    @SerializedName("payment_method_name")
    private String paymentMethodName;

    @SerializedName("payment_method_behavior")
    private String paymentMethodBehavior;

    @SerializedName("document_type_name")
    private String documentTypeName;

    @SerializedName("document_type_series")
    private String documentTypeSeries;

    @SerializedName("document_number")
    private String documentNumber;

    @SerializedName("document_type_code")
    private String documentTypeCode;

    /**
     * The net, VAT and gross totals are three independent fields. Nothing in this class computes
     * one from the others, so the caller must fill in all three.
     */
    @SerializedName("total_net_value")
    private double totalNetValue;

    @SerializedName("total_vat_amount")
    private double totalVatAmount;

    @SerializedName("total_gross_amount")
    private double totalGrossAmount;

    @SerializedName("payment_method_code")
    private String paymentMethodCode;

    @SerializedName("comments")
    private String comments;

    /**
     * Declared as String, so whatever JSON text is stored here is sent as one escaped string
     * value, not as a nested object. For example, {"a":1} goes out as "{\"a\":1}".
     */
    @SerializedName("provider_details_json")
    private String providerDetailsJson;

    /**
     * Like the other primitive doubles, the tip is sent as 0.0 when it is never set.
     */
    @SerializedName("tip_amount")
    private double tipAmount;

    @SerializedName("status")
    private String status;

    @SerializedName("move_purpose")
    private String movePurpose;

    @SerializedName("vehicle_number")
    private String vehicleNumber;

    @SerializedName("withholding_tax_category")
    private String withholdingTaxCategory;

    /**
     * Unlike the totals, the two withholding figures are boxed Double. They can stay null and be
     * left out of the body, so they are absent rather than sent as 0.0.
     */
    @SerializedName("withholding_tax_percent")
    private Double withholdingTaxPercent;

    @SerializedName("withheld_amount")
    private Double withheldAmount;

    /**
     * A null list drops the key under Gson defaults, while an empty list is sent as [].
     */
    @SerializedName("items")
    private List<SaleItemCreate> items;

    // --- Getters and Setters ---

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerBranchId() {
        return customerBranchId;
    }

    public void setCustomerBranchId(String customerBranchId) {
        this.customerBranchId = customerBranchId;
    }

    public String getInvoiceMark() {
        return invoiceMark;
    }

    public void setInvoiceMark(String invoiceMark) {
        this.invoiceMark = invoiceMark;
    }

    public String getInvoiceUid() {
        return invoiceUid;
    }

    public void setInvoiceUid(String invoiceUid) {
        this.invoiceUid = invoiceUid;
    }

    public String getQrUrl() {
        return qrUrl;
    }

    public void setQrUrl(String qrUrl) {
        this.qrUrl = qrUrl;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getPaymentMethodName() {
        return paymentMethodName;
    }

    public void setPaymentMethodName(String paymentMethodName) {
        this.paymentMethodName = paymentMethodName;
    }

    public String getPaymentMethodBehavior() {
        return paymentMethodBehavior;
    }

    public void setPaymentMethodBehavior(String paymentMethodBehavior) {
        this.paymentMethodBehavior = paymentMethodBehavior;
    }

    public String getDocumentTypeName() {
        return documentTypeName;
    }

    public void setDocumentTypeName(String documentTypeName) {
        this.documentTypeName = documentTypeName;
    }

    public String getDocumentTypeSeries() {
        return documentTypeSeries;
    }

    public void setDocumentTypeSeries(String documentTypeSeries) {
        this.documentTypeSeries = documentTypeSeries;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public String getDocumentTypeCode() {
        return documentTypeCode;
    }

    public void setDocumentTypeCode(String documentTypeCode) {
        this.documentTypeCode = documentTypeCode;
    }

    public double getTotalNetValue() {
        return totalNetValue;
    }

    public void setTotalNetValue(double totalNetValue) {
        this.totalNetValue = totalNetValue;
    }

    public double getTotalVatAmount() {
        return totalVatAmount;
    }

    public void setTotalVatAmount(double totalVatAmount) {
        this.totalVatAmount = totalVatAmount;
    }

    public double getTotalGrossAmount() {
        return totalGrossAmount;
    }

    public void setTotalGrossAmount(double totalGrossAmount) {
        this.totalGrossAmount = totalGrossAmount;
    }

    public String getPaymentMethodCode() {
        return paymentMethodCode;
    }

    public void setPaymentMethodCode(String paymentMethodCode) {
        this.paymentMethodCode = paymentMethodCode;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getProviderDetailsJson() {
        return providerDetailsJson;
    }

    public void setProviderDetailsJson(String providerDetailsJson) {
        this.providerDetailsJson = providerDetailsJson;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(double tipAmount) {
        this.tipAmount = tipAmount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMovePurpose() {
        return movePurpose;
    }

    public void setMovePurpose(String movePurpose) {
        this.movePurpose = movePurpose;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getWithholdingTaxCategory() {
        return withholdingTaxCategory;
    }

    public void setWithholdingTaxCategory(String withholdingTaxCategory) {
        this.withholdingTaxCategory = withholdingTaxCategory;
    }

    public Double getWithholdingTaxPercent() {
        return withholdingTaxPercent;
    }

    public void setWithholdingTaxPercent(Double withholdingTaxPercent) {
        this.withholdingTaxPercent = withholdingTaxPercent;
    }

    public Double getWithheldAmount() {
        return withheldAmount;
    }

    public void setWithheldAmount(Double withheldAmount) {
        this.withheldAmount = withheldAmount;
    }

    public Long getAndroidId() {
        return androidId;
    }

    public void setAndroidId(Long androidId) {
        // The id is sent as a JSON number because the field is a Long.
        this.androidId = androidId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<SaleItemCreate> getItems() {
        return items;
    }

    public void setItems(List<SaleItemCreate> items) {
        // Stores the caller's list itself, not a copy. Items added to that list afterwards, before
        // serialization, are included in the request.
        this.items = items;
    }
}
