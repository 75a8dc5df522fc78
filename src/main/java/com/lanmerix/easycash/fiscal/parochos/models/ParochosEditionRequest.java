/*
 * Gson request body that wraps an arbitrary JSON tree as source, plus an optional retryId string.
 */
package com.lanmerix.easycash.fiscal.parochos.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class ParochosEditionRequest {
    @SerializedName("source") public JsonObject source;
    @SerializedName("retryId") public String retryId;
}
