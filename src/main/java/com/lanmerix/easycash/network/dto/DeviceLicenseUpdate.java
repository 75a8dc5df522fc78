/*
 * Carries the device settings tree sent to devices/{id} as a JSON request body.
 */
package com.lanmerix.easycash.network.dto;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class DeviceLicenseUpdate {
    @SerializedName("settings") private JsonObject settings;

    public void setSettings(JsonObject settings) { this.settings = settings; }
}
