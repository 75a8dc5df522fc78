/*
 * Adds the rejection mark to the shared status code and errors. It is a boxed Long and stays null
 * when the reply has no rejectMark key.
 */
package com.lanmerix.easycash.fiscal.mydatadispatch.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response from RejectDeliveryNote endpoint
 * Response information for the Reject Delivery Note operation
 * {@code rejectMark} : Unique delivery note rejection mark.
 */
public class RejectDeliveryNoteResponse extends MyDataDispatchResponse {
    
    @SerializedName("rejectMark")
    public Long rejectMark;
}
