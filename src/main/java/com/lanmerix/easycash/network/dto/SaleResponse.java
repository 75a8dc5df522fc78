/*
 * Holds one sale as the API returns it, filled in by Gson from the JSON keys named in the
 * @SerializedName annotations. It repeats the fields of SaleCreate and adds id, license_id and
 * created_at, which the create body never carries. Gson writes the fields by reflection, so the
 * accessors are plain reads and writes with no conversion or checks. Keys missing from the reply
 * leave reference fields null and primitive double fields at 0.0. The items list holds
 * SaleItemResponse entries.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SaleResponse {

    /**
     * Has no counterpart in SaleCreate, so it is known only once a response has been read.
     */
    @SerializedName("id")
    private String id;

    /**
     * A String here, while SaleCreate sends a Long. Gson's string adapter accepts a JSON number
     * and keeps its text, so 42 arrives as "42". Comparing it with a local Long therefore needs a
     * conversion.
     */
    @SerializedName("android_id")
    private String androidId;

    @SerializedName("user_id")
    private String userId;

    /**
     * Appears only in responses, like id and created_at.
     */
    @SerializedName("license_id")
    private String licenseId;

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

    @SerializedName("timestamp")
    private String timestamp;

    /**
     * Both timestamp and created_at stay as raw strings, and nothing here parses or orders them.
     */
    @SerializedName("created_at")
    private String createdAt;

    /**
     * For a primitive double, a missing key or a JSON null leaves the field at its default 0.0,
     * because Gson does not assign a null to a primitive field.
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
     * Read back as one string value. Any JSON inside it must be parsed separately by the caller.
     */
    @SerializedName("provider_details_json")
    private String providerDetailsJson;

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
     * Boxed Double, so null here means the reply did not carry a value, unlike the primitive
     * totals.
     */
    @SerializedName("withholding_tax_percent")
    private Double withholdingTaxPercent;

    @SerializedName("withheld_amount")
    private Double withheldAmount;

    /**
     * Null when the reply has no items key, not an empty list, so callers iterating it need a null
     * check.
     */
    @SerializedName("items")
    private List<SaleItemResponse> items;

    // --- Getters and Setters ---

    public String getId() {
        // Returns null until Gson has filled the object from a reply that contains id.
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getAndroidId() {
        // Returns the text form of the id, as described for the field.
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public List<SaleItemResponse> getItems() {
        // Returns the list Gson built, not a copy, so changes through it alter this object's
        // items.
        return items;
    }

    public void setItems(List<SaleItemResponse> items) {
        this.items = items;
    }
}
