/*
 * Gson reply model; mark is a boxed Long, so it stays null when the JSON omits it, and failures
 * arrive in a nested ParochosError.
 */
package com.lanmerix.easycash.fiscal.parochos.models;

import com.google.gson.annotations.SerializedName;

public class ParochosEditionResponse {
    @SerializedName("status") public String status;
    @SerializedName("uid") public String uid;
    @SerializedName("mark") public Long mark;
    @SerializedName("qrCode") public String qrCode;
    @SerializedName("error") public ParochosError error;
}
