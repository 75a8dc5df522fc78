/*
 * Receives a document type as the server returns it: the create fields plus the server-assigned
 * id, user_id and updated_at, each bound to its JSON key by Gson's @SerializedName.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

public class DocumentTypeResponse {
    /**
     * id is only filled from the JSON and stays null if the key is absent.
     */
    @SerializedName("id") private String id;
    @SerializedName("code") private String code;
    @SerializedName("name") private String name;
    /**
     * For the primitive fields, a missing key or a JSON null leaves the Java default, so an absent
     * is_active reads as false and next_number as 0, with no way to tell that from a real false or
     * 0.
     */
    @SerializedName("is_retail_invoice") private boolean isRetailInvoice;
    @SerializedName("is_also_delivery_note") private boolean isAlsoDeliveryNote;
    @SerializedName("default_series") private String defaultSeries;
    @SerializedName("next_number") private int nextNumber;
    @SerializedName("is_active") private boolean isActive;
    @SerializedName("vat_exemption_reason") private String vatExemptionReason;
    @SerializedName("income_characterization") private String incomeCharacterization;
    
    // Extra fields from backend
    @SerializedName("user_id") private String userId;
    /**
     * updated_at is kept as raw text; no parsing into a date or time happens in this class.
     */
    @SerializedName("updated_at") private String updatedAt;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isRetailInvoice() { return isRetailInvoice; }
    public void setRetailInvoice(boolean retailInvoice) { isRetailInvoice = retailInvoice; }
    public boolean isAlsoDeliveryNote() { return isAlsoDeliveryNote; }
    public void setAlsoDeliveryNote(boolean alsoDeliveryNote) { isAlsoDeliveryNote = alsoDeliveryNote; }
    public String getDefaultSeries() { return defaultSeries; }
    public void setDefaultSeries(String defaultSeries) { this.defaultSeries = defaultSeries; }
    public int getNextNumber() { return nextNumber; }
    public void setNextNumber(int nextNumber) { this.nextNumber = nextNumber; }
    public boolean isActive() { return isActive; }
    public void setActive(boolean active) { isActive = active; }
    public String getVatExemptionReason() { return vatExemptionReason; }
    public void setVatExemptionReason(String vatExemptionReason) { this.vatExemptionReason = vatExemptionReason; }
    public String getIncomeCharacterization() { return incomeCharacterization; }
    public void setIncomeCharacterization(String incomeCharacterization) { this.incomeCharacterization = incomeCharacterization; }
    public String getUserId() { return userId; }
    /**
     * Setters let a caller alter a parsed response in place; they store the value without any
     * checks.
     */
    public void setUserId(String userId) { this.userId = userId; }
    public String getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(String updatedAt) { this.updatedAt = updatedAt; }
}
