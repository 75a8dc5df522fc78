/*
 * Keeps three shared Gson instances built once when the class loads. One uses default settings,
 * one uses pretty printing, and one leaves characters such as & and < unescaped. Gson instances
 * are thread-safe, so code on any thread can share them.
 */
package com.lanmerix.easycash.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Singleton holder για το Gson instance.
 * {@code new Gson()} είναι ακριβό (reflection, adapter cache) — αυτό κρατάει
 * ένα μόνο instance για όλη την εφαρμογή.
 *
 * Αν χρειαστεί ειδική ρύθμιση (π.χ. pretty printing), χρησιμοποίηση
 * {@link #getPretty()}. Για προεπιλεγμένες χρήσεις χρησιμοποίηση πάντα
 * {@link #get()}.
 */
public final class GsonHolder {
    /**
     * Returned by get(). It escapes HTML-sensitive characters, which is Gson's default.
     */
    private static final Gson INSTANCE = new Gson();
    private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().create();
    private static final Gson NO_HTML_ESCAPE = new GsonBuilder().disableHtmlEscaping().create();

    private GsonHolder() {}

    public static Gson get() {
        return INSTANCE;
    }

    public static Gson getPretty() {
        return PRETTY;
    }

    /** Χωρίς HTML escaping — για να μη μετατραπεί το "&" σε unicode escape. */
    public static Gson getNoHtmlEscape() {
        return NO_HTML_ESCAPE;
    }
}
