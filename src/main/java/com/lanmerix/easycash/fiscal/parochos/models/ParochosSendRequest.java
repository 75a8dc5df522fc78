/*
 * Gson request body carrying a source JSON tree with a transmission type and externalSystemId.
 */
package com.lanmerix.easycash.fiscal.parochos.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class ParochosSendRequest {
    /**
     * Preset, so every new instance sends this identifier unless it is changed.
     */
    @SerializedName("identifier") public String identifier = "Parochos";
    @SerializedName("transmissionType") public int transmissionType;
    @SerializedName("externalSystemId") public String externalSystemId;
    @SerializedName("source") public JsonObject source;
}
