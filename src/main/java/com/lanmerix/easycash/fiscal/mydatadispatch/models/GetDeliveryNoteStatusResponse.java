/*
 * Maps the reply of getDeliveryNoteStatus: the note's QR URL, invoice mark, numeric status, issue
 * time, and a list of lifecycle events. Each event may carry outcome, rejection or transport
 * details. Gson fills the nested static classes from nested JSON objects, and any object or field
 * missing from the reply stays null. getStatusDescription turns the status number into a Greek
 * label, with the English name in brackets, for display.
 */
package com.lanmerix.easycash.fiscal.mydatadispatch.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response from GetDeliveryNoteStatus endpoint--ΛΗΨΗ ΚΑΤΑΣΤΑΣΗΣ ΔΕΛΤΙΟΥ ΑΠΟΣΤΟΛΗΣ 
 * {invoiceMark}                         : Invoice mark
 * {qrUrl}                               : Invoice QR URL
 * {status}                              : Int representing the status (see getStatusDescription)
 * {dispatchTimestamp}                   : Timestamp of digital delivery note issuance
 * {lifecycleHistory.eventType}          : String representing the event type
 * {lifecycleHistory.eventTimestamp}     : Timestamp of life cycle event
 * {lifecycleHistory.actorVat}           : VAT number of the party performing the action
 *
 */
public class GetDeliveryNoteStatusResponse extends MyDataDispatchResponse {
     
    /**
     * GPS position attached to a transport record. Both values are boxed and may be null.
     */
    public static class Location {
        @SerializedName("latitude")
        public Double latitude;
        
        @SerializedName("longitude")
        public Double longitude;
    }
    
    @SerializedName("qrUrl")             
    public String qrUrl;
     
    @SerializedName("invoiceMark")             
    public Long invoiceMark;
    
    @SerializedName("status")             
    public Integer status;
    
    // Helper method for status description
    public String getStatusDescription() {
        // Checked first because switching on a null Integer would unbox it and throw
        // NullPointerException.
        if (status == null) return "Άγνωστη";
        
        // Codes 1 to 5 and 7 to 9 have fixed labels. Any other value, such as 6, reaches the
        // default and gives "Άγνωστη (6)" with the number appended.
        switch (status) {
            case 1: return "Καταχωρημένο (Registered)";
            case 2: return "Ακυρωμένο (Cancelled)";
            case 3: return "Σε εξέλιξη (InTransit)";
            case 4: return "Απορριφθέν (Rejected)";
            case 5: return "Παραδοθέν από μεταφορέα (DeliveredByCarrier)";
            case 7: return "Αποτυχημένη παράδοση (FailedDelivery)";
            case 8: return "Ολοκληρωμένο (Completed)";
            case 9: return "Σε εξέλιξη - Επιστροφή (InTransit Return)";
            default: return "Άγνωστη (" + status + ")";
        }
    }
   
   
    

    
    /**
     * Delivery result carried by an event. outcome is kept as the raw code string, and the
     * packages list may be null.
     */
    public static class OutcomeDetail {
        @SerializedName("outcome")             
        public String outcome;    
        
        @SerializedName("deliveredWithoutRecipient")             
        public Boolean deliveredWithoutRecipient;

        @SerializedName("deliveredPackaging")             
        public List<PackageDetail> deliveredPackaging; 
        
    }
    
    /**
     * Unlike the request-side PackageDetail classes, these fields are boxed Integers, so a missing
     * packagingType or quantity reads as null instead of 0.
     */
    public static class PackageDetail {
        @SerializedName("packagingType")
        public Integer packagingType;                       // Packaging type code
        
        @SerializedName("otherPackagingTypeTitle")
        public String otherPackagingTypeTitle;         // Title of a packaging type given as other
        
        @SerializedName("quantity")
        public Integer quantity;
        
    }
    
    /**
     * Transport record of an event: transport type, carrier VAT, vehicle, time as text, an
     * optional location, and the declared packages.
     */
    public static class TransportDetail {
        
        @SerializedName("transportType")             
        public Integer transportType;
        
        @SerializedName("pNumber")             
        public String pNumber;
        
        @SerializedName("carrierVatNumber")             
        public String carrierVatNumber;
        
        @SerializedName("vehicleNumber")             
        public String vehicleNumber;
        
        @SerializedName("timeStamp")             
        public String timeStamp;
        
        @SerializedName("location")             
        public Location location;

        @SerializedName("packingsDeclaration")             
        public PackingDeclaration packingsDeclaration;
        
    }
    
    /**
     * Wraps the packages list, matching the nested packingsDeclaration.packages shape of the JSON.
     */
    public static class PackingDeclaration {
        @SerializedName("packages")             
        public List<PackageDetail> packages; 
    }
            
    /**
     * One lifecycle step. eventType and eventTimestamp are raw strings, and only the detail
     * objects present in the JSON are non-null.
     */
    public static class DeliveryEvent {

        @SerializedName("eventType")             
        public String eventType;    
        
        @SerializedName("eventTimestamp")             
        public String eventTimestamp;    
        
        @SerializedName("actorVat")             
        public String actorVat;    

        @SerializedName("mark")             
        public Long mark; 
        
        @SerializedName("outcomeDetails")             
        public OutcomeDetail outcomeDetails; 
        
        @SerializedName("rejectionDetails")             
        public RejectionDetail rejectionDetails; 
        
        @SerializedName("transportDetails")             
        public TransportDetail transportDetails; 
        
        
    }
    
    
     public static class RejectionDetail {
        @SerializedName("reason")             
        public String reason;    
        
    }
         
    /**
     * Kept as the string received; no parsing happens here.
     */
    @SerializedName("dispatchTimestamp")             
    public String dispatchTimestamp;        // Timestamp of the digital delivery note issuance.
    
    /**
     * Entries keep the order of the JSON array. The list is null if the reply has no history.
     */
    @SerializedName("lifecycleHistory")   
    public List<DeliveryEvent> lifecycleHistory;
    
   
    
   
    

}
