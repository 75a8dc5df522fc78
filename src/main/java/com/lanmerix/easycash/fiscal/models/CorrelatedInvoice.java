/*
 * References a related invoice by mark and type, optionally with an external system id.
 */
package com.lanmerix.easycash.fiscal.models;

import com.google.gson.annotations.SerializedName;

public class CorrelatedInvoice {
    /**
     * mark is a boxed Long, so it may be null, as it is after the no-argument constructor.
     */
    @SerializedName("mark")
    public Long mark;
    @SerializedName("invoiceType")
    public String invoiceType;

    @SerializedName("externalSystemId")
    public String externalSystemId;

    public CorrelatedInvoice() {
    }

    /**
     * This constructor leaves externalSystemId null.
     */
    public CorrelatedInvoice(Long mark, String invoiceType) {
        this.mark = mark;
        this.invoiceType = invoiceType;
    }

    /**
     * The arguments come as mark, external id, then type, which is not the order the fields are
     * declared in.
     */
    public CorrelatedInvoice(Long mark, String externalId, String invoiceType) {
        this.mark = mark;
        this.externalSystemId = externalId;
        this.invoiceType = invoiceType;
    }

}
