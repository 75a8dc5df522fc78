/*
 * Holds one device entry that Gson fills from the JSON keys named in @SerializedName. It has no
 * setters or constructor, so values arrive only through deserialisation, and a missing statusId
 * reads as 0.
 */
package com.lanmerix.easycash.fiscal.viva_cloud.models;

import com.google.gson.annotations.SerializedName;

public class VivaCloudDeviceResponse {
    @SerializedName("terminalId")
    private String terminalId;

    @SerializedName("statusId")
    private int statusId;

    @SerializedName("sourceCode")
    private String sourceCode;

    @SerializedName("virtualTerminalId")
    private String virtualTerminalId;

    public String getTerminalId() { return terminalId; }
    public int getStatusId() { return statusId; }
    public String getSourceCode() { return sourceCode; }
    public String getVirtualTerminalId() { return virtualTerminalId; }
}
