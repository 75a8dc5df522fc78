/*
 * Reply of generateGroupQRCode. On top of the base status and errors, it gives the grouped QR URL,
 * how many URLs went into it, and when it expires.
 */
package com.lanmerix.easycash.fiscal.mydatadispatch.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response from GenerateGroupQRCode endpoint
 * {@code groupQrUrl} : URL associated with the grouped QR code.
 * {@code qrUrlsCount} : Number of QR codes that were grouped. 
 * {@code expiresAt} : Timestamp of grouped QR code expiry.
 */
public class GenerateGroupQRCodeResponse extends MyDataDispatchResponse {
    
    

    @SerializedName("groupQrUrl")             
    public String groupQrUrl;
    
    @SerializedName("qrUrlsCount")             
    public Integer qrUrlsCount;
    
    /**
     * The expiry arrives as text and is kept unparsed, so any date handling is up to the caller.
     */
    @SerializedName("expiresAt")             
    public String expiresAt;               
   
    @SerializedName("statusCode")             
    public String statusCode;  
    
    
    
    

}
