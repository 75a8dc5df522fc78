/*
 * Holds only the QR URL of the delivery note being returned, sent as the body of
 * confirmDeliveryReturn. The builder stores the URL, and build copies it into a new request.
 */
package com.lanmerix.easycash.fiscal.mydatadispatch.models;

import com.google.gson.annotations.SerializedName;

/**
 * Request for ConfirmDeliveryReturn endpoint
 * ΕΠΙΒΕΒΑΙΩΣΗ ΕΠΙΣΤΡΟΦΗΣ ΣΤΟ ΕΚΔΟΤΗ
 * Confirms delivery return request
 */
public class ConfirmDeliveryReturnRequest {
   
    @SerializedName("qrUrl")                             // URL from the digital delivery note to be returned.
    public String qrUrl;                        
    
    /**
     * Builder pattern for constructing request
     */
    public static class Builder {
        
        private String qrUrl;
                
        public Builder qrUrl(String qrUrl) {
            this.qrUrl = qrUrl;
            return this;
        }
        
         /**
          * No check runs here, so a builder whose qrUrl was never called yields a request with a
          * null URL.
          */
         public ConfirmDeliveryReturnRequest build() {
            ConfirmDeliveryReturnRequest request = new ConfirmDeliveryReturnRequest();
            request.qrUrl = qrUrl;

            return request;
        }

    }
}
