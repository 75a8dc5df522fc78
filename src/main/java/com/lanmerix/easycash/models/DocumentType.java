/*
 * Serializable settings for one document type, covering code, name, default series, next number,
 * VAT exemption reason and income characterization. It also carries the sync fields id, remoteId
 * and updatedAt, which the constructors leave unset.
 */
package com.lanmerix.easycash.models;

import java.io.Serializable;

/**
 * Επιμέρους ρυθμίσεις για κάθε τύπο παραστατικού (π.χ. TIMOLOGIO_PELATI, RETAIL).
 */
public class DocumentType implements Serializable {
    public String code;
    public int id;
    public String remoteId;
    public String updatedAt;

    public boolean isRetailInvoice;
    public boolean isAlsoDeliveryNote;
    public String name;
    public String defaultSeries;
    public int nextNumber;
    public String vatExemptionReason; // Αιτιολογία Εξαίρεσης ΦΠΑ (π.χ. "Άρθρο 39α. παρ.6 Κ.Β.Σ.")
    public String incomeCharacterization;
    public boolean isActive;

    public DocumentType() {}
    /**
     * Shorter form that sets isAlsoDeliveryNote to false.
     */
    public DocumentType(String code, String name, boolean isRetailInvoice, String defaultSeries, int nextNumber, String vatExemptionReason,String incomeCharacterization, Boolean isActive) {
        this(code, name, isRetailInvoice, false, defaultSeries, nextNumber, vatExemptionReason, incomeCharacterization, isActive);
    }
    /**
     * isActive arrives as a boxed Boolean and is unboxed into the primitive field, so passing null
     * throws a NullPointerException.
     */
    public DocumentType(String code, String name, boolean isRetailInvoice, boolean isAlsoDeliveryNote, String defaultSeries, int nextNumber, String vatExemptionReason, String incomeCharacterization, Boolean isActive) {
        this.code = code;
        this.name = name;
        this.isRetailInvoice = isRetailInvoice;
        this.isAlsoDeliveryNote = isAlsoDeliveryNote;
        this.defaultSeries = defaultSeries;
        this.nextNumber = nextNumber;
        this.vatExemptionReason = vatExemptionReason;
        this.incomeCharacterization = incomeCharacterization;
        this.isActive = isActive;
    }
}
