/*
 * Body for registerTransfer, filled by assigning public fields directly since there is no builder.
 * It holds the note's QR URL plus a transport detail: transport type, delivery note number,
 * carrier VAT, vehicle, and a packing declaration that wraps the package list. Gson writes the
 * nested classes as nested JSON objects under transportDetail and packingsDeclaration.packages.
 */
package com.lanmerix.easycash.fiscal.mydatadispatch.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request for RegisterTransfer endpoint---ΚΑΤΑΧΩΡΗΣΗ ΔΙΑΚΙΝΗΣΗΣ ΜΕΤΑΦΟΡΕΑ
 * {@code qrUrl} : URL of the digital delivery note under delivery.
 * {@code transportDetail.transportType} : transport type code.
 * {@code transportDetail.pNumber} : delivery note number.
 * {@code transportDetail.carrierVatNumber} : VAT number of the party actually carrying out the shipment.
 * {@code transportDetail.vehicleNumber} : Vehicle number.
 * {@code transportDetail.packingsDeclaration.packages} : packaging types declared.
 * {@code transportDetail.packingsDeclaration.packages.packagingType} : packaging type code.
 * {@code transportDetail.packingsDeclaration.packages.quantity} : Its quantity.
 * {@code transportDetail.packingsDeclaration.packages.otherPackagingTypeTitle} : title of a packaging type given as other.
 * 
 */
public class RegisterTransferRequest {
     
    @SerializedName("qrUrl")                             // URL from the digital delivery note under delivery.
    public String qrUrl;

    /**
     * Null unless assigned, so the caller must create and attach a TransportDetail.
     */
    @SerializedName("transportDetail")                  // These are the transport details!
    public TransportDetail transportDetail;

    
    public static class TransportDetail {
           
        /**
         * A primitive int, so an unset transport type is sent as 0 rather than left out.
         */
        @SerializedName("transportType")
        public int transportType;

        @SerializedName("pNumber")
        public String pNumber;
        
        @SerializedName("carrierVatNumber")
        public String carrierVatNumber;
        
        @SerializedName("vehicleNumber")
        public String vehicleNumber;
        
        @SerializedName("packingsDeclaration")
        public PackingDeclaration packingsDeclaration;
        
    }
    
    /**
     * Adds a packages array one level below packingsDeclaration, instead of placing the list
     * directly in TransportDetail.
     */
    public static class PackingDeclaration {
           
        @SerializedName("packages")
        public List<PackageDetail> packages;
    }
    
    
    /**
     * Details of declared packages
     */
    public static class PackageDetail {
        /**
         * Primitive ints, so an explicit 0 cannot be told apart from a value that was never set.
         */
        @SerializedName("packagingType")
        public int packagingType;                       // Packaging type code
        
        @SerializedName("otherPackagingTypeTitle")
        public String otherPackagingTypeTitle;         // Title of a packaging type given as other
        
        @SerializedName("quantity")
        public int quantity;
    }
}
