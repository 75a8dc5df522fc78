/*
 * Build constants of the app (what the Android Gradle build would generate).
 */
package com.lanmerix.easycash;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 11271305;
    public static final String VERSION_NAME = "1.0";
}
