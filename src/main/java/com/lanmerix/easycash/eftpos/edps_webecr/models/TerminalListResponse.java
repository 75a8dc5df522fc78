/*
 * Gson target for one page of the terminal list: the total count, the next page link (null on the
 * last page) and the terminals of this page.
 */
package com.lanmerix.easycash.eftpos.edps_webecr.models;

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

    /**
     * One terminal: its system id (the path id of the terminal calls) and its TID.
     */
    public static class Terminal {
        @SerializedName(value = "Id", alternate = {"id"})
        private String id;

        @SerializedName(value = "TerminalID", alternate = {"TerminalId", "terminal_id"})
        private String terminalID;

        public String getId() { return id; }
        public String getTerminalID() { return terminalID; }
    }
}
