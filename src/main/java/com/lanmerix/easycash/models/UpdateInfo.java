/*
 * Holds an update descriptor that Gson fills from JSON by the serialized names. Fields are private
 * with getters only, so values come solely from deserialization, and any field missing from the
 * JSON keeps its Java default of 0, null or false.
 */
package com.lanmerix.easycash.models;

import com.google.gson.annotations.SerializedName;

public class UpdateInfo {
    @SerializedName("versionCode")
    private int versionCode;

    @SerializedName("versionName")
    private String versionName;

    @SerializedName("apkUrl")
    private String apkUrl;

    @SerializedName("forceUpdate")
    private boolean forceUpdate;

    @SerializedName("changelog")
    private String changelog;

    // Getters
    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getChangelog() {
        return changelog;
    }
}
