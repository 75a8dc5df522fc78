/*
 * One terminal of the terminal list: the system id that the terminal calls take as their path id,
 * and the TID printed on the device. The id accepts Id or id, as IntentResult does.
 */
package com.lanmerix.easycash.eftpos.fintechiq_webecr.models;

import com.google.gson.annotations.SerializedName;

public class Terminal {
    @SerializedName(value = "Id", alternate = {"id"})
    private String id;

    @SerializedName(value = "TerminalID", alternate = {"TerminalId", "terminal_id"})
    private String terminalID;

    public String getId() { return id; }
    public String getTerminalID() { return terminalID; }
}
