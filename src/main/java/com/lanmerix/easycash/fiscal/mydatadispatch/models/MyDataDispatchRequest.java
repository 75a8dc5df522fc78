/*
 * Identifies a delivery note by QR URL or by invoice mark. Each one-argument constructor fills
 * only its own field, and the no-argument one leaves both null for Gson to fill.
 */
package com.lanmerix.easycash.fiscal.mydatadispatch.models;

import com.google.gson.annotations.SerializedName;

/**
 * Base request model for myDATA Dispatch operations
 * Supports either qrUrl (from QR code) or mark (invoice mark) for identification
 */
public class MyDataDispatchRequest {
    
    @SerializedName("qrUrl")
    public String qrUrl;

    @SerializedName("invoiceMark")
    public Long invoiceMark;
    
    /**
     * Default constructor for Gson
     */
    public MyDataDispatchRequest() {
    }
    
    /**
     * Constructor with QR URL
     */
    public MyDataDispatchRequest(String qrUrl) {
        // A bare null passed to a one-argument constructor does not compile, because both the
        // String and the Long overloads match. A cast picks one.
        this.qrUrl = qrUrl;
    }
    
    /**
     * Constructor with invoice mark
     */
    public MyDataDispatchRequest(Long invoiceMark) {
        this.invoiceMark = invoiceMark;
    }
    

}
