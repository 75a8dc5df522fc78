/*
 * Gson target for the intent search response, with matches listed under results.
 */
package com.lanmerix.easycash.eftpos.fintechiq_webecr.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IntentList {
    @SerializedName("results")
    public List<IntentResult> results;
}
