/*
 * Extends the shared status and error fields with the transfer registration mark. It is a boxed
 * Long and stays null when the reply lacks it.
 */
package com.lanmerix.easycash.fiscal.mydatadispatch.models;

import com.google.gson.annotations.SerializedName;

/**
* Response from RegisterTransfer endpoint.
* {@code transferMark} : Unique transfer registration mark.
*/
public class RegisterTransferResponse extends MyDataDispatchResponse {
    
    @SerializedName("transferMark")
    public Long transferMark;
   
    
}
