/*
 * Body for rejectDeliveryNote: it identifies the note by QR URL and invoice mark and states the
 * rejection reason. Builder setters store each value and may be chained in any order, and build
 * copies them into a fresh request. Anything not set stays null.
 */
package com.lanmerix.easycash.fiscal.mydatadispatch.models;

import com.google.gson.annotations.SerializedName;

/**
 * Request for RejectDeliveryNote endpoint
 * ΑΚΥΡΩΣΗ ΒΕΒΑΙΩΣΗΣ ΑΠΟΣΤΟΛΗΣ (REST API)
 * Rejects delivery note
 * {@code qrUrl} : URL from the digital delivery note under delivery
 * {@code invoiceMark} : InvoiceMark related to the delivery note under delivery.
 * {@code rejectionReason} : reason of the rejection.
 */
public class RejectDeliveryNoteRequest { 

    
    @SerializedName("qrUrl")                             // URL from the digital delivery note under delivery.
    public String qrUrl;
    
    @SerializedName("invoiceMark")                             // InvoiceMark related to the delivery note under delivery.
    public Long invoiceMark;
   
    @SerializedName("rejectionReason")                  
    public String rejectionReason;
    
    /**
     * Builder pattern for constructing request
     */
    public static class Builder {
        
        private String qrUrl;
        /**
         * A boxed Long, so leaving it unset yields null rather than 0.
         */
        private Long invoiceMark;
        private String rejectionReason;
                        
        public Builder qrUrl(String qrUrl) {
            this.qrUrl = qrUrl;
            return this;
        }
        
        public Builder invoiceMark(Long invoiceMark) {
            this.invoiceMark = invoiceMark;
            return this;
        }
        
        public Builder rejectionReason(String rejectionReason) {
            this.rejectionReason = rejectionReason;
            return this;
        }
        
        /**
         * No value is checked. For example, a builder given only rejectionReason produces a
         * request with a null qrUrl and a null invoiceMark.
         */
        public RejectDeliveryNoteRequest build() {
            RejectDeliveryNoteRequest request = new RejectDeliveryNoteRequest();
            request.qrUrl = qrUrl;
            request.invoiceMark = invoiceMark;
            request.rejectionReason = rejectionReason;
            return request;
        }
    }
}
