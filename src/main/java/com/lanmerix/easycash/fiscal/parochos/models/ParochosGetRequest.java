/*
 * Gson request body naming a process by processId, optionally with externalSystemId.
 */
package com.lanmerix.easycash.fiscal.parochos.models;

import com.google.gson.annotations.SerializedName;

public class ParochosGetRequest {
    @SerializedName("processId")
    public String processId;
    @SerializedName("externalSystemId")
    public String externalSystemId;

    /**
     * Leaves externalSystemId null, which Gson leaves out of the JSON by default.
     */
    public ParochosGetRequest(String processId) {
        this.processId = processId;
    }

    public ParochosGetRequest(String processId, String externalSystemId) {
        this.processId = processId;
        this.externalSystemId = externalSystemId;
    }
}
