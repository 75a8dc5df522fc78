/*
 * Carries changes to an existing document type as a JSON body; every field is a reference type, so
 * any field left unset stays null.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.annotations.SerializedName;

public class DocumentTypeUpdate {
    @SerializedName("code") private String code;
    @SerializedName("name") private String name;
    /**
     * Boolean and Integer rather than boolean and int allow null. Under Gson's default
     * configuration null fields are not written, so only the fields given a value appear in the
     * JSON, while an explicit false or 0 is still sent.
     */
    @SerializedName("is_retail_invoice") private Boolean isRetailInvoice;
    @SerializedName("is_also_delivery_note") private Boolean isAlsoDeliveryNote;
    @SerializedName("default_series") private String defaultSeries;
    @SerializedName("next_number") private Integer nextNumber;
    @SerializedName("is_active") private Boolean isActive;
    @SerializedName("vat_exemption_reason") private String vatExemptionReason;
    @SerializedName("income_characterization") private String incomeCharacterization;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /**
     * These getters return the boxed value and can return null; unboxing it into a boolean or int,
     * as in an if test, throws NullPointerException when the field was never set.
     */
    public Boolean getRetailInvoice() { return isRetailInvoice; }
    public void setRetailInvoice(Boolean retailInvoice) { isRetailInvoice = retailInvoice; }
    public Boolean getAlsoDeliveryNote() { return isAlsoDeliveryNote; }
    public void setAlsoDeliveryNote(Boolean alsoDeliveryNote) { isAlsoDeliveryNote = alsoDeliveryNote; }
    public String getDefaultSeries() { return defaultSeries; }
    public void setDefaultSeries(String defaultSeries) { this.defaultSeries = defaultSeries; }
    public Integer getNextNumber() { return nextNumber; }
    public void setNextNumber(Integer nextNumber) { this.nextNumber = nextNumber; }
    public Boolean getActive() { return isActive; }
    public void setActive(Boolean active) { isActive = active; }
    public String getVatExemptionReason() { return vatExemptionReason; }
    public void setVatExemptionReason(String vatExemptionReason) { this.vatExemptionReason = vatExemptionReason; }
    public String getIncomeCharacterization() { return incomeCharacterization; }
    public void setIncomeCharacterization(String incomeCharacterization) { this.incomeCharacterization = incomeCharacterization; }
}
