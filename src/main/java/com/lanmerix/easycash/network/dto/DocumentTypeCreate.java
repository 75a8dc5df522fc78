/*
 * Holds the fields of a new document type as a JSON request body, with each field bound to a
 * snake_case key by Gson's @SerializedName.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

public class DocumentTypeCreate {
    @SerializedName("code") private String code;
    @SerializedName("name") private String name;
    /**
     * The booleans and the int are primitives, so they are always written: a flag never set goes
     * out as false and next_number as 0, unlike the String fields, which Gson's default
     * configuration leaves out while null.
     */
    @SerializedName("is_retail_invoice") private boolean isRetailInvoice;
    @SerializedName("is_also_delivery_note") private boolean isAlsoDeliveryNote;
    @SerializedName("default_series") private String defaultSeries;
    @SerializedName("next_number") private int nextNumber;
    @SerializedName("is_active") private boolean isActive;
    @SerializedName("vat_exemption_reason") private String vatExemptionReason;
    @SerializedName("income_characterization") private String incomeCharacterization;

    // Getters και Setters
    public String getCode() { return code; }
    /**
     * Setters only store the value given; nothing in this class checks for null, empty or repeated
     * codes.
     */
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
    /**
     * A freshly built object has isActive false until this is called with true, and it is sent
     * that way.
     */
    public void setActive(boolean active) { isActive = active; }
    public String getVatExemptionReason() { return vatExemptionReason; }
    public void setVatExemptionReason(String vatExemptionReason) { this.vatExemptionReason = vatExemptionReason; }
    public String getIncomeCharacterization() { return incomeCharacterization; }
    public void setIncomeCharacterization(String incomeCharacterization) { this.incomeCharacterization = incomeCharacterization; }
}
