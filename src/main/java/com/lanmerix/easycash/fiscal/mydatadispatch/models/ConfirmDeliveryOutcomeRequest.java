/*
 * Builds the JSON body sent with confirmDeliveryOutcome: the delivery note's QR URL, an outcome
 * code, whether the recipient was absent, and the packages actually delivered. Callers set values
 * on Builder in any order and then call build, which copies them into a new request. Fields that
 * were never set stay null.
 */
package com.lanmerix.easycash.fiscal.mydatadispatch.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request for ConfirmDeliveryOutcome endpoint
 * Confirms delivery outcome from recipient
 */
public class ConfirmDeliveryOutcomeRequest {
     
    @SerializedName("qrUrl")                             // URL from the digital delivery note under delivery.
    public String qrUrl;

    /**
     * Any string passes through outcome(String). outcomeFull, outcomePartial and outcomeNone set
     * fixed codes, and whichever setter runs last decides the value.
     */
    @SerializedName("outcome")                  // Codes for: FULL, PARTIAL, NONE
    public String outcome;
    
    /**
     * Boxed, so it stays null if the builder's setter is never called.
     */
    @SerializedName("deliveredWithoutRecipient")    // Whether the delivery took place without the recipient (true/false).
    public Boolean deliveredWithoutRecipient;
    
    @SerializedName("deliveredPackaging")
    public List<PackageDetail> deliveredPackaging;
    
    
    /**
     * Details of delivered packages
     */
    public static class PackageDetail {
        /**
         * Primitive ints default to 0, so a PackageDetail created without setting packagingType or
         * quantity still carries 0 for both.
         */
        @SerializedName("packagingType")
        public int packagingType;                       // Packaging type code
        
        @SerializedName("otherPackagingTypeTitle")
        public String otherPackagingTypeTitle;         // Title of a packaging type given as other
        
        @SerializedName("quantity")
        public int quantity;
    }    
    
    /**
     * Builder pattern for constructing request
     */
    public static class Builder {
        
        private String qrUrl;

        private String outcome;
        private Boolean deliveredWithoutRecipient;
        private List<PackageDetail> deliveredPackaging;
                
        public Builder qrUrl(String qrUrl) {
            this.qrUrl = qrUrl;
            return this;
        }
      

        public Builder outcome(String outcome) {
            this.outcome = outcome;
            return this;
        }

        /**
         * Same effect as outcome("FULL"). For example, outcomePartial().outcomeFull() leaves
         * "FULL".
         */
        public Builder outcomeFull() {
            this.outcome = "FULL";
            return this;
        }

        public Builder outcomePartial() {
            this.outcome = "PARTIAL";
            return this;
        }

        public Builder outcomeNone() {
            this.outcome = "NONE";
            return this;
        }

        
        public Builder deliveredWithoutRecipient(boolean value) {
            this.deliveredWithoutRecipient = value;
            return this;
        }

        /**
         * The list reference is stored as is, not copied. Adding to the list after build still
         * changes the built request's deliveredPackaging.
         */
        public Builder deliveredPackaging(List<PackageDetail> packaging) {
            this.deliveredPackaging = packaging;
            return this;
        }
        
        
        /**
         * Each call makes a fresh request from the builder's current values, so one builder can
         * produce several requests.
         */
        public ConfirmDeliveryOutcomeRequest build() {
            ConfirmDeliveryOutcomeRequest request = new ConfirmDeliveryOutcomeRequest();
            request.qrUrl = qrUrl;
            request.outcome = outcome;
            request.deliveredWithoutRecipient = deliveredWithoutRecipient;
            request.deliveredPackaging = deliveredPackaging;
            return request;
        }
    }
    
}
