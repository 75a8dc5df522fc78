/*
 * Reads the outbound HTTP proxy from the default shared preferences, in this one place. Nothing
 * else in the app names these keys: a proxy is used only when proxy_enabled is true and proxy_host
 * and proxy_port hold a host and a port; proxy_username and proxy_password, when set, answer the
 * proxy's authentication challenge. shouldUseProxy reads the keys, and getProxy and
 * getProxyAuthenticator build on what it read last.
 */
package com.lanmerix.easycash.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Authenticator;
import okhttp3.Credentials;

public final class ProxyManager {

    public static final String PREF_PROXY_ENABLED = "proxy_enabled";
    public static final String PREF_PROXY_HOST = "proxy_host";
    public static final String PREF_PROXY_PORT = "proxy_port";
    public static final String PREF_PROXY_USERNAME = "proxy_username";
    public static final String PREF_PROXY_PASSWORD = "proxy_password";

    private static volatile String host = "";
    private static volatile int port;
    private static volatile String username = "";
    private static volatile String password = "";

    private ProxyManager() {}

    /** Reads the proxy keys and tells whether a complete, enabled proxy is set. */
    public static boolean shouldUseProxy(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        host = prefs.getString(PREF_PROXY_HOST, "").trim();
        try {
            port = Integer.parseInt(prefs.getString(PREF_PROXY_PORT, "").trim());
        } catch (NumberFormatException e) {
            port = 0;
        }
        username = prefs.getString(PREF_PROXY_USERNAME, "");
        password = prefs.getString(PREF_PROXY_PASSWORD, "");
        return prefs.getBoolean(PREF_PROXY_ENABLED, false) && !host.isEmpty() && port > 0;
    }

    /** The HTTP proxy that the last shouldUseProxy call read. */
    public static Proxy getProxy() {
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }

    /**
     * Answers a 407 with basic credentials once; without a user name, or when the credentials were
     * already refused, it gives up (null).
     */
    public static Authenticator getProxyAuthenticator() {
        final String user = username;
        final String pass = password;
        return (route, response) -> {
            if (user == null || user.isEmpty()) return null;
            if (response.request().header("Proxy-Authorization") != null) return null;
            return response.request().newBuilder()
                    .header("Proxy-Authorization", Credentials.basic(user, pass != null ? pass : ""))
                    .build();
        };
    }
}
