/*
 * Languages a payment request can be sent in, each with the language code that MyPOSIntents
 * puts in the request's language extra.
 */
package com.fenlalio.glasssdk;

public enum Language {
    ENGLISH("en"),
    GREEK("el");

    private final String lang;

    Language(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }
}
