/*
 * Request body that Gson writes as JSON, carrying an optional status and source code to filter
 * devices by.
 */
package com.lanmerix.easycash.fiscal.viva_cloud.models;

import com.google.gson.annotations.SerializedName;

public class VivaCloudDevicesRequest {
    /**
     * Integer rather than int, so it can be null; under Gson's default settings a null field is
     * left out of the JSON, so the filter can be omitted.
     */
    @SerializedName("statusId")
    private Integer statusId;

    @SerializedName("sourceCode")
    private String sourceCode;

    public VivaCloudDevicesRequest(Integer statusId, String sourceCode) {
        this.statusId = statusId;
        this.sourceCode = sourceCode;
    }

    public Integer getStatusId() { return statusId; }
    public void setStatusId(Integer statusId) { this.statusId = statusId; }
    public String getSourceCode() { return sourceCode; }
    public void setSourceCode(String sourceCode) { this.sourceCode = sourceCode; }
}
