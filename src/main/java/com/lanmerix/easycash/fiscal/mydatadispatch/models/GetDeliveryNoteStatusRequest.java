/*
 * Gathers the lookup keys for a delivery note status query: its QR URL or its mark, plus the VAT
 * number of the issuer the call is made for. Builder setters may be called in any order, and build
 * copies all three into a new object. getDeliveryNoteStatus in the API interface takes these same
 * three values as query parameters.
 */
package com.lanmerix.easycash.fiscal.mydatadispatch.models;

import com.google.gson.annotations.SerializedName;

/**
 * Request for GetDeliveryNoteStatus endpoint---ΛΑΜΒΑΝΕΤΑΙ ΚΑΤΑΣΤΑΣΗ ΔΕΛΤΙΟΥ ΑΠΟΣΤΟΛΗΣ
 * {@code qrUrl} : the QR Url of the delivery note. Alternative parameter:
 * {@code mark} of the delivery note.
 * {@code issuerVatNumber} : the issuer on behalf of which the request is made.
 */
public class GetDeliveryNoteStatusRequest {
    
    
    @SerializedName("qrUrl")                             // URL from the digital delivery note.
    public String qrUrl;
     
    @SerializedName("mark")                             // Unique delivery note mark.
    public Long mark;
    
    @SerializedName("issuerVatNumber")                   // {IssuerVatNumber} on behalf of which the application is called
    public String issuerVatNumber;
    
    
    /**
     * Builder pattern for constructing request
     */
    public static class Builder {
        
      
        private String qrUrl;
        /**
         * A boxed Long, so an unset mark stays null rather than 0.
         */
        private Long mark;
        private String issuerVatNumber;
        

        public Builder qrUrl(String qrUrl) {
            this.qrUrl = qrUrl;
            return this;
        }
        
        public Builder mark(Long mark) {
            this.mark = mark;
            return this;
        }
        
        public Builder issuerVatNumber(String issuerVatNumber) {
            this.issuerVatNumber = issuerVatNumber;
            return this;
        }
        
      
        
        /**
         * Nothing checks that exactly one of qrUrl and mark is given, so both or neither pass
         * straight through.
         */
        public GetDeliveryNoteStatusRequest build() {
            GetDeliveryNoteStatusRequest request = new GetDeliveryNoteStatusRequest();
            request.qrUrl = qrUrl;
            request.mark = mark;
            request.issuerVatNumber = issuerVatNumber;
            return request;
        }
    }
}
