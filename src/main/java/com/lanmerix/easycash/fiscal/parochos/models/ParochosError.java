/*
 * Gson model for a nested error object with message and code strings.
 */
package com.lanmerix.easycash.fiscal.parochos.models;

import com.google.gson.annotations.SerializedName;

public class ParochosError {
    @SerializedName("message") public String message;
    @SerializedName("code") public String code;
}
