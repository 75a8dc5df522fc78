/*
 * Carries the list of delivery-note QR URLs that generateGroupQRCode should combine into one
 * grouped code. Builder keeps the list, and build places it in a fresh request.
 */
package com.lanmerix.easycash.fiscal.mydatadispatch.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request for GenerateGroupQRCode endpoint
 * ΔΗΜΙΟΥΡΓΙΑ ΟΜΑΔΟΠΟΙΗΜΕΝΟΥ QR CODE
 * Generates grouped QR code
 * {@code qrUrls} : URLs from the digital delivery notes under delivery.
 */
public class GenerateGroupQRCodeRequest {
    
    @SerializedName("qrUrls")                             // List of URLs from the digital delivery notes
    public List<String> qrUrls; 
    
    
    /**
     * Builder pattern for constructing request
     */
    public static class Builder {
        
        private List<String> qrUrls;
                
        /**
         * The caller's list is kept by reference, not copied, so later edits to it show up in
         * requests built from it.
         */
        public Builder qrUrls(List<String> qrUrls) {
            this.qrUrls = qrUrls;
            return this;
        }
        
         /**
          * A null or empty list passes through unchecked.
          */
         public GenerateGroupQRCodeRequest build() {
            GenerateGroupQRCodeRequest request = new GenerateGroupQRCodeRequest();
            request.qrUrls = qrUrls;

            return request;
        }
    }


}
