/*
 * Gson target for one page of the terminal list: the total count, the link to the next page (null
 * on the last page) and this page's terminals under results.
 */
package com.lanmerix.easycash.eftpos.fintechiq_webecr.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TerminalListResponse {
    @SerializedName("count")
    private int count;

    @SerializedName("next")
    private String next;

    @SerializedName("results")
    private List<Terminal> results;

    public int getCount() { return count; }
    public String getNext() { return next; }
    public List<Terminal> getResults() { return results; }
}
